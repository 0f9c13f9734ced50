/*
 * Callback that is handed a page of POI results and the POISearchRequest that asked for it.
 */
package com.alvatec.map.search.poi;

import com.alvatec.common.NBIListener;

/**
 * Receives the places a POI search found, on the main thread.
 */
public interface POISearchListener extends NBIListener {

    void onLocalSearch(POISearchInformation information, POISearchRequest request);
}
