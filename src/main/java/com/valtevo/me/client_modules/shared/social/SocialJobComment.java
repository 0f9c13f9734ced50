/*
 * Sends a comment with the Valtevo nickname, event id, message, login type and wall flag as one
 * wall server request. It then asks the controller to update the event's social info so the new
 * comment shows up. A failing request throws before that refresh.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;

import java.io.IOException;

/**
 * Posts a comment on an event under the given login type (1 nickname, 2 Facebook), optionally
 * shared on the user's Facebook wall, then pulls the event's comments again.
 */
public class SocialJobComment extends SocialJob {

    private final IPushEvent event;
    private final String message;
    private final byte loginType;
    private final boolean postToWall;

    public SocialJobComment(SocialController socialController, IPushEvent event, String message, byte loginType,
            boolean postToWall) {
        super(socialController);
        this.event = event;
        this.message = message;
        this.loginType = loginType;
        this.postToWall = postToWall;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "nick", socialController.getValtevoNickName());
        SocialLayer.param(query, "id", event.getID());
        SocialLayer.param(query, "msg", message);
        SocialLayer.param(query, "lt", String.valueOf(loginType));
        // The wall flag is sent as "1" or "0".
        SocialLayer.param(query, "wall", postToWall ? "1" : "0");
        layer.request((byte) 42, query);
        socialController.updateSocialInfo(event, true);
    }

    public boolean needsAppId() {
        return true;
    }

    public boolean needsFbConnection() {
        // A Facebook connection is needed only for login type 2; comments under the nickname run
        // without one.
        return loginType == 2;
    }

    public String toString() {
        return "SocialJobComment on " + event.getHeadline();
    }
}
