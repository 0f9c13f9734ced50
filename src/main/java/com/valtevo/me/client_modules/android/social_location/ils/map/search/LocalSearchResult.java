/*
 * Concrete place type produced by GoogleLocalSearch: a TitledAddress created with the place's
 * name, which also satisfies the ILocalSearchResult interface.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map.search;

import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddress;

/**
 * A place of the local places search (the address list shows these under "places").
 */
public class LocalSearchResult extends TitledAddress implements ILocalSearchResult {

  public LocalSearchResult(String title) {
    super(title);
  }
}
