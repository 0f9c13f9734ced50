/*
 * Sends the user's attendance answer for one event to the wall server. The user query is extended
 * with the event id and the attend type, then sent as one request whose answer is ignored. The job
 * is ready at once and needs the app id, the user id and a Facebook connection.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;

import java.io.IOException;

/**
 * Sends the Facebook user's answer to an event (attend type 1 yes, 2 no, 3 maybe).
 */
public class AttendJob extends SocialJob {

    private final IPushEvent event;
    private final byte attendType;

    public AttendJob(SocialController socialController, IPushEvent event, byte attendType) {
        super(socialController);
        this.event = event;
        this.attendType = attendType;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "id", event.getID());
        SocialLayer.param(query, "type", String.valueOf(attendType));
        // Request failures propagate to the worker as exceptions; nothing in the event's social
        // info is changed here.
        layer.request((byte) 19, query);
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
        return "AttendJob " + attendType + " for " + event.getHeadline();
    }
}
