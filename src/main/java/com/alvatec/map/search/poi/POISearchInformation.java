/*
 * Gives a page's result count, its POIs by index, whether more results exist and the engine object
 * behind them.
 */
package com.alvatec.map.search.poi;

import com.alvatec.map.data.POI;

/**
 * One page of the places a POI search found.
 */
public interface POISearchInformation {

    Object getInternalObject();

    boolean hasMoreResults();

    int getResultCount();

    POI getPOI(int index) throws IndexOutOfBoundsException;
}
