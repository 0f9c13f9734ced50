/*
 * Asks the wall server for the app id with the user query and passes the id to the controller. The
 * scheduled flag is set in preExecute and cleared by done on every ending: success, too many
 * trials, or an undone pre-execution. Done also clears the inherited preExecuted flag and trial
 * counter, so the same instance can run again.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;

import java.io.IOException;

/**
 * Fetches the Facebook app id from the wall server. The controller reuses one instance; it counts
 * as scheduled from being queued until it is done or given up.
 */
public class AppIdFetchJob extends SocialJob {

    private boolean scheduled = false;

    public AppIdFetchJob(SocialController socialController) {
        super(socialController);
    }

    public boolean isScheduled() {
        return scheduled;
    }

    protected void preExecute() {
        scheduled = true;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        String appId;
        try {
            appId = socialController.getSocialLayer()
                    .request((byte) 49, socialController.getSocialLayer().userQuery(socialController))
                    .getString("appid");
        } catch (JSONException e) {
            // A missing appid field ends as an IOException; done is not reached, so the job stays
            // scheduled with its trials counted.
            throw new IOException("[AppIdFetchJob] invalid answer: " + e);
        }
        // Resets before the callback, so the controller already sees the job as unscheduled and
        // may queue it again from appIdFetched.
        done();
        socialController.appIdFetched(appId);
    }

    protected void tooManyTrials(SocialWorker worker) {
        super.tooManyTrials(worker);
        done();
    }

    protected void undoPreExecution() {
        done();
    }

    /** lets the next fetch queue this job again, with its trials afresh */
    private void done() {
        scheduled = false;
        preExecuted = false;
        trials = 0;
    }

    /**
     * False, since this job is the one that fetches the id.
     */
    public boolean needsAppId() {
        return false;
    }

    public String toString() {
        return "AppIdFetchJob";
    }
}
