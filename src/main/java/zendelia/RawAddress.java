/*
 * Copies the address attributes of a TreeNode into public string fields. It uses the same
 * attribute names that the geocode request writes: sa, str, xstr, city, county, state, postal,
 * country and airport.
 */
package zendelia;

/**
 * Represents a parsed raw address.
 */
public final class RawAddress {
    public String streetAddress;
    public String street;
    public String crossStreet;
    public String city;
    public String county;
    public String state;
    public String postalCode;
    public String country;
    public String airport;

    public RawAddress(TreeNode node) {
        // The type attribute is read, but its value is discarded and no field keeps it.
        FieldCodec.readStringOrEmpty(node, "type");
        streetAddress = FieldCodec.readStringOrEmpty(node, "sa");
        street = FieldCodec.readStringOrEmpty(node, "str");
        crossStreet = FieldCodec.readStringOrEmpty(node, "xstr");
        city = FieldCodec.readStringOrEmpty(node, "city");
        county = FieldCodec.readStringOrEmpty(node, "county");
        state = FieldCodec.readStringOrEmpty(node, "state");
        postalCode = FieldCodec.readStringOrEmpty(node, "postal");
        country = FieldCodec.readStringOrEmpty(node, "country");
        airport = FieldCodec.readStringOrEmpty(node, "airport");
    }
}
