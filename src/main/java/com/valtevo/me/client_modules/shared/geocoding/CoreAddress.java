/*
 * Mutable holder of a geocoded address, filled through setters and read through IAddress. Admin
 * area and country code are always null, and the country is carried only as a name string.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.shape.Coord;

/**
 * An address as the geocoder gives it.
 */
public class CoreAddress implements IAddress {

    private String displayAddress;
    private Coord position;
    private String addressLine;
    private String zipCode;
    private String cityName;
    private String countryString;

    public String displayAddress() {
        return displayAddress;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public Coord getPosition() {
        return position;
    }

    public void setPosition(Coord position) {
        this.position = position;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /** the gateway gives no admin area */
    public String getAdminArea() {
        return null;
    }

    /** the gateway gives the country's name only */
    public String getCountryCode() {
        return null;
    }

    public String getCountryString() {
        return countryString;
    }

    /**
     * Despite its spelling, this setter fills the field that getCountryString returns.
     */
    public void setCountyString(String countryString) {
        this.countryString = countryString;
    }

    /** A plain address has no name: the address line and the city tell it. */
    public boolean equals(String name, String addressLine, String city) {
        // The name argument is ignored: two addresses count as equal when their address lines and
        // cities agree, with null and empty treated alike.
        return same(this.addressLine, addressLine) && same(cityName, city);
    }

    protected static boolean same(String a, String b) {
        // Null and empty count as one value and the test is case-sensitive: same(null, "") is
        // true, same("", "x") is false, and same("a", "a") is true.
        return a == null || a.length() == 0 ? b == null || b.length() == 0 : a.equals(b);
    }
}
