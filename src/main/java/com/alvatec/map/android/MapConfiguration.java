/*
 * Collects the start options that a MapView reads once, in setConfiguration; changing this object
 * afterwards does not change a view already configured.
 */
package com.alvatec.map.android;

import com.alvatec.common.NBIContext;

/**
 * How a MapView starts: its SDK context, center, and which buttons and circles it shows.
 */
public class MapConfiguration {

    private NBIContext context;
    /**
     * Both stay 0 until setCenter is called.
     */
    private double latitude;
    private double longitude;
    /**
     * Both buttons are off unless set, while the uncertainty ring is on unless cleared.
     */
    private boolean zoomButtons;
    private boolean trafficButton;
    private boolean showUncertaintyRadius = true;

    public MapConfiguration(NBIContext context) {
        this.context = context;
    }

    public NBIContext getNBIContext() {
        return context;
    }

    public void setCenter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getCenterLatitude() {
        return latitude;
    }

    public double getCenterLongitude() {
        return longitude;
    }

    public void setZoomButtons(boolean zoomButtons) {
        this.zoomButtons = zoomButtons;
    }

    public boolean hasZoomButtons() {
        return zoomButtons;
    }

    public void setTrafficButton(boolean trafficButton) {
        this.trafficButton = trafficButton;
    }

    public boolean hasTrafficButton() {
        return trafficButton;
    }

    /** Whether the location circle shows how accurate the location is. */
    public void setShowUncertaintyRadius(boolean show) {
        this.showUncertaintyRadius = show;
    }

    public boolean isShowUncertaintyRadius() {
        return showUncertaintyRadius;
    }
}
