/*
 * A checkbox form field: whether the form starts it checked, and a setter for its value.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

public interface IInputFieldCheckBox extends IInputFormField {

    boolean isPreChecked();

    void setValue(boolean value);
}
