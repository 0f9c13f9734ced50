/*
 * Likes or unlikes one push event through the social layer, changing the event's local like state
 * and count first so listeners see the result before the request is sent. preExecute flips the
 * state and count and notifies the owning channel. undoPreExecution reverses that change.
 * doProcess sends the request with the stored login's access token and ID. If the response cannot
 * be parsed as JSON, the job hands itself back to the worker to run again five seconds later.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;

import java.io.IOException;

/**
 * This Job is used to like or unlike a push event on Facebook.
 */
public class SocialLikeJob extends SocialJob {

    private final IPushEvent event;
    /**
     * The target state: true means like, false means unlike.
     */
    private final boolean nowLiked;
    /**
     * Passed through unchanged to likeFBEvent.
     */
    private final boolean postToOwnWall;

    public SocialLikeJob(SocialController fbController, IPushEvent event, boolean nowLiked, boolean postToOwnWall) {
        super(fbController);
        this.event = event;
        this.nowLiked = nowLiked;
        this.postToOwnWall = postToOwnWall;
    }

    // ------------------------------------------------------------------------
    // implement abstract methods

    @Override
    protected boolean readyForProcessing() {
        return true;
    }

    @Override
    public void preExecute() {
        // send a local change notification about new count/ like state to all listeners.
        // this is done before the current operation is actually
        // performed, so its all not perfectly accurate.
        SocialEventInfo facebookInfo = (SocialEventInfo) event.getSocialInfo();
        // A like state of 1 means liked, and this job writes 2 for not liked, so any value other
        // than 1 counts as not liked.
        final boolean wasLiked = (facebookInfo.getLikeState() == 1);
        // When the event is already in the target state, nothing changes and no listener is
        // notified.
        if (wasLiked != nowLiked) {
            facebookInfo.setLikeState(nowLiked ? (byte) 1 : (byte) 2);
            // The count moves by one and is floored. Liking at a count of 0 gives max(1, 1) = 1,
            // liking at a stale -1 still shows 1, and unliking at 0 gives max(0, -1) = 0.
            facebookInfo.setLikeCountOverall(
                    Math.max(nowLiked ? 1 : 0, facebookInfo.getLikeCountOverall() + (nowLiked ? 1 : -1)));
            facebookInfo.setLocalLikeSet(true);
            // The owning channel is found by the event's subscription ID, and the notification is
            // skipped if no channel is found.
            final CoreChannel owner = (CoreChannel) socialController.getPushPluginController().getServiceToId(
                    event.getSubscriptionId());
            if (owner != null) {
                owner.notifyListeners_changed((PushEvent) event, (byte) 0);
            }
        }
    }

    @Override
    public void undoPreExecution() {
        // revert the local like state set in preExecute and notify the listeners.
        final SocialEventInfo facebookInfo = (SocialEventInfo) event.getSocialInfo();
        final boolean wasLiked = (facebookInfo.getLikeState() == 1);
        // The change is reverted only while the state still equals what preExecute set. For
        // example, with nowLiked true and a state of 1, the state becomes 2 and the count drops by
        // one, but never below 0.
        if (wasLiked == nowLiked) {
            facebookInfo.setLikeState(nowLiked ? (byte) 2 : (byte) 1);
            facebookInfo.setLikeCountOverall(
                    Math.max(0, facebookInfo.getLikeCountOverall() + (nowLiked ? -1 : 1)));
            facebookInfo.setLocalLikeSet(false);
            final CoreChannel owner = (CoreChannel) socialController.getPushPluginController().getServiceToId(
                    event.getSubscriptionId());
            if (owner != null) {
                owner.notifyListeners_changed((PushEvent) event, (byte) 0);
            }
        }
    }

    @Override
    public boolean needsAppId() {
        return true;
    }

    @Override
    public void doProcess(SocialWorker facebookWorker, IHttpRequestor httpRequestor)
    throws IOException, FacebookConnectionException {
        try {
            // The local contact is cast to Login, so it must be a Login here.
            Login loginFB = (Login) socialController.getLocalFbContact();
            socialController.getSocialLayer().likeFBEvent(event, nowLiked,
                    socialController.getPushPluginController().getUserName(),
                    loginFB.getAccessToken(), loginFB.getID(),
                    DefaultOptions.LANGUAGE_CODE, postToOwnWall);
        }
        catch (JSONException e) {
            if (CoreLog.canLogW()) {
                CoreLog.w("[FacebookLikeJob] JSONException when executing like job "
                        + this + ": " + e.getMessage() + ". Rescheduled!");
            }
            // The job is re-queued through the worker's delayed scheduler after 5000 ms.
            // IOException and FacebookConnectionException are not caught here and propagate to the
            // worker.
            facebookWorker.addJobLater(this, 5000); // 5 sec
        }
    }

    @Override
    public String toString() {
        return "FacebookLikeJob: " + event.getHeadline() + " -> " + (nowLiked ? "LIKE" : "UNlike");
    }
}
