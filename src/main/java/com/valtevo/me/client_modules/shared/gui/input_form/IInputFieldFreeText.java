/*
 * A free-text form field whose text can be read and replaced.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

public interface IInputFieldFreeText extends IInputFormField {

    String getText();

    void setText(String text);
}
