/*
 * Requests one more page of an event's comments through fetchFBInfo, starting after the comments
 * already shown, and merges the result with SocialEventInfo.adaptToUpdate. The job is ready only
 * while the wall holds more comments than are shown. When the merge changes something, the event's
 * GUI blocks are invalidated and the owning channel is notified.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;

import java.io.IOException;

/**
 * Pulls the next older comments of an event, after those it shows.
 */
public class SocialJobPullComments extends SocialJob {

    /**
     * Page size: with 10 shown and 25 on the wall, a pull asks from offset 10 for 10 more.
     */
    private static final int PULL_SIZE = 10;

    private final IPushEvent event;

    public SocialJobPullComments(SocialController socialController, IPushEvent event) {
        super(socialController);
        this.event = event;
    }

    protected boolean readyForProcessing() {
        return event.getSocialInfo().hasMoreComments();
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialEventInfo info = (SocialEventInfo) event.getSocialInfo();
        // Requires the local Facebook contact to be a Login, whose token and id go into the
        // request.
        Login fbLogin = (Login) socialController.getLocalFbContact();
        SocialEventInfo[] fetched = socialController.getSocialLayer().fetchFBInfo(new IPushEvent[] {event},
                socialController.getPushPluginController().getUserName(), socialController.getValtevoNickName(),
                fbLogin.getAccessToken(), fbLogin.getID(), DefaultOptions.LANGUAGE_CODE,
                info.getComments().length, PULL_SIZE, true,
                ((SocialStatus) socialController.getStatus()).getFetchedAppId());
        // Expects exactly one info back for the one event; any other count leaves the event
        // unchanged.
        if (fetched.length == 1 && info.adaptToUpdate(socialController, fetched[0])) {
            ((PushEvent) event).invalidateGuiContentBlocks();
            CoreChannel owner = (CoreChannel) socialController.getPushPluginController()
                    .getServiceToId(event.getSubscriptionId());
            if (owner != null) {
                owner.notifyListeners_changed((PushEvent) event, (byte) 0);
            }
        }
    }

    public boolean needsAppId() {
        return true;
    }

    /**
     * Two jobs are equal when they hold the same event object, compared by identity; hashCode uses
     * the event's hash to stay consistent with this.
     */
    public boolean equals(Object o) {
        return o instanceof SocialJobPullComments && ((SocialJobPullComments) o).event == event;
    }

    public int hashCode() {
        return event.hashCode();
    }

    public String toString() {
        return "SocialJobPullComments for " + event.getHeadline();
    }
}
