package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Vector;

/** Base class for jobs processed by the SocialWorker.
 */
public abstract class SocialJob {
    /** after 5 trials this job gets aborted.*/
    protected int trials = 0;
    /**
     * Set by preExecuteIfNecessary and reset by undoPreexecutionIfNecessary, so preExecute runs at
     * most once per set/reset.
     */
    protected boolean preExecuted = false;
    protected SocialController socialController;

    public SocialJob(SocialController socialController){
        this.socialController = socialController;
    }

    /**
     * counts a trial and tells us if the job should be processed now.
     * after too many trials the job is aborted.
     */
    public boolean shouldProcessNow(SocialWorker worker, SingleCPUThread procrastinatorThread) {
        // Counted before the check, so the fifth call returns false without calling
        // readyForProcessing.
        trials++;

        if (trials >= 5) {
            tooManyTrials(worker);
            return false;
        }

        return readyForProcessing();
    }

    /** called when the job has been tried too often */
    protected void tooManyTrials(SocialWorker worker) {
        if (CoreLog.canLogW()) {
            CoreLog.w("[SocialJob] Too many trials, job aborted: " + this);
        }
    }

    /** to be overridden to ask the SocialController about the states */
    protected abstract boolean readyForProcessing();

    public void process(SocialWorker facebookWorker,
        IHttpRequestor requestor) throws IOException {
        try {
            // The app-id check runs first; if it requeues the job, neither the user-id check nor
            // doProcess runs.
            if (!(needsAppId() && rescheduledForAppId(facebookWorker))
                && !(needsUserId() && rescheduledForUserID(facebookWorker))) {
                doProcess(facebookWorker, requestor);
            }
        } catch (FacebookConnectionException e) {
            // Only FacebookConnectionException is handled here; IOException reaches the caller.
            fbException(facebookWorker, e);
        }
    }

    /**
     * Here goes the code that the job should perform after all checks are done.
     * Jobs that need an app id get it via SocialStatus#getFetchedAppId().
     */
    public abstract void doProcess(SocialWorker facebookWorker,
        IHttpRequestor requestor) throws IOException, FacebookConnectionException;

    /** overridden to true when implementing a SocialJob that uses getFetchedAppId */
    public abstract boolean needsAppId();
    /** overridden to true when implementing a SocialJob that needs the local Facebook user id */
    protected boolean needsUserId() {
        return false;
    }

    protected void fbException(SocialWorker facebookWorker,
        FacebookConnectionException e) {
        if (CoreLog.canLogW()) {
            CoreLog.w("[SocialJob] FacebookConnectionException when executing "
                + "job " + this);
        }

        // Type 1 retries after 5000 ms while trials < 5; at the limit it falls through into
        // default. Type 2 is an authentication error.
        switch (e.getType()) {
            case 1:

                if (trials < 5) {
                    if (CoreLog.canLogW()) {
                        CoreLog.w("[SocialJob] ... rescheduling "
                            + "temporarily failed job " + this);
                    }

                    facebookWorker.addJobLater(this, 5000);
                    break;
                } else {
                    if (CoreLog.canLogW()) {
                        CoreLog.w("[SocialJob] ... aborting temporarily failed"
                            + " job (too many trials): " + this);
                    }
                }

            default:
                undoPreExecution();

                if (announceFail()) {
                    socialController.fbJobFailed(this, e);
                }

                break;

            case 2:
                undoPreExecution();
                socialController.fbAuthenticationErrorOccurred(this);

                break;
        }
    }

    /** tells us whether a failed job is announced. can be overridden */
    protected boolean announceFail() {
        return true;
    }

    protected boolean rescheduledForAppId(SocialWorker worker) {
        if (!((SocialStatus) socialController.getStatus()).hasFetchedAppId()) {
            if (CoreLog.canLogV()) {
                CoreLog.v("[SocialJob] No appId yet! Rescheduled.");
            }

            // App-id pulling is scheduled before the job is queued again.
            socialController.scheduleAppIdPulling();
            worker.addJob(this, false);

            return true;
        }

        return false;
    }

