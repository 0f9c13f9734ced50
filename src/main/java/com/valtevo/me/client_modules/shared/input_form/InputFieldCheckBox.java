/*
 * A check-state field for both plain checkboxes and permission boxes, with the type code passed in
 * by InputForm. The initial state is set in interpretFieldSpecificFields, after construction, and
 * completeness simply means checked.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldCheckBox;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Checkbox (type 3) or permission box (type 7). Posts "1" when checked, else "0". A mandatory
 * permission box is always checked, as the form dialog shows it.
 */
public class InputFieldCheckBox extends AInputField implements IInputFieldCheckBox {

    private final byte fieldType;
    private boolean preChecked;
    private boolean checked;


    public InputFieldCheckBox(JSONObject fieldStructure, byte fieldType) throws JSONException {
        super(fieldStructure);
        this.fieldType = fieldType;
    }

    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
        preChecked = fieldStructure.optBoolean("chk_prechecked", false);
        // For example, a mandatory permission box with chk_prechecked false starts checked, yet
        // isPreChecked still reports false. A mandatory type-3 checkbox with the same record
        // starts unchecked and keeps the form incomplete until it is ticked.
        checked = preChecked || (fieldType == 7 && isMandatory());
    }

    protected String getPostValue(int subIndex) {
        // Every sub-index gets the same value, so all of the field's POST keys receive "1" or "0".
        return checked ? "1" : "0";
    }

    public byte getFieldType() {
        return fieldType;
    }

    public boolean isComplete() {
        return checked;
    }

    public boolean isPreChecked() {
        return preChecked;
    }

    public void setValue(boolean value) {
        checked = value;
    }
}
