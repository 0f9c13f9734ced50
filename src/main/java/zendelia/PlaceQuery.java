/*
 * Describes a place to look up as one of several kinds, identified by an int type. Composite
 * setters set the type: 1 for an address, 2 for an intersection, 3 for an airport, 4 for a
 * lat/lon, 5 for my GPS and 9 for freeform. Each composite setter first calls clear, so fields
 * from an earlier kind never leak into the new one, while single-field setters change one field
 * and leave the type alone. The fields are those set through nullToEmpty, apart from freeform,
 * which can hold null. equals and hashCode use the same fields in the same order, so queries that
 * are equal hash alike.
 */
package zendelia;

public final class PlaceQuery {
   private String areaName = "";
   private String address = "";
   private String street = "";
   private String crossStreet = "";
   private String city = "";
   private String county = "";
   private String state = "";
   private String postalCode = "";
   private String country = "";
   private String airport = "";
   private double latitude = -999.0D;
   private double longitude = -999.0D;
   private String freeform = "";
   private int type;

   public PlaceQuery() {
      this.clear();
   }

   /**
    * The field initializers already give cleared values here, and the type ends up 3 even when the
    * code is empty. A null code throws before any state changes.
    */
   public PlaceQuery(String airportCode) {
      this.setAirport(airportCode);
      this.type = 3;
   }

   /**
    * setCountry must run after setFreeform, because setFreeform clears every field, including
    * country.
    */
   public PlaceQuery(String freeform, String country) {
      this.setFreeform(freeform);
      this.setCountry(country);
      this.type = 9;
   }

   public PlaceQuery(String street, String crossStreet, String city, String county, String state, String postalCode, String country) {
      this.setIntersection(street, crossStreet, city, county, state, postalCode, country);
      this.type = 2;
   }

   public PlaceQuery(String areaName, String address, String street, String city, String county, String state, String postalCode, String country) {
      this.setAddress(areaName, address, street, city, county, state, postalCode, country);
      this.type = 1;
   }

   /**
    * Resets to type 0, empty strings and -999 coordinates, which are also the initial field
    * values.
    */
   private void clear() {
      this.type = 0;
      this.areaName = "";
      this.address = "";
      this.street = "";
      this.crossStreet = "";
      this.city = "";
      this.county = "";
      this.state = "";
      this.postalCode = "";
      this.country = "";
      this.airport = "";
      this.latitude = -999.0D;
      this.longitude = -999.0D;
      this.freeform = "";
   }

   /**
    * Requires the exact same class, not a subclass. Coordinates are compared by bit pattern, so
    * NaN equals NaN but 0.0 differs from -0.0. Only freeform is null-checked, because setFreeform
    * can store null.
    */
   @Override
   public final boolean equals(Object obj) {
      if(obj != null && obj.getClass().equals(this.getClass())) {
         PlaceQuery other = (PlaceQuery)obj;
         if(other.type != this.type) {
            return false;
         } else if(!other.areaName.equals(this.areaName)) {
            return false;
         } else if(!other.address.equals(this.address)) {
            return false;
         } else if(!other.street.equals(this.street)) {
            return false;
         } else if(!other.crossStreet.equals(this.crossStreet)) {
            return false;
         } else if(!other.city.equals(this.city)) {
            return false;
         } else if(!other.county.equals(this.county)) {
            return false;
         } else if(!other.state.equals(this.state)) {
            return false;
         } else if(!other.postalCode.equals(this.postalCode)) {
            return false;
         } else if(!other.country.equals(this.country)) {
            return false;
         } else if(!other.airport.equals(this.airport)) {
            return false;
         } else if(other.freeform == null ? this.freeform != null : !other.freeform.equals(this.freeform)) {
            return false;
         } else if(Double.doubleToLongBits(other.latitude) != Double.doubleToLongBits(this.latitude)) {
            return false;
         } else {
            return Double.doubleToLongBits(other.longitude) == Double.doubleToLongBits(this.longitude);
         }
      } else {
         return false;
      }
   }

   public final String getAddress() {
      return this.address;
   }

   public final String getAirport() {
      return this.airport;
   }

   public final String getAreaName() {
      return this.areaName;
   }

   public final String getCity() {
      return this.city;
   }

   public final String getCountry() {
      return this.country;
   }

   public final String getCounty() {
      return this.county;
   }

   public final String getCrossStreet() {
      return this.crossStreet;
   }

   public final String getFreeform() {
      return this.freeform;
   }

   public final double getLatitude() {
      return this.latitude;
   }

   public final double getLongitude() {
      return this.longitude;
   }

   public final String getPostalCode() {
      return this.postalCode;
   }

