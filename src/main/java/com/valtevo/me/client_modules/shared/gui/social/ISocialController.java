package com.valtevo.me.client_modules.shared.gui.social;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

/**
 * Controller for Valtevo specific social media
 * Endpoints such as Facebook (currently) are accessed via this
 * Valtevo specific wrapper API to provide higher-level (like on-topic
 * filtering) and caching.
 */
public interface ISocialController {

    /**
     * InputFieldLogin treats every login type other than LOGIN_FACEBOOK, including this one, as an
     * Valtevo login.
     */
    public static final byte LOGIN_UNKNOWN = 0;

    public static final byte LOGIN_VALTEVO_NICK = 1;

    /**
     * This is the only value for which InputFieldLogin asks for a non-empty ID, a non-empty access
     * token and a Facebook state of 2 before the field counts as complete.
     */
    public static final byte LOGIN_FACEBOOK = 2;


    /**
     * Register a ISocialStateListener to get notified when the
     * social state changes - Such as logging in, out, the remote
     * social server availability etc.
     */
    public void addStatusListener(ISocialStateListener listener);

    /**
     * Remove a ISocialStateListener from the list.
     */
    public void removeStatusListener(ISocialStateListener listener);

    /**
     * Attend, withdraw an attended, or confirm a rejected event
     *
     * @param event            on which to do the action
     * @param leavingCondition Let or don't let other users see the action
     */
    public void attend(IPushEvent event, byte leavingCondition);

    /**
     * Mark a comment as spam
     */
    public void markCommentAsSpam(IPushEvent event, IEventComment comment);

    /**
     * Ask for other comments from the past, to show -> server & older
     */
    public void requestMoreComments(IPushEvent event);

    /**
     * Post comment on a push event
     *
     * @param event   to post
     * @param comment the message
     */
    public void postComment(IPushEvent event, String comment, boolean shareOnFB, byte accessMode);

    /**
     * Set a specific object to notify the gui if requests to the social server
     * fail.
     */
    public void setSocialNotifier(ISocialErrorNotifier fbNotifier);

    public void likeEvent(IPushEvent likePE, boolean isLike, boolean appearLabel);

    public void setValtevoNickName(String nick);

    public String getValtevoNickName();

    /**
     * gets the current logged in user (anonymous or authenticated)
     */
    public ISocialStatus getStatus();

    public void checkin(IPushEvent pushEvent, String locationText);

    public String getMyProfileURL();

    void setLastLoginTypeManually(byte socialLoginType);

    String getProfilePageURL(IEventComment commentAt);

    String getWallPageURL(IPushEvent selectedPushEvent);

    boolean isCommentFromLocalUser(IEventComment comment);

    /**
     * Get the current FB contact. Returns null, if not logged in
     */
    public IContact getLocalFbContact();

    /**
     * Interpret the login redirect from facebook. Returns true, if the
     * redirect was interpreted.
     */
    public boolean interpretFbLoginRedirect(String urlString);

    public String fetchFacebookAppId();

    public void fbLogout();

    public void setAccessToken(String token);

    /**
     * Get a contact by the contact-id (as String)
     */
    public IContact getContactByID(String contactId);

    String getLoginPermissions(boolean userInteraction);

    String getFacebookLoginURL(String appID, boolean expOnboarding);

    IContact getContact(IEventComment comment);
}
