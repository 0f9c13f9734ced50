/*
 * Sends a check-in for one event with a message, the event's id and headline, and both positions
 * when known. If the job's pre-execution is undone, the check-in state on the event is set back
 * and the channel owning the event is notified so its display follows.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * Checks the Facebook user in at an event, with the user's position and the event's, so that the
 * wall server can refuse a check-in from too far away (error type 8). A refused check-in is taken
 * back from the event.
 */
public class CheckinJob extends SocialJob {

    private final IPushEvent event;
    private final String message;

    public CheckinJob(SocialController socialController, IPushEvent event, String message) {
        super(socialController);
        this.event = event;
        this.message = message;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        PushPluginController ppc = socialController.getPushPluginController();
        // A build option picks the latest position, which may be faked, over the latest real one.
        Coord userPos = DefaultOptions.USE_FAKE_POSITION_FOR_CHECKIN ? ppc.getLatestPosition()
                : ppc.getLatestRealPosition();
        Coord eventPos = event.getMapPosition();
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "id", event.getID());
        SocialLayer.param(query, "name", event.getHeadline());
        SocialLayer.param(query, "msg", message);
        // Without a known user position the lat and lng parameters are left out. The event
        // position is handled the same way, so either pair may be missing from the query.
        if (userPos != null) {
            SocialLayer.param(query, "lat", String.valueOf(userPos.getLat()));
            SocialLayer.param(query, "lng", String.valueOf(userPos.getLon()));
        }
        if (eventPos != null) {
            SocialLayer.param(query, "elat", String.valueOf(eventPos.getLat()));
            SocialLayer.param(query, "elng", String.valueOf(eventPos.getLon()));
        }
        layer.request((byte) 18, query);
    }

    /**
     * Expects the event to be a PushEvent whose social info is a SocialEventInfo, as the casts
     * here require.
     */
    protected void undoPreExecution() {
        ((SocialEventInfo) event.getSocialInfo()).setCheckinState((byte) 2);
        CoreChannel owner = (CoreChannel) socialController.getPushPluginController()
                .getServiceToId(event.getSubscriptionId());
        // The owning channel is looked up by the event's subscription id; when none is found, only
        // the state changes.
        if (owner != null) {
            owner.notifyListeners_changed((PushEvent) event, (byte) 1);
        }
    }

    public boolean needsAppId() {
        return true;
    }

    protected boolean needsUserId() {
        return true;
    }

    public boolean needsFbConnection() {
        return true;
    }

    public String toString() {
        return "CheckinJob at " + event.getHeadline();
    }
}
