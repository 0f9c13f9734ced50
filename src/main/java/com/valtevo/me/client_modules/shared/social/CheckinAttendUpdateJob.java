/*
 * Requests the user's check-in and attendances for a transaction, parses the JSON answer into one
 * CheckinAttendInfo, and passes it to the controller to apply asynchronously. The controller is
 * reached only once the whole answer has parsed, so a malformed answer never delivers partial
 * data.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.IOException;

/**
 * Pulls the Facebook user's check-in and attendances (userActivities) for a transaction id and
 * hands them to the controller, which applies them to the events.
 */
public class CheckinAttendUpdateJob extends SocialJob {

    private final int transactionId;

    public CheckinAttendUpdateJob(SocialController socialController, int transactionId) {
        super(socialController);
        this.transactionId = transactionId;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "t", String.valueOf(transactionId));
        CheckinAttendInfo info = new CheckinAttendInfo();
        try {
            JSONObject answer = layer.request((byte) 17, query);
            // The transaction field is required; a missing one aborts the parse.
            info.setTransactionID(answer.getInt("transaction"));
            // The check-in block is optional. Once it is present, its time and events list are
            // required, while place id, place name and comment fall back to null.
            if (answer.has("checkin")) {
                JSONObject checkin = answer.getJSONObject("checkin");
                info.setCheckinTimeStamp(checkin.getLong("time"));
                info.setUserCheckinPlaceId(checkin.optString("placeId", null));
                info.setUserCheckinPlaceName(checkin.optString("placeName", null));
                info.setCheckinComment(checkin.optString("comment", null));
                JSONArray events = checkin.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    info.addCheckinEventID(events.getString(i));
                }
            }
            // A missing attends field is treated as an empty list, which gives no attendances.
            JSONArray attends = answer.has("attends") ? answer.getJSONArray("attends") : new JSONArray();
            for (int i = 0; i < attends.length(); i++) {
                JSONObject a = attends.getJSONObject(i);
                // Each attendance needs id, time and type; the int type is narrowed to a byte.
                info.addAttendance(a.getString("id"),
                        new CheckinAttendInfo.Attendance(a.getLong("time"), (byte) a.getInt("type")));
            }
        } catch (JSONException e) {
            // Any missing required field surfaces as an IOException carrying the JSON error text,
            // and the controller is not called.
            throw new IOException("[CheckinAttendUpdateJob] invalid answer: " + e);
        }
        socialController.updateCheckinAttendancesAsynch(info);
    }

    public boolean needsAppId() {
        return false;
    }

    protected boolean needsUserId() {
        return true;
    }

    public boolean needsFbConnection() {
        return true;
    }

    public String toString() {
        return "CheckinAttendUpdateJob " + transactionId;
    }
}
