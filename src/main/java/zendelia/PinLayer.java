/*
 * Keeps the map's pins as PinLabel wrappers in a Vector, where each wrapper's index field matches
 * its position, plus the index of the selected pin. Selecting a pin flips the useBlue flag off on
 * the old label and on for the new one. draw paints every unselected pin first and the selected
 * one last, so it sits on top. The four balloon images are loaded once into a static array shared
 * by every PinLayer, and a pin with no image gets one loaded from its image name. After a pin
 * change, updateChildBounds with the view bounds brings the layer up to date.
 */
package zendelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

/**
 * The layer of the map's pins. Each pin is drawn by a PinLabel; the selected one is drawn last,
 * with its label balloon. Pin and balloon images come from respak.zip.
 */
public class PinLayer extends MapLayer {

    /**
     * Loaded by the first constructor and reused by later layers; an entry is null when its file
     * could not be loaded.
     */
    private static PinImage[] bubbles;

    private Vector<PinLabel> pins = new Vector<PinLabel>();
    /**
     * -1 means no pin is selected. It may also hold an index beyond the list, in which case no pin
     * is drawn as selected.
     */
    private int selected = -1;

    /** Whether touches on pins go to the map's listener. */
    protected boolean notifyListener = true;
    /** Whether tapping a pin selects it. */
    protected boolean incidentTapEnabled = false;

    public PinLayer(NBIContext context, String name, MapLayer parent, MapViewState viewState) {
        super(context, name, parent, viewState);
        if (bubbles == null) {
            String[] names = { "bubble_left.png", "bubble_fill.png", "bubble_right.png", "bubble_arrow.png" };
            PinImage[] images = new PinImage[names.length];
            for (int i = 0; i < names.length; i++) {
                images[i] = image(names[i], false);
            }
            bubbles = images;
        }
    }

    /**
     * The anchor is the bitmap's horizontal middle and either its bottom or its top edge. A 20 by
     * 30 pin bitmap anchors at (10, 30); a balloon part of the same size anchors at (10, 0).
     * Returns null when the surface has no such image.
     */
    private PinImage image(String name, boolean tipAtBottom) {
        Bitmap bitmap = getRootSurface().loadImage(name);
        if (bitmap == null) {
            return null;
        }
        return new PinImage(bitmap, bitmap.getWidth() / 2, tipAtBottom ? bitmap.getHeight() : 0);
    }

    /** The balloon parts: 0 left cap, 1 fill, 2 right cap, 3 arrow. */
    public static PinImage getBubbleImage(int part) {
        // Throws NullPointerException if no PinLayer has been built yet, and
        // ArrayIndexOutOfBoundsException for a part outside 0 to 3.
        return bubbles[part];
    }

    /**
     * Adds a pin. select shows its label, center moves the map to it, redraw draws the map again.
     */
    public void addPin(Pin pin, boolean select, boolean center, boolean redraw) {
        if (pin.getPinImage() == null) {
            pin.setPinImage(image(pin.getImageName(), true));
        }
        PinLabel label = new PinLabel(pin);
        // The index is the pin's position: with three pins already added, the new one gets 3.
        // removeAllPins is the only removal in this class, so indexes stay in step with positions.
        label.index = pins.size();
        pins.addElement(label);
        if (select) {
            selectPin(label.index);
        }
        if (center) {
            moveTo(label.getLatitude(), label.getLongitude(), false, true);
        }
        if (redraw) {
            updateChildBounds(this, getViewBounds());
        }
    }

    public void removeAllPins() {
        pins.removeAllElements();
        // Reset so that no old index points into the now empty list.
        selected = -1;
        updateChildBounds(this, getViewBounds());
    }

    public int size() {
        return pins.size();
    }

    public Pin getPin(int index) {
        return pins.elementAt(index).pin;
    }

    public int getSelectedPin() {
        return selected;
    }

    /** Shows the label of the given pin, and hides that of the one selected before. */
    public void selectPin(int index) {
        // The bounds checks let -1 or an out-of-range index pass without touching any label.
        if (selected >= 0 && selected < pins.size()) {
            pins.elementAt(selected).useBlue = false;
        }
        selected = index;
        if (index >= 0 && index < pins.size()) {
            pins.elementAt(index).useBlue = true;
        }
    }

    public PinLayer getPinOverlay() {
        return this;
    }

    /** Where pin labels are cached; a null bounds from it means the label is drawn. */
    public MapViewListener getLabelCache() {
        return getLayerContext();
    }

    @Override
    public void draw(Canvas canvas, Rectangle bounds, boolean hq) {
        if (!isVisible()) {
            return;
        }
        for (int i = 0; i < pins.size(); i++) {
            // The selected pin is skipped here and drawn last by drawSelectedPin, so it covers the
            // others.
            if (i != selected) {
                pins.elementAt(i).drawPin(canvas, bounds, this, hq);
            }
        }
        drawSelectedPin(canvas, bounds, hq);
    }

    public void drawSelectedPin(Canvas canvas, Rectangle bounds, boolean hq) {
        if (isVisible() && selected >= 0 && selected < pins.size()) {
            pins.elementAt(selected).drawPin(canvas, bounds, this, hq);
        }
    }
}
