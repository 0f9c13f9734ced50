package com.valtevo.me.client_modules.android.social_location.ils.map;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.DefaultMapMarker;

/**
 * Specialization of a marker to hold an address instead of only coordinates.
 */
public class AddressMapMarker extends DefaultMapMarker {
  /** The address. */
  private ITitledAddress address;

  /**
   * The address must not be null. Its position becomes the marker coordinate, and the address is
   * kept for getAddress.
   */
  public AddressMapMarker(Context c, ITitledAddress address) {
    super(c);
    coord = address.getPosition();
    this.address = address;
  }

  /** @return the address bound to this marker */
  public ITitledAddress getAddress() {
    return address;
  }
}