   public final String getState() {
      return this.state;
   }

   public final String getStreet() {
      return this.street;
   }

   public final int getType() {
      return this.type;
   }

   @Override
   public final int hashCode() {
      // A cleared query starts from 37 * (0 + 296) = 10952, then each field hash is folded in with
      // a multiplier of 37.
      int hash = this.type;
      hash = 37 * (hash + 296) + this.areaName.hashCode();
      hash = 37 * hash + this.address.hashCode();
      hash = 37 * hash + this.street.hashCode();
      hash = 37 * hash + this.crossStreet.hashCode();
      hash = 37 * hash + this.city.hashCode();
      hash = 37 * hash + this.county.hashCode();
      hash = 37 * hash + this.state.hashCode();
      hash = 37 * hash + this.postalCode.hashCode();
      hash = 37 * hash + this.country.hashCode();
      hash = 37 * hash + this.airport.hashCode();
      hash = 37 * hash + (this.freeform == null ? 0 : this.freeform.hashCode());
      long latitudeBits = Double.doubleToLongBits(this.latitude);
      // Folds the 64-bit pattern into an int by XORing its high and low halves, which matches the
      // bit comparison in equals.
      hash = 37 * hash + (int)(latitudeBits ^ latitudeBits >>> 32);
      long longitudeBits = Double.doubleToLongBits(this.longitude);
      hash = 37 * hash + (int)(longitudeBits ^ longitudeBits >>> 32);
      return hash;
   }

   /**
    * Synchronized on this instance. The no-arg constructor clears the result before every field is
    * overwritten.
    */
   public final synchronized PlaceQuery copy() {
      PlaceQuery result = new PlaceQuery();
      result.type = this.type;
      result.areaName = new String(this.areaName);
      result.address = new String(this.address);
      result.street = new String(this.street);
      result.crossStreet = new String(this.crossStreet);
      result.city = new String(this.city);
      result.county = new String(this.county);
      result.state = new String(this.state);
      result.postalCode = new String(this.postalCode);
      result.country = new String(this.country);
      result.airport = new String(this.airport);
      // Assigned directly rather than through new String, which also works when freeform is null.
      result.freeform = this.freeform;
      result.latitude = this.latitude;
      result.longitude = this.longitude;
      return result;
   }

   /**
    * Changes only the address, so the type and the other fields are kept.
    */
   public final void setAddress(String address) {
      this.address = FormatUtil.nullToEmpty(address);
   }

   /**
    * The cross street, airport and freeform fields end up empty, and the coordinates go back to
    * -999.
    */
   public final void setAddress(String areaName, String address, String street, String city, String county, String state, String postalCode, String country) {
      this.clear();
      this.type = 1;
      this.areaName = FormatUtil.nullToEmpty(areaName);
      this.address = FormatUtil.nullToEmpty(address);
      this.street = FormatUtil.nullToEmpty(street);
      this.city = FormatUtil.nullToEmpty(city);
      this.county = FormatUtil.nullToEmpty(county);
      this.state = FormatUtil.nullToEmpty(state);
      this.postalCode = FormatUtil.nullToEmpty(postalCode);
      this.country = FormatUtil.nullToEmpty(country);
   }

