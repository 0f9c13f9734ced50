/*
 * Mutable value object that adds three strings to CoreAddress, each starting as null and set
 * independently. The country code overrides the base class's getter, and the three-argument equals
 * puts a title check in front of the inherited comparison.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map;

import com.valtevo.me.client_modules.shared.geocoding.CoreAddress;

/**
 * An address with a title (the name of the place or person) and a phone number, filled field by
 * field (from a contact, a search result, or as a placeholder while an address is looked up).
 */
public class TitledAddress extends CoreAddress implements ITitledAddress {

  private String title;
  private String phoneNumber;
  private String countryCode;

  /**
   * Leaves the title null; the no-argument path is used when fields are filled in one by one.
   */
  public TitledAddress() {
  }

  public TitledAddress(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @Override
  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  /** True if the title, the address line and the city are these (null and "" count as the same). */
  @Override
  public boolean equals(String name, String addressLine, String city) {
    // Short-circuits, so when the titles differ the base comparison never runs; the same name is
    // also handed on to the base comparison.
    return same(title, name) && super.equals(name, addressLine, city);
  }
}
