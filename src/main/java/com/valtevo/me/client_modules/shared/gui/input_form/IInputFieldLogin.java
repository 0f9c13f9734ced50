/*
 * A login form field. The GUI offers the allowed login types, sets one, may ask for a recheck, and
 * reads back the current type and contact.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

import com.valtevo.me.client_modules.shared.gui.social.IContact;

/**
 * Login types: 0 unknown, 1 nickname, 2 Facebook.
 */
public interface IInputFieldLogin extends IInputFormField {

    /**
     * @return the login types the user may choose, or null for all
     */
    byte[] getAllowedLoginTypes();

    void setLoginType(byte type);

    void recheckLogin();

    byte getCurrentLoginType();

    IContact getCurrentLogin();
}
