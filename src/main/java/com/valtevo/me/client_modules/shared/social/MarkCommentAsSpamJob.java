/*
 * Sends the event id and comment id with the user query as one wall server request and ignores the
 * answer. No local state changes here: SocialEventInfo offers removeComment for the shown list,
 * and its merge skips any id the controller reports as marked as spam.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;

import java.io.IOException;

/**
 * Reports a comment on an event as spam to the wall server.
 */
public class MarkCommentAsSpamJob extends SocialJob {

    private final IPushEvent event;
    private final String commentId;

    public MarkCommentAsSpamJob(SocialController socialController, IPushEvent event, String commentId) {
        super(socialController);
        this.event = event;
        this.commentId = commentId;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        SocialLayer.param(query, "id", event.getID());
        SocialLayer.param(query, "cid", commentId);
        // Failures propagate to the worker as exceptions.
        layer.request((byte) 44, query);
    }

    public boolean needsAppId() {
        return false;
    }

    public String toString() {
        return "MarkCommentAsSpamJob " + commentId;
    }
}
