/*
 * A MapViewState extended with three text labels and four display flags: zoom buttons, traffic
 * button, compact and simple. Values are written through setters, and the labels and the compact
 * and simple flags are read through getters. duplicate makes a separate copy that carries both the
 * inherited state and these fields.
 */
package zendelia;

public final class LayerOptions extends MapViewState {
    private String labelOne;
    private String labelTwo;
    private String labelThree;
    private boolean zoomButtons;
    private boolean trafficButton;
    private boolean compact;
    private boolean simple;

    public final void setLabelThree(String labelThree) {
        this.labelThree = labelThree;
    }

    @Override
    public final Object duplicate() {
        // The inherited state is filled by super.copyTo first, then the seven fields here are
        // copied one by one. A field added to this class must also be copied here, or duplicates
        // will lose it. The label strings are shared references.
        LayerOptions copy = new LayerOptions();
        super.copyTo(copy);
        copy.labelOne = this.labelOne;
        copy.labelTwo = this.labelTwo;
        copy.labelThree = this.labelThree;
        copy.zoomButtons = this.zoomButtons;
        copy.trafficButton = this.trafficButton;
        copy.compact = this.compact;
        copy.simple = this.simple;
        return copy;
    }

    public final String getLabelOne() {
        return this.labelOne;
    }

    public final String getLabelTwo() {
        return this.labelTwo;
    }

    public final String getLabelThree() {
        return this.labelThree;
    }

    public final boolean isCompact() {
        return this.compact;
    }

    public final boolean isSimple() {
        return this.simple;
    }

    public final void setCompact(boolean compact) {
        this.compact = compact;
    }

    public final void setSimple(boolean simple) {
        this.simple = simple;
    }

    public final void setTrafficButton(boolean trafficButton) {
        this.trafficButton = trafficButton;
    }

    public final void setZoomButtons(boolean zoomButtons) {
        this.zoomButtons = zoomButtons;
    }

    public final void setLabelOne(String labelOne) {
        this.labelOne = labelOne;
    }

    public final void setLabelTwo(String labelTwo) {
        this.labelTwo = labelTwo;
    }
}
