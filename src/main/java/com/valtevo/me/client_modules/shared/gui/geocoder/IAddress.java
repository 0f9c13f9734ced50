/*
 * An address tied to a position, used both for geocoding and for reverse geocoding. Its parts
 * (address line, zip code, city, admin area, country) can be read separately. Through this
 * interface only the address line can be changed, and an overload of equals compares the name,
 * address line and city.
 */
package com.valtevo.me.client_modules.shared.gui.geocoder;

import com.valtevo.trax.shared.shape.Coord;

/**
 * An address found for a position, or the position found for an address.
 */
public interface IAddress {

    /** the address in one line, or null */
    public String displayAddress();

    public Coord getPosition();

    /** street and house number, or null */
    public String getAddressLine();

    public void setAddressLine(String addressLine);

    public String getZipCode();

    public String getCityName();

    public String getAdminArea();

    public String getCountryCode();

    public String getCountryString();

    /** true if the address has this name (title), address line and city */
    public boolean equals(String name, String addressLine, String city);
}
