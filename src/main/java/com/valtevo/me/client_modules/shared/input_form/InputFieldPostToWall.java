/*
 * Checkbox form field that, when executed, builds a message from a template and hands it to a
 * FacebookPostToWallJob. The template names other form fields between '$' signs, and
 * buildWallDataAndExecute replaces each name with that field's text or a resolved address. Address
 * lookups missing from the cache leave a marker and raise pendingLookups.
 * handleLocationStringFound replaces the markers one by one and schedules the job once the count
 * reaches zero. Both paths lock on this instance, and execute must run before the wall getters,
 * since it sets execForm and postData.
 */
package com.valtevo.me.client_modules.shared.input_form;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputFieldCheckBox;
import com.valtevo.me.client_modules.shared.social.FacebookPostToWallJob;
import com.valtevo.me.client_modules.shared.social.IFacebookWallContentSource;
import com.valtevo.me.client_modules.shared.social.SocialClientConstants;
import com.valtevo.me.client_modules.shared.social.SocialController;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

public class InputFieldPostToWall extends AInputField implements IInputFieldCheckBox,
        IFacebookWallContentSource, ILocationStringWaiter {

    /**
     * Placeholder written into postData for each address lookup still pending;
     * handleLocationStringFound swaps each one for the address text.
     */
    private static final String LOC_WILDCARD = "$llll$";

    private boolean preChecked = true;
    private boolean checked = true;
    private String wildCardString;
    /**
     * The filled-in message; null until the first build.
     */
    private String postData = null;
    /**
     * Form passed to execute; it supplies the template's field values and the location used for
     * the picture and link.
     */
    private InputForm execForm;
    private boolean addLocationImage = true;
    private String linkPicture = null;
    /**
     * Number of LOC_WILDCARD markers still waiting for an address callback.
     */
    private int pendingLookups = 0;


    public InputFieldPostToWall(JSONObject fieldStructure) throws JSONException {
        super(fieldStructure);
    }

    protected void interpretFieldSpecificFields(JSONObject fieldStructure) throws JSONException {
        preChecked = fieldStructure.optBoolean("chk_prechecked", true);
        checked = preChecked;
        wildCardString = fieldStructure.getString("wall_post_wldstrng");

        linkPicture = fieldStructure.optString("wall_post_pic", null);
        // The location picture defaults to on only when no wall_post_pic is given, so a configured
        // picture turns it off unless wall_post_locpic says otherwise.
        addLocationImage = fieldStructure.optBoolean("wall_post_locpic",
                linkPicture == null);
    }

    @Override
    public byte getFieldType() {
        return 3;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean newState) {
        checked = newState;
    }


    /**
     * Writes nothing to postString, like getPostValue, which also contributes an empty value.
     */
    public void appendPostData(StringBuffer postString) {

    }


    @Override
    protected String getPostValue(int subIndex) {
        // We don't have an entry in the post body
        return "";
    }


    @Override
    public boolean isPreChecked() {
        return preChecked;
    }


    @Override
    public void setValue(boolean value) {
        checked = value;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void execute(InputForm form) {
        // A mandatory field posts even when unchecked; an optional one posts only when checked.
        if (!this.isMandatory() && !checked) {
            return;
        }
        // Stored before building, because the template lookup and the picture and link getters all
        // read from this form.
        execForm = form;

        // Synchronized with handleLocationStringFound, which fills in postData from the lookup
        // callback.
        synchronized (this) {
            buildWallDataAndExecute();
        }
    }

    private void buildWallDataAndExecute() {
        StringBuffer wallPostString = new StringBuffer();
        boolean waitingForData = false;
        // Reset on each build, so a second execute starts counting from zero.
        pendingLookups = 0;

        // Example: the template "At $where$: $msg$", with where a location field and msg a
        // free-text field, gives "At ", then the address or LOC_WILDCARD, then ": ", then the
        // text.
        int lenFullString = wildCardString.length();
        int searchPos = 0;
        while (searchPos < lenFullString) {
            // Search next $
            int startNamePos = wildCardString.indexOf('$', searchPos);
            // No further '$': copy the rest and stop.
            if (startNamePos < 0) {
                // All done!
                wallPostString.append(wildCardString.substring(searchPos));
                break;
            }

            // Write text before $
            wallPostString.append(wildCardString.substring(searchPos,
                    startNamePos));

            // Search end-$
            int endNamePos = wildCardString.indexOf('$', startNamePos + 1);
            // An odd number of '$' leaves the last name open and aborts the whole build with an
            // exception, so no job is scheduled.
            if (endNamePos < 0) {
                throw new IllegalArgumentException("[InputFieldPostToWall] "
                        + "Error (Missing end-token) when processing string "
                        + wildCardString + ". ");
            }

            // String between $'s
            String fname = wildCardString.substring(startNamePos + 1, endNamePos);
            // We have the name and can try to do something with this name
            AInputField srcField = execForm.getInputFieldByName(fname);
            // A name with no matching field adds nothing, so its $name$ simply disappears from the
            // message.
            if (srcField == null) {
                // Missing value for this field name!
                if (fname.equals(LOC_WILDCARD)) {
                    waitingForData = true;
                }
            } else {
                // Append value to post string
                waitingForData |= appendFieldContent(wallPostString, srcField);
            }
            // Continue after the closing '$', so the characters inside a $name$ pair are never
            // scanned again.
            searchPos = endNamePos + 1;
        }
        postData = wallPostString.toString();

        // While a lookup is pending no job is scheduled here. The address callbacks fill in the
        // post and the last one schedules it.
        if (!waitingForData) {
            // Nothing is pending anymore, so post now
            SocialController fbController = (SocialController)
                    PushPluginController.instance().getSocialController();
            // The job receives this instance and reads the message, picture and link through the
            // getters below.
            fbController.scheduleMe(new FacebookPostToWallJob(fbController, this));
        }
    }

    /**
     * Appends a single subfield (wildcard-content) to the wall post string...
     *
     * @return true, if something is pending!
     */
    private boolean appendFieldContent(StringBuffer wallPostString, AInputField srcField) {
        boolean waitingForData = false;
        // Only types 1 and 2 are handled, as the casts below assume; other field types add nothing
        // to the message.
        switch (srcField.getFieldType()) {
            case 1:
                wallPostString.append(((InputFieldFreeText) srcField).getText());
                break;
            case 2:
                InputFieldLocation locField = (InputFieldLocation) srcField;

                // A null result is treated as a pending lookup, whose answer arrives later through
                // handleLocationStringFound on this instance.
                IAddress addr = PushPluginController.instance()
                        .getLocationStringCache()
                        .getAddress(locField.getLocation(),
                        25,
                        this);

                if (addr == null) {
                    wallPostString.append(LOC_WILDCARD);
                    waitingForData = true;
                    // Each unresolved location adds one marker and one count, e.g. two uncached
                    // locations leave two markers and pendingLookups at 2.
                    pendingLookups++;
                } else {
                    wallPostString.append(Utilities.buildAddressString(addr));
                }
                break;
        }
        return waitingForData;
    }


    @Override
    public boolean shouldExecuteNow() {
        return true;
    }

    @Override
    public void handleLocationStringFound(Coord pos, IAddress address) {
        String locString = Utilities.buildAddressString(address);

        synchronized (this) {
            // Each callback fills the first remaining marker in postData, and the post is
            // scheduled once the last pending lookup has been answered.
            int markerPos = postData == null ? -1 : postData.indexOf(LOC_WILDCARD);
            // Returns early when nothing is pending or no marker remains, so an extra callback
            // does not schedule a second post.
            if (pendingLookups <= 0 || markerPos < 0) {
                return;
            }
            // Markers are filled in the order callbacks arrive, not by template position, so with
            // two locations the first answer fills the first marker whichever lookup it belongs
            // to.
            postData = postData.substring(0, markerPos) + locString
                    + postData.substring(markerPos + LOC_WILDCARD.length());
            pendingLookups--;
            if (pendingLookups == 0) {
                SocialController fbController = (SocialController)
                        PushPluginController.instance().getSocialController();
                fbController.scheduleMe(new FacebookPostToWallJob(fbController, this));
            }
        }
    }

    /**
     * Facebook interface ----------------------------------------------------
     */

    @Override
    public String getMessage() {
        return postData;
    }

    @Override
    public String getName() {
        // The name "valtevo" is sent only together with the location picture.
        if (addLocationImage) {
            return "valtevo";
        } else {
            return null;
        }
    }

    @Override
    public String getPictureUrl() {
        if (!addLocationImage) {
            // Without the location picture, only a configured picture of at least two characters
            // is used; a shorter or absent value means no picture.
            return linkPicture != null && linkPicture.length() >= 2 ? linkPicture : null;
        } else {
            // Reads the form's set location, so execute must already have stored execForm.
            Coord pos = execForm.getSetLocation();
            if (pos == null) {
                CoreLog.w("[InputFieldPostToWall] Missing location. " +
                        "Posting to wall without location pic.");
                return null;
            } else {
                return SocialClientConstants.getWallPostMapPicURL(pos);
            }
        }
    }

    @Override
    public String getLink() {
        // The link exists only with the location picture and is built from the same position plus
        // the filled message.
        if (!addLocationImage) {
            return null;
        } else {
            Coord pos = execForm.getSetLocation();
            if (pos == null) {
                CoreLog.w("[InputFieldPostToWall] Missing location. " +
                        "Posting to wall without location pic.");
                return null;
            } else {
                return SocialClientConstants.getWallPostMapLinkURL(pos, postData);
            }
        }
    }

    @Override
    public String getLinkCaption() {
        return "Valtevo";
    }

    @Override
    public String getLinkDescription() {
        return "Your always on, local, mobile inbox.";
    }
}
