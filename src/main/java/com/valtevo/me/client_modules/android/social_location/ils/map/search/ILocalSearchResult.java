package com.valtevo.me.client_modules.android.social_location.ils.map.search;

import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;

/**
 * A place the local places search found: its name is the title.
 */
public interface ILocalSearchResult extends ITitledAddress {
}
