package com.valtevo.me.client_modules.android.social_location.ils.map;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Interface to describe an address as provided by the search function.
 */
public interface ITitledAddress extends IAddress {
  /**
   * @return the title; may be null or empty
   */
  public String getTitle();

  /**
   * @return the telephone number, maybe null or empty
   */
  public String getPhoneNumber();

  /**
   * Modifies an addressLine.
   * 
   * @param addressLine the addressLine to set.
   */
  @Override
  public void setAddressLine(String addressLine);
}
