/*
 * A styled run of display content. It holds a color, font size and style codes, a new-line flag, a
 * link, and its content as a plain string, a PhoneNumber, a PlaceQuery or a CategoryParser image.
 * getText checks PlaceQuery first, then PhoneNumber, then image, then plain string. Size and style
 * default to 2 and can be parsed from an option string.
 */
package zendelia;

public final class TextSpan {
    private int color;
    private CategoryParser image;
    private boolean newLine;
    private PhoneNumber textResource;
    private String text;
    private PlaceQuery stringResource;
    private byte fontStyle;
    private byte fontSize;
    private String href;

    public TextSpan() {
        // 2 is the default for both size and style, and it matches what the option parsers return
        // when no keyword matches.
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
    }

    public TextSpan(String string, int color, byte fontSize, byte fontStyle, boolean newLine) {
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
        this.text = string;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    public TextSpan(String string, int color, String options, boolean newLine) {
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
        this.text = string;
        this.color = color;
        this.newLine = newLine;
        // The keywords in options set size and style: "Large Bold" gives size 3 and style 1.
        this.fontSize = getFontSize(options);
        this.fontStyle = getFontStyle(options);
    }

    public TextSpan(CategoryParser icon, int color, byte fontSize, byte fontSyle, boolean newLineEnd) {
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
        this.image = icon;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontSyle;
        this.newLine = newLineEnd;
    }

    public TextSpan(PhoneNumber text, int color, byte fontSize, byte fontSyle, boolean newLineEnd) {
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
        this.textResource = text;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontSyle;
        this.newLine = newLineEnd;
    }

    public TextSpan(PlaceQuery query, int color, byte fontSize, byte fontSyle, boolean newLineEnd) {
        this.fontSize = (byte) 2;
        this.fontStyle = (byte) 2;
        this.stringResource = query;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontSyle;
        this.newLine = newLineEnd;
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final PhoneNumber getTextResource() {
        return this.textResource;
    }

    public final CategoryParser getImage() {
        return this.image;
    }

    public final int getColor() {
        return this.color;
    }

    public final byte getFontSize() {
        return this.fontSize;
    }

    public final byte getFontStyle() {
        return this.fontStyle;
    }

    public final String getHref() {
        return this.href;
    }

    public static byte getFontSize(String option) {
        option = option.toLowerCase();
        // Matching is a case-insensitive substring search, and "large" is checked first, so
        // "smaller or larger" gives 3; a null option throws NullPointerException.
        if (option.indexOf("large") >= 0) {
            return (byte) 3;
        }
        if (option.indexOf("small") >= 0) {
            return (byte) 1;
        }
        return (byte) 2;
    }

    public final void resetFontSize(byte size) {
        this.fontSize = (byte) 2;
    }

    public static byte getFontStyle(String option) {
        option = option.toLowerCase();
        // "bold" is checked before "italic", so "bold italic" gives 1.
        if (option.indexOf("bold") >= 0) {
            return (byte) 1;
        }
        if (option.indexOf("italic") >= 0) {
            return (byte) 3;
        }
        return (byte) 2;
    }

    public final void setFontStyle(byte fontStyle) {
        this.fontStyle = fontStyle;
    }

    public final void setRgb(int r, int g, int b) {
        // Packs the low 8 bits of each channel as 0xRRGGBB and replaces the whole color:
        // setRgb(255, 128, 0) gives 0xFF8000.
        this.color = ((g & 255) << 8) | ((r & 255) << 16) | (b & 255);
    }

    /**
     * Resource-backed spans ask AppContext's formatter on every call, so their text follows the
     * formatter's output; a span with an image returns null.
     */
    public final String getText() {
        if (this.stringResource != null) {
            return AppContext.getInstance().getFormatter().getQueryText(this.stringResource);
        } else if (this.textResource != null) {
            return AppContext.getInstance().getFormatter().getPhoneText(this.textResource);
        } else if (this.image != null) {
            AppContext.getInstance();
            return null;
        } else {
            return this.text;
        }
    }

    public final PlaceQuery getStringResource() {
        return this.stringResource;
    }

    public final boolean isNewLine() {
        return this.newLine;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void markNewLine(boolean newLine) {
        this.newLine = true;
    }
}
