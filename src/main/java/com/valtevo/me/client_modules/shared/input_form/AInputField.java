/*
 * Common base of the form's fields: it parses the shared part of a field's JSON record, answers
 * the IInputFormField questions, and turns the field's values into POST pairs. Each subclass
 * supplies getPostValue for each index of its POST keys, and appendPostData walks those keys in
 * order. Fields with follow-up work after a submit override shouldExecuteNow and execute.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFormField;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Base of all form fields, built from the field's JSON record: "name", "label", "mandatory",
 * "req_logis" (login types the field is shown for) and "post_keys" (the POST keys of the
 * sub-values, comma-separated; the field name when absent). The field's own keys are read by interpretFieldSpecificFields,
 * which InputForm calls once the field is constructed, so that the subclass' field initialisers
 * don't overwrite what it reads.
 */
public abstract class AInputField implements IInputFormField {

    private final String name;
    private final String label;
    private final boolean mandatory;
    private byte[] requiredLogins;
    private String[] postKeys;


    /**
     * Reads only the shared keys: a missing name becomes the empty string, a missing label becomes
     * null, and mandatory defaults to false.
     */
    public AInputField(JSONObject fieldStructure) throws JSONException {
        name = fieldStructure.optString("name", "");
        label = fieldStructure.optString("label", null);
        mandatory = fieldStructure.optBoolean("mandatory", false);
        // When the key is absent, requiredLogins stays null and the field applies to every login.
        // An empty array instead makes InputForm.applies reject the field for every login.
        if (fieldStructure.has("req_logis")) {
            JSONArray logins = fieldStructure.getJSONArray("req_logis");
            requiredLogins = new byte[logins.length()];
            for (int i = 0; i < requiredLogins.length; i++) {
                requiredLogins[i] = (byte) logins.getInt(i);
            }
        }
        // The split does no trimming and drops trailing empty entries, so "lat, lon," gives the
        // keys "lat" and " lon". Without post_keys, the single key is the field's name.
        postKeys = fieldStructure.optString("post_keys", name).split(",");
    }

    /**
     * Reads the keys only this kind of field has.
     */
    protected abstract void interpretFieldSpecificFields(JSONObject fieldStructure)
            throws JSONException;

    /**
     * @return the value posted under the subIndex-th POST key, ready for the body
     */
    protected abstract String getPostValue(int subIndex);

    public abstract byte getFieldType();

    public abstract boolean isComplete();

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public byte[] getRequiredLogins() {
        return requiredLogins;
    }

    /**
     * Appends "&key=value" for each sub-value; a null value posts an empty one.
     */
    public void appendPostData(StringBuffer postString) {
        // One pair is written per POST key, so post_keys "x,y" asks for getPostValue(0) and
        // getPostValue(1). The separator goes in only when the buffer already holds text: ""
        // becomes "x=1", and then "x=1&y=2".
        for (int i = 0; i < postKeys.length; i++) {
            String value = getPostValue(i);
            if (postString.length() > 0) {
                postString.append('&');
            }
            postString.append(postKeys[i]).append('=').append(value == null ? "" : value);
        }
    }

    /**
     * @return true when this field has work to do once the form was submitted
     */
    public boolean shouldExecuteNow() {
        // By default there is no follow-up work, so InputForm.executeFields skips the field.
        return false;
    }

    /**
     * Runs after a successful submit of the form, when shouldExecuteNow says so.
     */
    public void execute(InputForm form) {
    }
}
