/*
 * Takes up to PULL_SIZE incomplete contacts from the controller, sends their ids and types as a
 * JSON array, and completes each contact the answer names. The taken batch is kept in pulling
 * across trials. A failed request leaves the batch in place, so the next run resends the same
 * contacts. Success or too many trials hands any unanswered contacts to the controller as failed
 * and clears the batch.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.IOException;
import java.util.Vector;

/**
 * Pulls names and pictures of incomplete contacts from the wall server, up to PULL_SIZE at a time.
 * The contacts taken stay with the job until they are answered; given up, they count as failed.
 */
public class SocialJobPullContacts extends SocialJob {

    private static final int PULL_SIZE = 20;

    /** the contacts this job has taken out of the controller's incomplete ones */
    private Vector pulling;

    public SocialJobPullContacts(SocialController socialController) {
        super(socialController);
    }

    protected boolean readyForProcessing() {
        // A batch held from a failed trial keeps the job ready even when the controller has no
        // incomplete contacts left.
        return pulling != null || socialController.hasIncompleteContacts();
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        // Only a fresh run takes new contacts; a retry reuses the held batch.
        if (pulling == null) {
            pulling = socialController.getAndRemoveIncompleteContacts(PULL_SIZE);
        }
        JSONArray ids = new JSONArray();
        for (int i = 0; i < pulling.size(); i++) {
            Contact c = (Contact) pulling.elementAt(i);
            // Each entry is an object holding the id and its id type as an integer.
            ids.put(new JSONObject().put("id", c.getID()).put("t", Integer.valueOf(c.getIdType())));
        }
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "ids", ids.toString());
        JSONArray answered;
        try {
            answered = layer.request((byte) 43, query).getJSONArray("contacts");
        } catch (JSONException e) {
            // The batch stays held for the next trial.
            throw new IOException("[SocialJobPullContacts] invalid answer: " + e);
        }
        for (int i = 0; i < answered.length(); i++) {
            JSONObject a = answered.getJSONObject(i);
            // Walks backwards so that removing an element doesn't skip the next one; every held
            // contact with the answered id is completed and removed.
            for (int j = pulling.size() - 1; j >= 0; j--) {
                Contact c = (Contact) pulling.elementAt(j);
                if (c.getID().equals(a.getString("id"))) {
                    // The name falls back to the one already known, while the picture becomes null
                    // when the answer has none.
                    c.setName(a.optString("name", c.getName()));
                    c.setPictureUrl(a.optString("pic", null));
                    c.setComplete(true);
                    socialController.addOrUpdateContact(c);
                    pulling.removeElementAt(j);
                }
            }
        }
        // The server doesn't know the rest.
        giveUp();
    }

    protected void tooManyTrials(SocialWorker worker) {
        giveUp();
    }

    /**
     * Afterwards the job is ready again only if the controller has incomplete contacts.
     */
    private void giveUp() {
        if (pulling != null) {
            for (int i = 0; i < pulling.size(); i++) {
                socialController.addFailedPullContact((Contact) pulling.elementAt(i));
            }
        }
        pulling = null;
    }

    public boolean needsAppId() {
        return false;
    }

    public String toString() {
        return "SocialJobPullContacts";
    }
}
