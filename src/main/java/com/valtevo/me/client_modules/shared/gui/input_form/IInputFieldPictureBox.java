/*
 * A picture form field that gives the largest allowed width and height and takes the picture
 * bytes.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

public interface IInputFieldPictureBox extends IInputFormField {

    int getAllowedMaxWidth();

    int getAllowedMaxHeight();

    void setPicturyBytes(byte[] pictureBytes);
}
