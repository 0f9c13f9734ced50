/*
 * Ordered list of TextSpan objects, filled by parseFormattedText; indexes follow insertion order.
 */
package zendelia;

import java.util.Vector;

public final class FormattedTextList {

    private Vector formattedTexts;

    public FormattedTextList() {
        formattedTexts = new Vector(1);
    }

    public final void addFormattedText(TextSpan formattedText) {
        formattedTexts.addElement(formattedText);
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count minus
     * 1.
     */
    public final TextSpan getFormattedText(int i) throws IndexOutOfBoundsException {
        return (TextSpan) formattedTexts.elementAt(i);
    }

    public final int getFormattedTextCount() {
        return formattedTexts.size();
    }
}
