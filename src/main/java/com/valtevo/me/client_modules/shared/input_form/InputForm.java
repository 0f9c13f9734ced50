/*
 * Builds the form for a URL action from its JSON and keeps its fields in record order for the form
 * dialog and the submit. createField picks each field's class by type, and
 * interpretFieldSpecificFields then reads that type's own keys. The login type currently chosen in
 * the form's login field decides which fields count. applies filters the completeness check, the
 * POST body and the follow-up work alike. getPostData builds the body, and executeFields runs the
 * follow-up after a submit.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldLogin;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFormField;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

/**
 * The input form of a URL action, built from its JSON: "title" and "fields", one record per
 * field whose "type" is 1 free text, 2 location, 3 checkbox, 4 picture, 5 login, 6 post-to-wall
 * box, 7 permission box. Fields of other types are left out.
 */
public class InputForm implements IInputForm {

    private final String title;
    private final AInputField[] inputFields;


    public InputForm(JSONObject formStructure) throws JSONException {
        title = formStructure.optString("title", "");
        JSONArray fieldStructures = formStructure.getJSONArray("fields");
        // Sized for every record, with unknown types leaving unused slots at the end that the copy
        // below drops. For example, types 1, 9 and 3 fill two slots, and inputFields gets length
        // 2.
        AInputField[] fields = new AInputField[fieldStructures.length()];
        int count = 0;
        for (int i = 0; i < fields.length; i++) {
            JSONObject fieldStructure = fieldStructures.getJSONObject(i);
            AInputField field = createField(fieldStructure);
            if (field != null) {
                // Runs only after createField has returned the fully built object. A JSONException
                // here aborts the whole form rather than just this field.
                field.interpretFieldSpecificFields(fieldStructure);
                fields[count++] = field;
            }
        }
        inputFields = new AInputField[count];
        System.arraycopy(fields, 0, inputFields, 0, count);
    }

    private static AInputField createField(JSONObject fieldStructure) throws JSONException {
        int type = fieldStructure.getInt("type");
        switch (type) {
            case 1:
                return new InputFieldFreeText(fieldStructure);
            case 2:
                return new InputFieldLocation(fieldStructure);
            case 3:
            // Types 3 and 7 share the checkbox class, which keeps the type so it can tell a
            // permission box from a plain checkbox.
            case 7:
                return new InputFieldCheckBox(fieldStructure, (byte) type);
            case 4:
                return new InputFieldPicture(fieldStructure);
            case 5:
                return new InputFieldLogin(fieldStructure);
            case 6:
                return new InputFieldPostToWall(fieldStructure);
            default:
                if (CoreLog.canLogW()) {
                    CoreLog.w("[InputForm] unknown field type " + type + " left out.");
                }
                // Null tells the constructor to skip the record; the warning is written only when
                // warning logs are enabled.
                return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public IInputFormField[] getInputFields() {
        return inputFields;
    }

    /**
     * Linear search by name in which the first match wins. Unnamed fields carry the empty string,
     * so a search for "" finds the first of them, while a null name finds nothing.
     */
    public AInputField getInputFieldByName(String name) {
        for (int i = 0; i < inputFields.length; i++) {
            if (inputFields[i].getName().equals(name)) {
                return inputFields[i];
            }
        }
        return null;
    }

    /**
     * @return the location of the form's first location field, or null
     */
    public Coord getSetLocation() {
        // Only the first location field is looked at; its null location is returned even when a
        // later location field is set.
        for (int i = 0; i < inputFields.length; i++) {
            if (inputFields[i] instanceof InputFieldLocation) {
                return ((InputFieldLocation) inputFields[i]).getLocation();
            }
        }
        return null;
    }

    /**
     * A field that names required logins only counts while the form's login field has one of
     * them; the form dialog hides it otherwise.
     */
    private boolean applies(AInputField field) {
        byte[] required = field.getRequiredLogins();
        if (required == null) {
            return true;
        }
        // 0 stands for no login chosen. It stays 0 when the form has no login field, so only
        // fields that list type 0 apply. With several login fields, the last one decides, because
        // the loop does not stop early.
        byte loginType = 0;
        for (int i = 0; i < inputFields.length; i++) {
            if (inputFields[i].getFieldType() == 5) {
                loginType = ((IInputFieldLogin) inputFields[i]).getCurrentLoginType();
            }
        }
        // For example, required [2] with the login field on 1 excludes the field, and an empty
        // required array never matches.
        for (int i = 0; i < required.length; i++) {
            if (required[i] == loginType) {
                return true;
            }
        }
        return false;
    }

    public boolean checkForCompleteness() {
        for (int i = 0; i < inputFields.length; i++) {
            // A field that does not apply is skipped even when it is mandatory and empty, such as
            // a mandatory picture field required only for login 2 while login 1 is chosen.
            if (inputFields[i].isMandatory() && applies(inputFields[i])
                    && !inputFields[i].isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the form's values as an application/x-www-form-urlencoded body
     */
    public String getPostData() {
        StringBuffer postData = new StringBuffer();
        for (int i = 0; i < inputFields.length; i++) {
            // Only applicable fields add pairs, and each pair adds its own separator only after
            // existing text, so a skipped field leaves no stray '&'.
            if (applies(inputFields[i])) {
                inputFields[i].appendPostData(postData);
            }
        }
        return postData.toString();
    }

    /**
     * Runs the fields' follow-up work (such as a wall post) once the form was submitted.
     */
    public void executeFields() {
        for (int i = 0; i < inputFields.length; i++) {
            // applies is checked first, so a field hidden by the login choice never runs its
            // follow-up, even when shouldExecuteNow is true.
            if (applies(inputFields[i]) && inputFields[i].shouldExecuteNow()) {
                inputFields[i].execute(this);
            }
        }
    }
}
