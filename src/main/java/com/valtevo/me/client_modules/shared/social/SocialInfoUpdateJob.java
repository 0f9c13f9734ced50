/*
 * Fetches Facebook social info for one event and for the neighbours in its owner's event list that
 * still need refreshing, all in one fetchFBInfo request. readyForProcessing applies
 * shouldRePullEvent to the center event, and collectEvent applies the same test to each neighbour
 * during pullEnvironment. Results are matched to the requested events by array index, so a
 * response of a different length is dropped. Each event whose info changed is redrawn and
 * announced through its owning service. A JSON failure re-queues the job.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;

import java.io.IOException;

/** A job that pulls the social info of an event and of its neighbours
 * in the event list.
 */
public class SocialInfoUpdateJob extends SocialJob
        implements SocialJob.ICollectEnvironmentDecider {

    /** the event we would like to know more */
    protected final IPushEvent event;
    /**
     * Passed unchanged to fetchFBInfo together with commentCount.
     */
    private final int startCommentIndex;
    private final int commentCount;
    /**
     * At most 10 events, at most 30 positions on each side of the center. For example, with the
     * center at index 5 the walk visits 5 and 6, then 4 and 7, and so on. Negative indexes are
     * skipped, and the walk stops after 10 accepted events or once it passes index 35.
     */
    protected int pullMaxAmount = 10;
    protected int pullMaxDistance = 30;
    /**
     * When true, every event is re-pulled regardless of age or login state.
     */
    private final boolean forced;

    public SocialInfoUpdateJob(SocialController fbController,
                               IPushEvent event, boolean forced, int startIndex, int commentCount) {
        super(fbController);
        this.event = event;
        this.startCommentIndex = startIndex;
        this.commentCount = commentCount;
        this.forced = forced;
    }

    @Override
    public boolean readyForProcessing() {
        if (!shouldRePullEvent(event, forced)) {
            if (CoreLog.canLogV()) {
                CoreLog.v("[FacebookInfoUpdateJob] Job for "
                        + event.getHeadline()
                        + " not executed: Still valid or not likable.");
            }

            return false;
        }

        return true;
    }

    protected boolean shouldRePullEvent(IPushEvent event,
                                        boolean forced) {
        SocialEventInfo si = (SocialEventInfo) event.getSocialInfo();
        // Facebook state 2 is treated as logged in.
        boolean fbLoggedIn = (socialController.getStatus().getFacebookState() == 2);

        // Re-pull when forced, when logged in now but the last pull was made without login, or
        // when the last update is over 180000 ms old. For example, an update 200 s ago qualifies.
        return (forced || (!si.getPulledWithLogin() && fbLoggedIn)
                || ((System.currentTimeMillis() - si.getLastUpdateTime()) >
                180 * 1000));
    }

    /** does the job, after all checks are done */
    @Override
    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor)
            throws IOException,
            FacebookConnectionException {
        SocialEventInfo[] fetchedInfos;
        // When the owner is missing, pullEnvironment returns null and the method returns below,
        // before owner is used.
        Service owner = (Service) socialController.getPushPluginController()
                .getServiceToId(this.event.getSubscriptionId());
        IPushEvent[] toFetchEvents = pullEnvironment(event, pullMaxAmount,
                pullMaxDistance, this);

        if ((toFetchEvents == null) || (toFetchEvents.length < 1)) {
            if (CoreLog.canLogV()) {
                CoreLog.v("[FacebookInfoUpdateJob] Nothing to pull. Aborted.");
            }

            return;
        }

        /** pull events now */
        try {
            /* is there a facebook log-in? */
            boolean pulledWithLogin = (socialController.getStatus()
                    .getFacebookState() == 2);
            Login fbLogin = (Login) socialController.getLocalFbContact();
            // The login state is captured before the request, so it reflects the moment of the
            // pull.
            fetchedInfos = socialController
                    .getSocialLayer()
                    .fetchFBInfo(toFetchEvents, socialController.getPushPluginController().getUserName(),
                            socialController.getValtevoNickName(),
                            fbLogin.getAccessToken(), fbLogin.getID(),
                            DefaultOptions.LANGUAGE_CODE, startCommentIndex, commentCount, true,  ((SocialStatus)socialController.getStatus()).getFetchedAppId());

            // Because the results pair with events by index, a length mismatch aborts before any
            // time stamp is updated. The events then still count as stale next time.
            if ((fetchedInfos == null)
                    || (fetchedInfos.length != toFetchEvents.length)) {
                if (CoreLog.canLogE()) {
                    CoreLog.e("[FacebookInfoUpdateJob] Invalid response! "
                            + "Aborted.");
                }

                return;
            }

            // A failure to pull incomplete contacts is only logged and does not stop the update.
            if (socialController.hasIncompleteContacts()) {
                try {
                    socialController.pullIncompleteContactsNow();
                } catch (Exception e) {
                    CoreLog.w("[FacebookInfoUpdateJob] Pulling of ids failed: "
                            + e + ". Rescheduled.");
                }
            }

            // UPDATE GUI AND EVENT PROPERTIES
            int l = fetchedInfos.length;
            // One time stamp is shared by the whole batch.
            long currentMillis = System.currentTimeMillis();

            for (int i = 0; i < l; i++) {
                /** update the social info of the event */
                IPushEvent tmpEvent = toFetchEvents[i];
                SocialEventInfo tmpFBinfo = (SocialEventInfo) tmpEvent
                        .getSocialInfo();
                // Every requested event gets the time stamp and login flag, even when its result
                // is null. It is then not re-pulled for 180 s unless forced or the login state
                // changes.
                tmpFBinfo.setLastUpdateTime(currentMillis);
                tmpFBinfo.setPulledWithLogin(pulledWithLogin);

                // The GUI is notified only when adaptToUpdate reports a change.
                if ((fetchedInfos[i] != null)
                        && tmpFBinfo.adaptToUpdate(socialController,
                        fetchedInfos[i])) {
                    /** send that there is a change to GUI */
                    ((PushEvent) tmpEvent).invalidateGuiContentBlocks();
                    owner.notifyListeners_changed((CoreResult) tmpEvent,
                            (byte) 0);
                }
            }
        } catch (JSONException e) {
            if (CoreLog.canLogW()) {
                CoreLog.w("[FacebookInfoUpdateJob] JSONexception: " + e
                        + ". Rescheduling.");
            }

            /** schedule this job again */
            facebookWorker.addJob(this, forced && (trials < 3));
            return;
        }
    }

    @Override
    protected boolean announceFail() {
        return false;
    }

    @Override
    public boolean collectEvent(IPushEvent toCollect) {
        // Uses the same forced flag, so a forced job accepts every neighbour within the count and
        // distance limits.
        return shouldRePullEvent(toCollect, forced);
    }

    @Override
    public String toString() {
        return "SocialInfoJob " + (forced ? "(forced)" : "(not forced)")
                + " for center-event: " + event.getHeadline();
    }

    @Override
    public boolean needsAppId() {
        return true;
    }

    @Override
    public boolean needsFbConnection() {
        return false;
    }
}
