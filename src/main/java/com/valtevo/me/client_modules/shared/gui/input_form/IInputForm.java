/*
 * A form that the GUI shows for a URL action: a title, its fields in order, and a check that the
 * required fields are filled.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

/**
 * An input form of a URL action, as the form dialog shows it.
 */
public interface IInputForm {

    String getTitle();

    IInputFormField[] getInputFields();

    /**
     * @return true when every mandatory field that applies to the chosen login is complete
     */
    boolean checkForCompleteness();
}
