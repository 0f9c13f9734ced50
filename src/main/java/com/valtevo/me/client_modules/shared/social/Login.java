/*
 * Extends Contact with an access token and a way to replace the user id after construction, while
 * the id type stays fixed. FacebookPostToWallJob and SocialJobPullComments read the token, and
 * SocialJobPullComments also reads the id.
 */
package com.valtevo.me.client_modules.shared.social;

/**
 * The local user under one login type, with the access token of that login (Facebook only).
 */
public class Login extends Contact {

    private String accessToken;

    public Login(String userID, byte idType) {
        super(userID, idType);
    }

    public void setUserID(String userID) {
        id = userID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
