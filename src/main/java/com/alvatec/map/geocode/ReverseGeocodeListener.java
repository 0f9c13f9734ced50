/*
 * Callback that is handed the place that was found, along with the ReverseGeocodeRequest that
 * asked for it.
 */
package com.alvatec.map.geocode;

import com.alvatec.common.NBIListener;

/**
 * Receives the place found at a point.
 */
public interface ReverseGeocodeListener extends NBIListener {

    void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeRequest request);
}
