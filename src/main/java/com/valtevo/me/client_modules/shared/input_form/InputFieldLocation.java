/*
 * Holds the position for a location field. It reads no extra JSON keys and counts as complete once
 * a position is set.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLocationBox;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Location field (type 2). Posts "lat,lon" in degrees.
 */
public class InputFieldLocation extends AInputField implements IInputFieldLocationBox {

    private Coord location;


    public InputFieldLocation(JSONObject fieldStructure) throws JSONException {
        super(fieldStructure);
    }

    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
    }

    protected String getPostValue(int subIndex) {
        // The two numbers are joined with a comma by plain string concatenation. A null location
        // posts an empty value, and every POST key gets the same pair.
        return location == null ? "" : location.getLat() + "," + location.getLon();
    }

    public byte getFieldType() {
        return 2;
    }

    public boolean isComplete() {
        return location != null;
    }

    public Coord getLocation() {
        return location;
    }

    public void setLocation(Coord location) {
        this.location = location;
    }
}
