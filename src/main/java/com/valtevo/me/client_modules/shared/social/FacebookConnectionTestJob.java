/*
 * Checks the stored Facebook access token by requesting the current user's name and picture from
 * the Graph API. On success it hands id, name and picture to the controller and reports Facebook
 * state 2. An HTTP response exception, an "error" key or an unparsable body is each reported as an
 * authentication error. An empty response throws an IOException instead. The job is always ready
 * and needs neither an app id nor a connection, so it can run before either exists.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.trax.shared.io.HttpResponseException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.IOException;

public class FacebookConnectionTestJob extends SocialJob {
    public FacebookConnectionTestJob(SocialController fbController) {
        super(fbController);
    }

    @Override
    protected boolean readyForProcessing() {
        return true;
    }

    /** does the job, after all checks are done */
    @Override
    public void doProcess(SocialWorker facebookWorker, IHttpRequestor httpRequestor) throws IOException {
        // The token comes from the local Facebook contact, which is cast to Login.
        String at = ((Login) socialController.getLocalFbContact()).getAccessToken();
        // The token is URL-encoded only when the option is set.
        String url = FacebookConstants.GRAPH_URL + "/me?fields=name,picture"
                + "&access_token=" + (DefaultOptions.URL_ENCODE_ACCESS_TOKEN
                ? Util.urlEncode(at) : at);
        /** perform the request */
        String[] responseArray;

        try {
            responseArray = httpRequestor.httpRequestGET(url);
        } catch (HttpResponseException e) {
            // An HTTP error status counts as failed authentication; the method returns without
            // throwing.
            socialController.fbAuthenticationErrorOccurred(this);
            return;
        }

        // A null or empty response throws; any rescheduling is left to the caller.
        if ((responseArray == null) || (responseArray.length < 1)) {
            throw new IOException("[FacebookConnectionTestJob] "
                    + "Empty response! Rescheduled.");
        }

        /** get the response string */
        String response = responseArray[0];
        int responseLines = responseArray.length;

        // Multiple response lines are joined without separators before parsing.
        if (responseLines > 1) {
            StringBuffer buffer = new StringBuffer(responseArray[0]);

            for (int i = 1; i < responseLines; i++) {
                buffer.append(responseArray[i]);
            }

            response = buffer.toString();
        }

        /** parse the response */
        try {
            JSONObject responseJSON = new JSONObject(response);

            if (responseJSON.has("error")) {
                if (CoreLog.canLogV()) {
                    CoreLog.v("[FacebookConnectionTestJob] error "
                            + "response with type: "
                            + responseJSON.optString("type", "unknown"));
                    CoreLog.v("[FacebookConnectionTestJob] ... and message: "
                            + responseJSON.optString("message", "none"));
                }

                socialController.fbAuthenticationErrorOccurred(this);
            } else {
                if (CoreLog.canLogV()) {
                    CoreLog.v("[FacebookConnectionTestJob] connection test "
                            + "successful, response: " + responseJSON);
                }

                /** set the facebook user */
                socialController.setFBUser(responseJSON.optString("id", null),
                        responseJSON.optString("name", null),
                        responseJSON.optString("picture", null));
                // State 2 is the value SocialInfoUpdateJob reads as being logged in.
                socialController.notifyFacebookState((byte) 2);
            }
        } catch (JSONException e) {
            if (CoreLog.canLogE()) {
                CoreLog.e("[FacebookConnectionTestJob] JSONexception: " + e
                        + ". Guess: Not connected to FB.");
            }

            // A body that is not valid JSON is taken to mean the user is not connected.
            socialController.fbAuthenticationErrorOccurred(this);
        }
    }

    @Override
    protected void tooManyTrials(SocialWorker worker) {
        CoreLog.w("[FacebookConnectionTestJob] too may trials. Aborted.");
    }

    @Override
    public boolean needsAppId() {
        return false;
    }

    @Override
    public boolean needsFbConnection() {
        return false;
    }
}
