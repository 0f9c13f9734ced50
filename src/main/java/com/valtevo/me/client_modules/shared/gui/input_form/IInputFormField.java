/*
 * The common view of one form field: its type code, its label, whether it must be filled, the
 * logins it is tied to, and whether it currently counts as filled.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

/**
 * One field of an input form. Field types: 1 free text, 2 location, 3 checkbox, 4 picture,
 * 5 login, 7 permission box.
 */
public interface IInputFormField {

    byte getFieldType();

    String getLabel();

    boolean isMandatory();

    /**
     * @return the login types this field is shown for, or null for all
     */
    byte[] getRequiredLogins();

    boolean isComplete();
}
