/*
 * Default result whose accessors all return null, except getItems, which returns a new empty
 * Vector on every call.
 */
package zendelia;

import java.util.Vector;

public class ResultBase extends SearchResults6 {
    public PhoneNumber getDetail() {
        return null;
    }

    public Vector getItems() {
        return new Vector(2);
    }

    public GpsFix2 getStart() {
        return null;
    }

    public GpsFix2 getEnd() {
        return null;
    }

    public String getId() {
        return null;
    }

    public String getType() {
        return null;
    }
}
