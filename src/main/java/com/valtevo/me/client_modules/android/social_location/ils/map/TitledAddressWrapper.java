/*
 * Lets any IAddress act as an ITitledAddress by pairing it with a title and an optional phone
 * number. Each address getter and setAddressLine forward to the wrapped object. The constructor
 * turns a null title into an empty string and a null address into a new TitledAddress, so the
 * forwarding calls and equals always have non-null fields to work with. The title is fixed when
 * the object is built, while the phone number can be set later.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Provides an ITitledAddress for every IAddress.
 */
public class TitledAddressWrapper implements ITitledAddress {
  /** The wrapped address. */
  private IAddress address;
  /** The title of this address. */
  private String title = "";
  /** The phone number. */
  private String phoneNumber;

  public TitledAddressWrapper(String title, IAddress address) {
    this.title = title;
    // A null title becomes "", so getTitle never returns null and equals can call title.equals.
    if (this.title == null) {
      this.title = "";
    }

    this.address = address;
    if (this.address == null) {
      // A new TitledAddress is used when none is given, so every forwarded call has an object to
      // reach.
      this.address = new TitledAddress();
    }
  }

  @Override
  public String displayAddress() {
    return address.displayAddress();
  }

  @Override
  public Coord getPosition() {
    return address.getPosition();
  }

  @Override
  public String getAddressLine() {
    return address.getAddressLine();
  }

  @Override
  public String getZipCode() {
    return address.getZipCode();
  }

  @Override
  public String getCityName() {
    return address.getCityName();
  }

  @Override
  public String getCountryCode() {
    return address.getCountryCode();
  }

  @Override
  public String getCountryString() {
    return address.getCountryString();
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void setAddressLine(String addressLine) {
    // This changes the wrapped object itself, not a copy held by the wrapper.
    address.setAddressLine(addressLine);
  }

  /**
   * Checks all stored data for equality with the parameters.
   * 
   * @param name name
   * @param address address
   * @param city city
   * @return true if stored data equals
   */
  @Override
  public boolean equals(String name, String address, String city) {
    // A null city or address line from the wrapped address is turned into "" before the
    // comparison.
    String otherAddressCity = this.address == null ? "" : this.address.getCityName();
    otherAddressCity = otherAddressCity == null ? "" : otherAddressCity;

    String otherAddressAddresssLine = this.address == null ? "" : this.address.getAddressLine();
    otherAddressAddresssLine =
        otherAddressAddresssLine == null ? "" : otherAddressAddresssLine;

    // The title must match exactly, so a null name gives false. The address line and the city each
    // match when both sides are null or empty, or when the strings are equal. For example, a
    // stored line "" and an address of null match, but a stored city "A" and a city "a" do not.
    return title.equals(name)
        && (nullOrEmpty(otherAddressAddresssLine) && nullOrEmpty(address) || otherAddressAddresssLine
            .equals(address))
        && (nullOrEmpty(otherAddressCity) && nullOrEmpty(city) || otherAddressCity.equals(city));
  }

  /**
   * Null and zero length count as empty. A string of only spaces does not count as empty.
   */
  private boolean nullOrEmpty(String string) {
    return string == null || string.length() < 1;
  }

  /**
   * @param phoneNumber the phoneNumber to set
   */
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @Override
  public String getAdminArea() {
    return this.address.getAdminArea();
  }


  @Override
  public String getPhoneNumber() {
    return phoneNumber;
  }

}
