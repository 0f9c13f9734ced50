/*
 * Form field that carries the user's login in the form post. It keeps the chosen login type and
 * the Login object that the social controller returns for that type. interpretFieldSpecificFields
 * reads an optional list of allowed types. setLoginType checks a type against that list before
 * swapping in either the local Facebook contact or the Valtevo login. getPostValue exposes the
 * login as four sub-values, and isComplete judges readiness from those same values.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLogin;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.client_modules.shared.social.Login;
import com.valtevo.me.client_modules.shared.social.SocialController;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

public class InputFieldLogin extends AInputField implements IInputFieldLogin {

    private Login login;
    private byte loginType;
    private byte[] allowedLoginTypes;


    public InputFieldLogin(JSONObject fieldStructure) throws JSONException {
        super(fieldStructure);
        // Until setLoginType succeeds, login is this placeholder built from an empty string and
        // type -1, so the getters read from it rather than from null.
        login = new Login("", (byte) -1);
    }


    /**
     * Sub-index 0 to 3 maps to ID, URL-encoded name, access token and the login type as decimal
     * text; any other index yields an empty string. Only the name is URL-encoded.
     */
    protected String getPostValue(int subIndex) {
        String fieldValue;
        switch (subIndex) {
            case 0:
                fieldValue = login.getID();
                break;
            case 1:
                fieldValue = Util.urlEncode(login.getName());
                break;
            case 2:
                fieldValue = login.getAccessToken();
                break;
            case 3:
                // If no setLoginType call has succeeded, loginType still holds its default 0, so
                // "0" is posted.
                fieldValue = "" + loginType;
                break;
            default:
                fieldValue = "";
        }
        return fieldValue;
    }


    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
        // Reset first so a structure without "al_logis" leaves no restriction; setLoginType treats
        // a null list as allowing every type.
        allowedLoginTypes = null;
        if (fieldStructure.has("al_logis")) {
            JSONArray aryLoginIntentions = fieldStructure.getJSONArray("al_logis");
            int longLI = aryLoginIntentions.length();
            allowedLoginTypes = new byte[longLI];

            // Each entry is narrowed to a byte, so values outside -128..127 wrap, e.g. 258 becomes
            // 2.
            for (int i = longLI - 1; i >= 0; --i) {
                allowedLoginTypes[i] = (byte) aryLoginIntentions.getInt(i);
            }
        }
    }


    @Override
    public boolean isComplete() {
        IPluginController ppc = PushPluginController.instance();
        // Facebook needs a non-empty ID and token plus a Facebook state of 2 from the social
        // status, while the name only has to be non-null. Every other type needs just a non-null
        // ID and name.
        if (loginType == ISocialController.LOGIN_FACEBOOK) {

            // Facebook login...
            return login.getID() != null && login.getID().length() > 0
                    && login.getName() != null
                    && login.getAccessToken() != null && login.getAccessToken().length() > 0
                    && ppc.getSocialController().getStatus()
                    .getFacebookState() == 2;

        } else {
            // Valtevo login...
            return login.getID() != null && login.getName() != null;
        }
    }


    @Override
    public byte getFieldType() {
        return 5;
    }


    @Override
    public byte[] getAllowedLoginTypes() {
        return allowedLoginTypes;
    }

    @Override
    public void recheckLogin() {
        // Re-runs setLoginType with the current type so login is fetched again from the social
        // controller.
        setLoginType(loginType);
    }

    @Override
    public void setLoginType(byte type) {
        // A null allowed list accepts any type; otherwise the loop stops at the first match. A
        // rejected type leaves both loginType and login unchanged.
        boolean isValidType = allowedLoginTypes == null;
        for (int i = 0; !isValidType && i < allowedLoginTypes.length; ++i) {
            isValidType = type == allowedLoginTypes[i];
        }
        if (!isValidType) {
            if (CoreLog.canLogW()) {
                CoreLog.w("[InputFieldLogin] " +
                        "invalid login-type: " + type + ". aborted.");
            }
            return;
        }

        final PushPluginController ppc = (PushPluginController)
                PushPluginController.instance();
        final SocialController sc = (SocialController) ppc.getSocialController();

        loginType = type;
        if (loginType == ISocialController.LOGIN_FACEBOOK) {
            // The contact returned by getLocalFbContact is cast to Login.
            login = (Login) sc.getLocalFbContact();

        } else {
            login = sc.getValtevoLogin();
        }
    }

    @Override
    public IContact getCurrentLogin() {
        return login;
    }


    @Override
    public byte getCurrentLoginType() {
        return loginType;
    }


}
