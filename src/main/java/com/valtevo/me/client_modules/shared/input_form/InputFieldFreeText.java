/*
 * Holds the text typed into a free-text field and posts it URL-encoded. It reads no field-specific
 * JSON keys.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldFreeText;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Free text field (type 1). Complete once it holds a character other than white space.
 */
public class InputFieldFreeText extends AInputField implements IInputFieldFreeText {

    private String text;


    public InputFieldFreeText(JSONObject fieldStructure) throws JSONException {
        super(fieldStructure);
    }

    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
    }

    protected String getPostValue(int subIndex) {
        // Null text posts an empty value, and every POST key of the field gets the same encoded
        // text.
        return text == null ? "" : Util.urlEncode(text);
    }

    public byte getFieldType() {
        return 1;
    }

    public boolean isComplete() {
        // trim strips characters up to the space at both ends, so "  " is incomplete while " a "
        // is complete and is posted with its spaces.
        return text != null && text.trim().length() > 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