    protected boolean rescheduledForUserID(SocialWorker worker) {
        String userID = socialController.getLocalFbContact().getID();
        // A null or empty ID both count as missing.
        if ((userID == null) || (userID.length() < 1)) {
            if (CoreLog.canLogV()) {
                CoreLog.v("[SocialJob] No valid userID yet (" + userID + ")."
                    + " Rescheduled.");
            }

            // A connection test is queued to obtain the ID, then this job again.
            worker.addJob(new FacebookConnectionTestJob(socialController), true);
            worker.addJob(this, false);

            return true;
        }

        return false;
    }

    /**
     * Collects the center event and its neighbours in the owner's event list,
     * alternately to the left and to the right, as long as fewer than maxCount
     * events are collected and the distance to the center is at most maxDistance.
     * Only events accepted by the collectDecider are collected.
     */
    public IPushEvent[] pullEnvironment(IPushEvent centerEvent, int maxCount,
        int maxDistance, ICollectEnvironmentDecider collectDecider) {
        // The center is found by identity (==), not equals.
        int centerIndex;
        IPushEvent[] ret;
        int collected;
        Vector collector;
        int index;
        int j;
        int i;

        IService owner = socialController.getPushPluginController()
                .getServiceToId(centerEvent.getSubscriptionId());

        if (owner == null) {
            if (CoreLog.canLogW()) {
                CoreLog.w("[SocialJob] missing owner in pull job for event "
                    + centerEvent + ". Aborted.");
            }

            // Callers get null, not an empty array, when the owner is missing.
            return null;
        }

        IPushEvent[] events = owner.getEvents();

        int eventCount = events.length;

        for (centerIndex = 0; centerIndex < eventCount; centerIndex++) {
            if (centerEvent == events[centerIndex]) {
                break;
            }
        }

        if (centerIndex >= eventCount) {
            // not found
            if (CoreLog.canLogW()) {
                CoreLog.w("[SocialJob] event for info-job is missing. Aborted.");
            }

            return null;
        }

        collector = new Vector();
        index = centerIndex;
        // Each pass checks one event on the left (starting at the center) and one on the right
        // (starting after it), so results are ordered by nearness.
        j = centerIndex + 1;

        int i0 = centerIndex - maxDistance;
        // With center 5 and maxDistance 30, left indices 5..0 and right indices 6..35 are
        // examined; passes run for offsets 0..maxDistance-1.
        int j0 = centerIndex + maxDistance;

        while (
            /** not enough events collected  */
                (collector.size() < maxCount) &&
                        /** there are elements left */
                        (((index >= 0) || (j < eventCount))) &&
                        /** distance is still within the limit */
                        (index >= i0) && (j <= j0)) {
            // The size is checked once per pass while a pass may add two events, so up to maxCount
            // + 1 can be collected.
            if (index >= 0) {
                IPushEvent tmpEvent = events[index];

                if ((collectDecider.collectEvent(tmpEvent))) {
                    collector.addElement(tmpEvent);
                }
            }

            if (j < eventCount) {
                IPushEvent tmpEvent = events[j];

                if ((collectDecider.collectEvent(tmpEvent))) {
                    collector.addElement(tmpEvent);
                }
            }

            index--;
            j++;
        }

        // An empty array, not null, comes back when no event is accepted.
        collected = collector.size();
        ret = new IPushEvent[collected];

        for (i = 0; i < collected; i++) {
            ret[i] = (IPushEvent) collector.elementAt(i);
        }

        return ret;
    }

    /** runs preExecute only once */
    public void preExecuteIfNecessary() {
        if (!preExecuted) {
            preExecute();
            preExecuted = true;
        }
    }

    /** if not preExecuted does nothing */
    protected void undoPreexecutionIfNecessary() {
        if (preExecuted) {
            undoPreExecution();
            preExecuted = false;
        }
    }

    protected void preExecute() {
    }

    protected void undoPreExecution() {
    }

    public boolean needsFbConnection() {
        return false;
    }

    /** decides which events of the environment are collected */
    protected interface ICollectEnvironmentDecider {
        boolean collectEvent(IPushEvent toCollect);
    }
}
