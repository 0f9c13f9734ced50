/*
 * Builds a form from the local Facebook login's access token and the six parts of the content
 * source. It then POSTs the form in UTF-8 to the Graph URL with the worker's requestor, not
 * through the wall server layer. An HTTP error answer is turned into a
 * FacebookConnectionException.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.trax.shared.io.HttpResponseException;
import com.valtevo.trax.shared.io.IHttpRequestor;

import java.io.IOException;

/**
 * Posts to the Facebook user's wall (Graph API me/feed) what the content source gives.
 */
public class FacebookPostToWallJob extends SocialJob {

    private final IFacebookWallContentSource source;

    public FacebookPostToWallJob(SocialController socialController, IFacebookWallContentSource source) {
        super(socialController);
        this.source = source;
    }

    protected boolean readyForProcessing() {
        return true;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        StringBuffer form = new StringBuffer();
        // Requires the local Facebook contact to be a Login; its access token authorizes the post.
        SocialLayer.param(form, "access_token", ((Login) socialController.getLocalFbContact()).getAccessToken());
        SocialLayer.param(form, "message", source.getMessage());
        SocialLayer.param(form, "name", source.getName());
        SocialLayer.param(form, "picture", source.getPictureUrl());
        SocialLayer.param(form, "link", source.getLink());
        SocialLayer.param(form, "caption", source.getLinkCaption());
        SocialLayer.param(form, "description", source.getLinkDescription());
        try {
            // The answer body is not read; only an error status counts as failure.
            requestor.httpRequestRawPOST(FacebookConstants.GRAPH_URL + "/me/feed", form.toString().getBytes("UTF-8"));
        } catch (HttpResponseException e) {
            // Facebook refuses a post with an error status, as it does a bad token.
            throw new FacebookConnectionException(2, e.getMessage());
        }
    }

    /**
     * No app id is needed, because the post does not go through the wall server.
     */
    public boolean needsAppId() {
        return false;
    }

    public boolean needsFbConnection() {
        return true;
    }

    public String toString() {
        return "FacebookPostToWallJob";
    }
}