   /**
    * Same as the eight-argument form, but it also keeps the given coordinates instead of -999.
    */
   public final void setAddress(String areaName, String address, String street, String city, String county, String state, String postalCode, String country, double latitude, double longitude) {
      this.clear();
      this.type = 1;
      this.areaName = FormatUtil.nullToEmpty(areaName);
      this.address = FormatUtil.nullToEmpty(address);
      this.street = FormatUtil.nullToEmpty(street);
      this.city = FormatUtil.nullToEmpty(city);
      this.county = FormatUtil.nullToEmpty(county);
      this.state = FormatUtil.nullToEmpty(state);
      this.postalCode = FormatUtil.nullToEmpty(postalCode);
      this.country = FormatUtil.nullToEmpty(country);
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Does not clear the other fields. The type becomes 3 only for a non-empty code, so an empty
    * string leaves the previous type in place.
    */
   public final void setAirport(String airportCode) {
      if(airportCode == null) {
         throw new IllegalArgumentException("airportCode is null");
      } else {
         this.airport = FormatUtil.nullToEmpty(airportCode);
         if(airportCode.length() > 0) {
            this.type = 3;
         }

      }
   }

   /**
    * Clears everything, then keeps only the airport code and area name.
    */
   public final void setAirport(String airportCode, String areaName) {
      if(airportCode == null) {
         throw new IllegalArgumentException("airportCode is null");
      } else {
         this.clear();
         this.type = 3;
         this.airport = airportCode;
         this.areaName = FormatUtil.nullToEmpty(areaName);
      }
   }

   /**
    * Validates the code before clear, so a null code leaves the query untouched.
    */
   public final void setAirport(String airportCode, String areaName, String city, String state, String country, double latitude, double longitude) {
      if(airportCode == null) {
         throw new IllegalArgumentException("airportCode is null");
      } else {
         this.clear();
         this.type = 3;
         this.airport = airportCode;
         this.areaName = FormatUtil.nullToEmpty(areaName);
         this.city = FormatUtil.nullToEmpty(city);
         this.state = FormatUtil.nullToEmpty(state);
         this.country = FormatUtil.nullToEmpty(country);
         this.latitude = latitude;
         this.longitude = longitude;
      }
   }

   public final void setAreaName(String areaName) {
      this.areaName = FormatUtil.nullToEmpty(areaName);
   }

   public final void setCity(String city) {
      this.city = FormatUtil.nullToEmpty(city);
   }

   public final void setCountry(String country) {
      this.country = FormatUtil.nullToEmpty(country);
   }

   public final void setCounty(String county) {
      this.county = FormatUtil.nullToEmpty(county);
   }

   /**
    * Throws on null instead of storing an empty string, and leaves the type unchanged.
    */
   public final void setCrossStreet(String crossStreet) {
      if(crossStreet == null) {
         throw new IllegalArgumentException("street2 is null");
      } else {
         this.crossStreet = FormatUtil.nullToEmpty(crossStreet);
      }
   }

   /**
    * The value is stored as given, even null. That is why equals and hashCode guard freeform
    * against null.
    */
   public final void setFreeform(String freeform) {
      this.clear();
      this.type = 9;
      this.freeform = freeform;
   }

   public final void setIntersection(String street, String crossStreet, String city, String county, String state, String postalCode, String country) {
      // Both streets are checked before clear, so a failed call leaves the previous query intact.
      if(street == null) {
         throw new IllegalArgumentException("street1 is null");
      } else if(crossStreet == null) {
         throw new IllegalArgumentException("street2 is null");
      } else {
         this.clear();
         this.type = 2;
         this.street = street;
         this.crossStreet = crossStreet;
         this.city = FormatUtil.nullToEmpty(city);
         this.county = FormatUtil.nullToEmpty(county);
         this.state = FormatUtil.nullToEmpty(state);
         this.postalCode = FormatUtil.nullToEmpty(postalCode);
         this.country = FormatUtil.nullToEmpty(country);
      }
   }

   /**
    * The delegated call clears the query first, so these coordinates replace the -999 values it
    * set.
    */
   public final void setIntersection(String street, String crossStreet, String city, String county, String state, String postalCode, String country, double latitude, double longitude) {
      this.setIntersection(street, crossStreet, city, county, state, postalCode, country);
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Only the coordinates survive the clear; every string field becomes empty.
    */
   public final void setLatLon(double latitude, double longitude) {
      this.clear();
      this.type = 4;
      this.latitude = latitude;
      this.longitude = longitude;
   }

   /**
    * Unlike setLatLon, this keeps the type and every other field.
    */
   public final void setLatitude(double latitude) {
      this.latitude = latitude;
   }

   public final void setLongitude(double longitude) {
      this.longitude = longitude;
   }

   /**
    * Carries no location data, only type 5.
    */
   public final void setMyGPS() {
      this.clear();
      this.type = 5;
   }

   public final void setPostal(String postalCode) {
      this.postalCode = FormatUtil.nullToEmpty(postalCode);
   }

   public final void setState(String state) {
      this.state = FormatUtil.nullToEmpty(state);
   }

   public final void setStreet(String street) {
      if(street == null) {
         throw new IllegalArgumentException("street1 is null");
      } else {
         this.street = FormatUtil.nullToEmpty(street);
      }
   }

   /**
    * Accepts any int without checking it, so callers can set a type that no setter produces.
    */
   public final void setType(int type) {
      this.type = type;
   }

   @Override
   public final String toString() {
      // Writes the fields with a trailing space and leaves out county, postal code, airport,
      // freeform and type. A cleared query prints seven spaces followed by "-999.0 -999.0 ".
      return (new StringBuffer()).append(this.areaName).append(" ").append(this.address).append(" ").append(this.street).append(" ").append(this.crossStreet).append(" ").append(this.city).append(" ").append(this.state).append(" ").append(this.country).append(" ").append(this.latitude).append(" ").append(this.longitude).append(" ").toString();
   }

   /**
    * Same effect as calling setLatitude and setLongitude; the type and the string fields are kept.
    */
   public final void updateLatLon(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }
}
