/*
 * Turns a parsed tree node into location objects. The constructor reads a node's address, point
 * and name children. toLocation copies them into a PlaceQuery, and parseLocation wraps that place
 * with an accuracy and an incomplete flag into a LocationFix.
 */
package zendelia;

public final class LocationParser {
    private RawAddress addressInfo;
    private GeoPoint pointInfo;
    public String name;

    public LocationParser(TreeNode treeNode) {
        this.addressInfo = new RawAddress(ChildElements.getChild(treeNode, "address"));
        this.pointInfo = new GeoPoint(ChildElements.getChild(treeNode, "point"));
        this.name = FieldCodec.readStringOrEmpty(treeNode, "name");
    }

    /**
     * The location child is optional; without it the fix carries a null place. The incomplete flag
     * comes from the presence of an incomplete child, whatever its content. Accuracy is narrowed
     * to a byte, so 300 becomes 44.
     */
    public static LocationFix parseLocation(TreeNode treeNode) {
        PlaceQuery placeQueryLocation = null;
        TreeNode child = ChildElements.getChild(treeNode, "location");
        if (child != null) {
            placeQueryLocation = new LocationParser(child).toLocation();
        }
        boolean incomplete = ChildElements.hasChild(treeNode, "incomplete");
        byte accuracy = LocationFix.unknownAccuracy;
        if (treeNode.hasAttribute("accuracy")) {
            accuracy = (byte) TileMapRequest.readLong(treeNode, "accuracy");
        }
        return new LocationFix(placeQueryLocation, accuracy, incomplete);
    }

    public final PlaceQuery toLocation() {
        PlaceQuery placeQuery = new PlaceQuery();
        // Type 1 is the default. A non-empty cross street gives type 2 and wins over a non-empty
        // airport, which gives type 3.
        placeQuery.setType(1);
        if (this.addressInfo.crossStreet != null && this.addressInfo.crossStreet.length() > 0) {
            placeQuery.setType(2);
        } else if (this.addressInfo.airport != null && this.addressInfo.airport.length() > 0) {
            placeQuery.setType(3);
        }
        placeQuery.setAreaName(this.name);
        placeQuery.setAddress(this.addressInfo.streetAddress);
        placeQuery.setStreet(this.addressInfo.street);
        placeQuery.setCrossStreet(this.addressInfo.crossStreet);
        placeQuery.setCity(this.addressInfo.city);
        placeQuery.setCounty(this.addressInfo.county);
        placeQuery.setState(this.addressInfo.state);
        placeQuery.setPostal(this.addressInfo.postalCode);
        placeQuery.setCountry(this.addressInfo.country);
        placeQuery.setAirport(this.addressInfo.airport);
        placeQuery.updateLatLon(this.pointInfo.latitude, this.pointInfo.longitude);
        return placeQuery;
    }
}
