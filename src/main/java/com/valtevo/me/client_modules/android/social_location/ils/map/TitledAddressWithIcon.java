package com.valtevo.me.client_modules.android.social_location.ils.map;

import android.graphics.drawable.Drawable;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Holder for a title, an IAddress and an icon to be rendered for an address to be shown in lists
 * etc.
 */
public class TitledAddressWithIcon extends TitledAddress {

  /** the icon */
  private final Drawable icon;

  /**
   * Constructor with a title and the icon
   * 
   * @param title the title
   * @param icon the icon
   */
  public TitledAddressWithIcon(String title, Drawable icon) {
    // The icon is final, so every holder keeps the icon it was built with.
    super();
    setTitle(title);
    this.icon = icon;
  }

  /**
   * Constructor with title, icon and IAdress
   * 
   * @param title the title
   * @param icon the icon
   * @param addr the IAddress, all properties get copied
   */
  public TitledAddressWithIcon(String title, Drawable icon, IAddress addr) {
    // Each field of addr is copied once here, so later changes to addr are not reflected. addr
    // must not be null. The title is set first by the other constructor.
    this(title, icon);
    setAddressLine(addr.getAddressLine());
    setCityName(addr.getCityName());
    setCountryCode(addr.getCountryCode());
    setCountyString(addr.getCountryString());
    setDisplayAddress(addr.displayAddress());
    setPosition(addr.getPosition());
    setZipCode(addr.getZipCode());

  }

  /**
   * @return the icon
   */
  public Drawable getIcon() {
    return icon;
  }
}
