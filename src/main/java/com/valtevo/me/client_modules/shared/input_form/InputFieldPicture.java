/*
 * Holds the picture bytes for a picture field, along with the size bounds read from the field's
 * record after construction. The GUI reads the bounds and sets the bytes, and the field posts them
 * as Base64 text passed through urlEncode.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldPictureBox;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.util.Base64;

/**
 * Picture field (type 4): "max_w" and "max_h" bound the picture in pixels (800 if absent). Posts
 * the picture bytes in base 64.
 */
public class InputFieldPicture extends AInputField implements IInputFieldPictureBox {

    private int maxWidth;
    private int maxHeight;
    private byte[] pictureBytes;


    public InputFieldPicture(JSONObject fieldStructure) throws JSONException {
        super(fieldStructure);
    }

    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
        maxWidth = fieldStructure.optInt("max_w", 800);
        // Each bound defaults on its own, so a record with only max_w 640 gives 640 by 800.
        maxHeight = fieldStructure.optInt("max_h", 800);
    }

    protected String getPostValue(int subIndex) {
        // Base64 output can contain '+', '/' and '=', which carry meaning in a form body; that is
        // why the text goes through urlEncode. Null bytes post an empty value.
        return pictureBytes == null ? ""
                : Util.urlEncode(Base64.getEncoder().encodeToString(pictureBytes));
    }

    public byte getFieldType() {
        return 4;
    }

    public boolean isComplete() {
        // An empty array counts as complete and posts an empty value, because its Base64 text is
        // empty.
        return pictureBytes != null;
    }

    public int getAllowedMaxWidth() {
        return maxWidth;
    }

    public int getAllowedMaxHeight() {
        return maxHeight;
    }

    public void setPicturyBytes(byte[] pictureBytes) {
        this.pictureBytes = pictureBytes;
    }
}
