/*
 * Coordinates the app's social features: the Facebook and local logins, a contact cache, comments
 * marked as spam, and the user's checkins and attendances on push events. Calls through
 * ISocialController mostly queue jobs on a SocialWorker. Checkins and attendances are also applied
 * locally at once on the core single CPU thread, while the server call waits in the queue. init
 * must run first, because it sets the worker, storage and content controller and loads stored
 * login, nickname, last login type, spam and checkin data. A dashboard field with id 12 carries a
 * transaction id, and each new value queues a CheckinAttendUpdateJob whose result is diffed
 * against the latest known info in updateCheckinAttendances. Status changes go to registered
 * ISocialStateListeners, and errors go to the optional ISocialErrorNotifier.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.AnalyticsReporter;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.IDashboardFieldListener;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.pull_services.FriendsChannelPullJob;
import com.valtevo.me.client_modules.shared.content_core.AContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.client_modules.shared.gui.social.ISocialErrorNotifier;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStateListener;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.content.personal.PersonalService;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.IntField;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.Semaphor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as a push event listener in the constructor and as a dashboard field listener
 * in init, so it sees both arriving events and transaction id changes.
 */
public class SocialController implements ISocialController, IDashboardFieldListener, IEventListener {

    /**
     * Set in init; used to register the dashboard listener and handed to the friends pull job.
     */
    private ValtevoMeContentController contentController;
    
    /**
     * Set in init; used directly for the synchronous connection test in setAccessToken and for the
     * immediate contact pull in pullIncompleteContactsNow.
     */
    private IHttpRequestor httpRequestor;
    
    /**
     * Queue for every server call; the second argument of addJob is the inFront flag, true for the
     * connection test, comment pulls and urgent app id fetches.
     */
    private SocialWorker worker = new SocialWorker(this);
    
    /**
     * State handed to every status listener: Facebook state, last login type, fetched app id and
     * latest checkin info.
     */
    private SocialStatus status = new SocialStatus();
    /** @type {ISocialStateListener} */
    private Vector stateListeners = new Vector();
            
    /**
     * Only its name is set from the nickname; its user id is refreshed from the push plugin user
     * name each time getValtevoLogin runs.
     */
    private Login loginValtevo = new Login("", (byte) 1);
    /**
     * Also serves as the local Facebook contact, since putLocalFbUserContact puts this very object
     * into contactsCache.
     */
    private Login loginFB = new Login("", (byte) 2);
        
    /** @type {Hashtable<String, Contact} */
    private Hashtable contactsCache = new Hashtable();
    
    /** @type {Hashtable<String, Contact} */
    private Hashtable incompleteContacts = new Hashtable();
    
    /** @type {Hashtable<String, Contact} */
    private Hashtable failedContacts = new Hashtable();
    
    /** @type {Hashtable<String, String} */
    private Hashtable spamComments = new Hashtable();
    
    /** @type {CheckinAttendInfo} */
    private CheckinAttendInfo latestCheckinAttendInfo = new CheckinAttendInfo();
    
    /**
     * Guards latestCheckinAttendInfo and the shared tmp collectors in updateCheckinAttendances,
     * CheckinAgent, Attender and storeCheckinAndAttendings.
     */
    private final Object checkinAttendLock = new Object();
    
    /**
     * Last transaction id taken from dashboard field 12. It starts at -1 and is set to -2 by a
     * discard, and updates carrying a lower id are ignored.
     */
    private int lastCheckinTransactionId = -1;
    
    /**
     * Monitor on which fetchFacebookAppId waits and which appIdFetched signals.
     */
    private Semaphor fetchAppIdLock = new Semaphor();
    /**
     * A single reused job instance, so isScheduled tells whether an app id fetch is already
     * queued.
     */
    private AppIdFetchJob appIdFetchJob = new AppIdFetchJob(this);
    
    /**
     * Push plugin controller; its event listener registration is undone in shutDown.
     */
    private PushPluginController ppc;
    
    /**
     * Created in the constructor, but it only gets its HTTP requestor in init.
     */
    private SocialLayer facebookLayer;

    /**
     * Backs every load and store through SocialStorageAdapter; null until init.
     */
    private IStorageHandler storageHandler;
    
    /**
     * Optional; when it is null, errors are only logged.
     */
    private ISocialErrorNotifier errorNotifier;
    
    /** @constructor */
    public SocialController(PushPluginController ppcontroller) {
        ppc = ppcontroller;
        ppc.addEventListener(this, null);
        
        // The layer exists from construction on, so getSocialLayer never returns null, even before
        // init.
        facebookLayer = new SocialLayer(ppc);
    }
    
    /**
     * Call once before other methods. It wires collaborators, restores stored state, subscribes to
     * dashboard field 12 and queues the connection test, app id fetch and friends pull.
     */
    public void init(IHttpRequestor httpRequestor, ValtevoMeContentController contentController, IStorageHandler storageHandler, SingleCPUThread coreCpuThread) {
        this.contentController = contentController;
        this.httpRequestor = httpRequestor;
        facebookLayer.init(httpRequestor);
        
        worker.init(httpRequestor, coreCpuThread);
        this.storageHandler = storageHandler;
        
        // Must follow the storageHandler assignment above, because every load goes through it.
        loadStoredData();
        
        // Subscribes to field 12 only; handleDashboardField rejects any other id.
        contentController.addDashboardFieldListenerAsynch(new short[]{
            12,
        }, this);
        
        // The connection test is queued in front and the app id fetch at the back, so the test
        // goes ahead of the fetch unless other jobs were queued in front in between.
        runConnectionTestCall();
        preFetchAppId(false);
        
        // Looks the controller up through the push plugin and casts it, so that lookup must return
        // a SocialController.
        SocialController sc = (SocialController) ppc.getSocialController();
        sc.addJob(new FriendsChannelPullJob(contentController, sc, new PersonalService(-1234L, 0)));
    }
    
    private void runConnectionTestCall() {
        worker.addJob(new FacebookConnectionTestJob(this), true);
    }
    
    private void preFetchAppId(boolean inFront) {
        worker.addJob(appIdFetchJob, inFront);
    }
    
    /**
     * Unregisters first so no new events arrive, saves checkin state under its lock, then stops
     * the worker.
     */
    public void shutDown() {
        ppc.removeEventListener(this);
        storeCheckinAndAttendings();
        
        worker.shutDown();
    }

    public void updateSocialInfo(IPushEvent event, boolean forced) {
        // When the Facebook module option is off, nothing is queued and the call has no effect.
        if (DefaultOptions.ACTIVATE_FACEBOOK_MODULE) {
            SocialInfoUpdateJob pullInfoJob = new SocialInfoUpdateJob(this, event, forced, 0, 3);
            worker.addJob(pullInfoJob, true);
        }
    }

    /** @override */
    public String getFacebookLoginURL(String redirectURL, boolean withOfflinePermission) {
        // May block the caller: while no app id is known, fetchFacebookAppId waits up to five
        // rounds of 4000 ms each.
        String fetchedAppID = fetchFacebookAppId();
        // The two scopes differ only by offline_access and match getLoginPermissions; redirectURL
        // is appended exactly as given.
        return withOfflinePermission?
            FacebookConstants.GRAPH_URL + "/oauth/authorize?client_id=" + fetchedAppID + "&display=touch&type=user_agent&scope=publish_stream,publish_checkins,user_checkins,friends_checkins,rsvp_event,create_event,user_events,offline_access&redirect_uri=" + redirectURL :
            FacebookConstants.GRAPH_URL + "/oauth/authorize?client_id=" + fetchedAppID + "&display=touch&type=user_agent&scope=publish_stream,publish_checkins,user_checkins,friends_checkins,rsvp_event,create_event,user_events&redirect_uri=" + redirectURL;
    }

    private void loadStoredData() {
        String loadedAccessToken = SocialStorageAdapter.loadFbAccessToken(storageHandler);
        String loadedUserID = SocialStorageAdapter.loadFbUserID(storageHandler);
        
        // The Facebook login is restored only when both the user id and the token were stored. It
        // counts as complete only with a stored picture URL, and listeners then get Facebook state
        // 2.
        if (loadedUserID != null && loadedAccessToken != null) {
            loginFB.setAccessToken(loadedAccessToken);
            loginFB.setUserID(loadedUserID);
            loginFB.setName(SocialStorageAdapter.loadFbUserName(storageHandler));
            loginFB.setPictureUrl(SocialStorageAdapter.loadFbUserPic(storageHandler));
            loginFB.setComplete(loginFB.getPictureUrl() != null);
            putLocalFbUserContact();
            notifyFacebookState((byte) 2);
        }
        
        String valtevoNickName = SocialStorageAdapter.loadValtevoNickName(storageHandler);
        // Nicknames shorter than 2 characters are treated as unset, the same rule setValtevoNickName
        // and updateLocalValtevoContact apply.
        if (valtevoNickName != null && valtevoNickName.length() < 2) {valtevoNickName = null;}
        loginValtevo.setName(valtevoNickName);
        // Runs even when no nickname is stored, so the local user's contact always exists after
        // loading.
        updateLocalValtevoContact();
        
        // Listeners are told only when setLastLogin reports a change.
        if (status.setLastLogin(SocialStorageAdapter.loadLastLoginType(storageHandler))) {
            notifyStatusListeners();
        }
        
        // Loaded under the same lock that markCommentAsSpam and isMarkedAsSpam use.
        synchronized (spamComments) {
            SocialStorageAdapter.loadSpamList(storageHandler, spamComments);
        }
        
        // Runs while lastCheckinTransactionId is still -1, so the restored info passes the id
        // check in updateCheckinAttendances.
        loadCheckinAndAttendings();
        if (CoreLog.canLogV()) {CoreLog.v("##### ACCESS TOKEN #####:" + (loginFB.getAccessToken() == null ? "none" : "<hidden>"));}
    }
    
    private void loadCheckinAndAttendings() {
        CheckinAttendInfo storedData = SocialStorageAdapter.loadCheckinAttendInfo(storageHandler);
        if (storedData != null) {
            // the stored state is applied with a transaction id one below the stored one
            storedData.setTransactionID(storedData.getTransactionId() - 1);
            // Worked example: a stored id of 7 is applied as 6, which is not below the startup
            // value of -1, so the diff runs against an empty info and marks all stored checkins
            // and attendances.
            updateCheckinAttendances(storedData);
        }
    }
    
    private void storeCheckinAndAttendings() {
        // Held so the stored snapshot is not written while a checkin or update is changing it.
        synchronized (checkinAttendLock) {
            SocialStorageAdapter.storeCheckinAttendInfo(storageHandler, latestCheckinAttendInfo);
        }
    }

    /**
     * Writes all four Facebook values together, including null or empty ones, so storage mirrors
     * loginFB.
     */
    private void storeFBCredentials() {
        SocialStorageAdapter.storeFbAccessToken(storageHandler, loginFB.getAccessToken());
        SocialStorageAdapter.storeFbUserID(storageHandler, loginFB.getID());
        SocialStorageAdapter.storeFbUserName(storageHandler, loginFB.getName());
        SocialStorageAdapter.storeFbUserPic(storageHandler, loginFB.getPictureUrl());
    }
    
    /**
     * Keyed by the Facebook user id; if the picture URL is missing, the login is incomplete and
     * joins the pull list.
     */
    private void putLocalFbUserContact() {
        addOrUpdateContact(loginFB);
    }
    
    private void storeValtevoNickName(String nuNickName) {
        SocialStorageAdapter.storeValtevoNickName(storageHandler, nuNickName);
    }
    
    private void storeLastLoginType(byte loginType) {
        SocialStorageAdapter.storeLastLoginType(storageHandler, loginType);
    }
    
    /** @override */
    public IContact getLocalFbContact() {
        return loginFB;
    }
    
    /** @returns {PushPluginController} */
    public PushPluginController getPushPluginController() {
        return ppc;
    }
    
    /** @returns {SocialLayer} */
    public SocialLayer getSocialLayer() {
        return facebookLayer;
    }
    
    /** @returns {ValtevoMeContentController} */
    public ValtevoMeContentController getContentController() {
        return contentController;
    }

    /** @param {SocialJob} facebookJob */
    public void fbAuthenticationErrorOccurred(SocialJob facebookJob) {
        status.setFetchedAppId(null);
        notifyStatusListeners();
        preFetchAppId(false);
        loginFB.setAccessToken(null);
        notifyFacebookState((byte) 0);
        notify((byte) 2, null);
    }

    /** 
     * @param {SocialJob} facebookJob
     * @param {FacebookConnectionException} fce
     */
    public void fbJobFailed(SocialJob facebookJob, FacebookConnectionException fce) {
        if (fce.getType() == 8) {
            notify((byte) 3, fce.getMessage());
        } else {
            notify((byte) 1, fce.getMessage());
        }
    }

    /** 
     * @param {byte} nuState
     */
    protected void notifyFacebookState(byte nuState) {
        // Every Facebook state change is pushed straight to all status listeners.
        status.setFacebookState(nuState);
        notifyStatusListeners();
    }

    /**
     * @param {String} message
     * @protected
     */
    protected void notifyGeneralFail(String message) {
        // Copied to a local so the value checked for null is the same one that gets called.
        ISocialErrorNotifier en = errorNotifier;
        if (en != null) {en.notifyError((byte) 1, message);}
    }

    /**
     * @param {String} accessTokenLinked
     */
    public void setAccessToken(String accessTokenLinked) {
        loginFB.setAccessToken(accessTokenLinked);
        // Credentials are persisted before the test runs, so the new token survives even if the
        // test fails.
        storeFBCredentials();
        if (CoreLog.canLogV()) {CoreLog.v("##### ACCESS TOKEN #####:" + (accessTokenLinked == null ? "none" : "<hidden>"));}
        FacebookConnectionTestJob testJob = new FacebookConnectionTestJob(this);
        
        try {
            // Runs on the caller's thread instead of the worker queue; an IOException is only
            // logged.
            testJob.process(null, httpRequestor);
        } catch (IOException e) {
            CoreLog.v("[FacebookController] IOException when executing connection test. Bad, mmkay.");
        }
    }

    /** @param {String} url */
    public boolean interpretFbLoginRedirect(String url) {
        boolean interpreted = false;
        // Worked example: for "x#access_token=ABCD&expires_in=0" the key is found at index 1,
        // token becomes "ABCD&expires_in=0", is cut at the first '&' to "ABCD" and passed to
        // setAccessToken.
        if (url != null && url.length() >= "#access_token=".length()) {
            String tokenKey = "#access_token=";
            int tokenKeyIndex = url.indexOf(tokenKey);
            // At least two characters must follow the key, and the token must have at least 4
            // characters; otherwise false is returned and nothing changes.
            if (tokenKeyIndex >= 0 && tokenKeyIndex + tokenKey.length() + 1 < url.length()) {
                String token = url.substring(tokenKeyIndex + tokenKey.length());
                if (token.length() >= 4) {
                    // A '&' at position 0 does not match, so such a token is kept whole; after one
                    // cut no '&' remains.
                    while (token.indexOf('&') > 0) {
                        token = token.substring(0, token.indexOf('&'));
                    }
                    setAccessToken(token);
                    interpreted = true;
                }
            }
        }
        return interpreted;
    }

    /**
     * @param {String} nuID
     * @param {String} userName
     * @param {String} userPic
     * @protected
     */
    protected void setFBUser(String nuID, String userName, String userPic) {
        // nuID must not be null because equals is called on it. When the id differs from the
        // current one, checkin state is wiped, refetched for the new user, and every cached
        // contact is queued for a repull.
        if ((loginFB != null) && (!nuID.equals(loginFB.getID()))) {
            
            /*discard pulled checkins/attendings on user change*/
            discardCheckinsAttendings();
            forceUpdateMyCheckinsAttends();
            
            forceRepullContacts();
        }
        loginFB.setUserID(nuID);
        loginFB.setName(userName);
        loginFB.setPictureUrl(userPic);
        // The user counts as complete only when a picture URL is known.
        loginFB.setComplete(userPic != null);
        
        putLocalFbUserContact();
        
        // Stored after the contact cache is updated, so memory and storage carry the same user.
        storeFBCredentials();
    }
    
    private void discardCheckinsAttendings() {
        synchronized (checkinAttendLock) {
            // Lowering the threshold to -2 lets the empty info below pass the transaction id
            // check; the id stays at -2 until the next dashboard update.
            lastCheckinTransactionId = -2;
            updateCheckinAttendances(new CheckinAttendInfo());
        }
    }

    /** @override */
    public void fbLogout() {
        // Local checkins are cleared first, then the login fields, then contacts are repulled and
        // the result is stored.
        discardCheckinsAttendings();
        
        // Set to empty strings rather than null, and written to storage as such by
        // storeFBCredentials.
        loginFB.setAccessToken("");
        loginFB.setName("");
        loginFB.setUserID("");
        
        notifyFacebookState((byte) 0);
        
        forceRepullContacts();

        storeFBCredentials();
    }

    /** @override */
    public String getValtevoNickName() {
        return loginValtevo.getName();
    }
    
    /** @returns {Login} */
    public Login getValtevoLogin() {
        // The id is not kept in sync elsewhere; it is only refreshed here, on each call.
        loginValtevo.setUserID(ppc.getUserName());
        return loginValtevo;
    }

    /**
     * @param {String} nuNickName
     */
    public void setValtevoNickName(String nuNickName) {
        // A null nickname or one with fewer than 2 characters is ignored: nothing changes and
        // nothing is stored.
        if (nuNickName != null && nuNickName.length() >= 2) {
            loginValtevo.setName(nuNickName);
            updateLocalValtevoContact();
            
            storeValtevoNickName(nuNickName);
        }
    }
    
    private void updateLocalValtevoContact() {
        // The local user's contact is keyed by the push plugin user name; one is created with type
        // 1 and no picture when none is cached yet.
        Contact localContact = (Contact) getContactByID(ppc.getUserName());
        if (localContact == null) {
            localContact = new Contact(ppc.getUserName(), (byte) 1);
            localContact.setPictureUrl(null);
        }
        String valtevoNickName = loginValtevo.getName();
        if (valtevoNickName != null && valtevoNickName.length() >= 2) {
            localContact.setName(valtevoNickName);
            localContact.setComplete(true);
        } else {
            // A short or missing nickname shows as "I" and leaves the complete flag unchanged, so
            // this contact can stay on the incomplete list.
            localContact.setName("I");
        }
        
        addOrUpdateContact(localContact);
    }
    
    public void updateAndStoreLastLoginType(byte loginType) {
        // Stores and notifies only when setLastLogin reports a change, so repeating the same type
        // costs nothing.
        if (status.setLastLogin(loginType)) {
            notifyStatusListeners();
            storeLastLoginType(loginType);
        }
    }
    
    /** @override */
    public void postComment(IPushEvent event, String message, boolean postToWall, byte loginType) {
        // Recorded even when the event is null and the comment is dropped.
        updateAndStoreLastLoginType(loginType);
        
        if (event == null) {
            if (CoreLog.canLogE()) {
                CoreLog.e("[FacebookController] tried to comment on null event. Aborted.");
            }
        } else {
            SocialJobComment commentJob = new SocialJobComment(this, event, message, loginType, postToWall);
            // Queued at the back; the comment is also reported to analytics right away, before the
            // server call runs.
            worker.addJob(commentJob, false);
            
            ((AnalyticsReporter) ppc.getAnalyticsReporter()).reportComment(event, message);
        }
    }

    /** @override */
    public void checkin(IPushEvent event, String optionalMessage) {
        // Does nothing unless the event's social info reports canCheckin as 1. The local update
        // runs on the core CPU thread, and the server job is queued on the worker.
        if (event != null && canCheckIn(event)) {
            ppc.getTraXClient().getSingleCPUThread().execute(new CheckinAgent(event, optionalMessage));
            worker.addJob(new CheckinJob(this, event, optionalMessage), false);
        }
    }

    /** @override */
    public void attend(IPushEvent event, byte attendType) {
        // Same split as checkin: runs only if canAttend is 1, updates local state through Attender
        // and sends the server call through AttendJob.
        if (event != null && canAttend(event)) {
            ppc.getTraXClient().getSingleCPUThread().execute(new Attender(event, attendType));
            worker.addJob(new AttendJob(this, event, attendType), false);
        }
    }

    /** 
     * @param {IPushEvent} event
     * @return {boolean}
     */
    private boolean canAttend(IPushEvent event) {
        return event.getSocialInfo().canAttend() == 1;
    }

    /**
     * @param {IPushEvent} event
     * @return {boolean}
     */
    private boolean canCheckIn(IPushEvent event) {
        return event.getSocialInfo().canCheckin() == 1;
    }

    /** @override */
    public void likeEvent(IPushEvent event, boolean nowLiked, boolean alsoPostToWall) {
        if (event != null) {
            worker.addJob(new SocialLikeJob(this, event, nowLiked, alsoPostToWall), false);
        }
    }

    public void recheckFanState() {
        // Rechecking the fan state reuses the connection test job, queued in front.
        runConnectionTestCall();
    }
    
    /**
     * @param {byte} errorCode
     * @param {String} message
     */
    private void notify(byte errorCode, String message) {
        // Read once into a local so a concurrent setSocialNotifier cannot change it between the
        // check and the call.
        ISocialErrorNotifier en = errorNotifier;
        if (CoreLog.canLogV()) {CoreLog.v("[FacebookController] notifying error " + ((int) errorCode) + ", message: " + message);}
        if (en != null) {en.notifyError(errorCode, message);}
    }

    /** @override */
    public void setSocialNotifier(ISocialErrorNotifier errorNotifier) {
        this.errorNotifier = errorNotifier;
    }
    
    /** @return {ISocialErrorNotifier} */
    public ISocialErrorNotifier getFacebookNotifier() {
        return errorNotifier;
    }

    /** @param {SocialJob} jobToSchedule */
    public void scheduleMe(SocialJob jobToSchedule) {
        // Jobs schedule themselves at the back of the queue, for example for a retry.
        worker.addJob(jobToSchedule, false);        
    }

    private void forceRepullContacts() {
        synchronized (incompleteContacts) {
            // Copies every cached contact, complete ones included, so the pull job refetches all
            // of them.
            incompleteContacts.putAll(contactsCache);
        }
        worker.addJob(new SocialJobPullContacts(this), false);
    }
    
    /** @param {Contact} contact */
    public void addOrUpdateContact(Contact contact) {
        if (contact != null) {
            String id = contact.getID();
            if (id != null) {
                // Contacts with a null id are dropped; a later contact with the same id replaces
                // the cached one.
                contactsCache.put(id, contact);
                
                //add to incomplete ones or remove from incomplete ones
                synchronized (incompleteContacts) {
                    // Keeps the incomplete list in step with the complete flag: an incomplete
                    // contact is added, and a now complete one is removed.
                    if (!contact.complete()) {
                        incompleteContacts.put(id, contact);
                    } else if (incompleteContacts.containsKey(id)) {
                        incompleteContacts.remove(id);
                    }
                }
            }
        }
    }
    
    /** @override */
    public IContact getContact(IEventComment comment) {
        // Returns null when no contact is cached for the comment's sender id.
        return (Contact) getContactByID(comment.getFromID());
    }
    
    /** @override */
    public IContact getContactByID(String fromID) {
        return (IContact) contactsCache.get(fromID);
    }
    
    /** @override */
    public boolean isCommentFromLocalUser(IEventComment comment) {
        String fromID = comment.getFromID();
        // fromID must not be null; a comment is the user's own when it matches either the push
        // plugin user name or the Facebook id.
        return fromID.equals(ppc.getUserName()) ||
               fromID.equals(loginFB.getID());
    }
    
    /** @override */
    public void markCommentAsSpam(IPushEvent event, IEventComment toMark) {
        if (event != null && toMark != null) {
            //store offline
            String spamID = ((EventComment) toMark).getID();
            synchronized (spamComments) {
                // The whole list is stored while still locked, so the saved list matches memory.
                spamComments.put(spamID, spamID);
                SocialStorageAdapter.storeSpamCommentList(storageHandler, spamComments);
            }
            
            //remove comment and update screen
            SocialEventInfo socialInfo = (SocialEventInfo) ((PushEvent) event).getSocialInfo();
            // The comment is removed and the owning channel notified with change type 3 before the
            // server is told, so the screen updates at once.
            socialInfo.removeComment(spamID);
            CoreChannel owner = (CoreChannel) ppc.getServiceToId(event.getSubscriptionId());
            if (owner != null) {owner.notifyListeners_changed((CoreResult) event, (byte) 3);}
            
            //send info to server
            MarkCommentAsSpamJob job = new MarkCommentAsSpamJob(this, event, ((EventComment) toMark).getID());
            worker.addJob(job, false);
        }
    }

    /** @param {String} commentID */
    public boolean isMarkedAsSpam(String commentID) {
        synchronized (spamComments) {
            return spamComments.containsKey(commentID);
        }
    }
    
    /** @returns {boolean} */
    public boolean hasIncompleteContacts() {
        // Reads the size without taking the incompleteContacts lock.
        return incompleteContacts.size() > 0;
    }

    /** @param {int} pullSize */
    private Vector getIncompleteContacts(int pullSize) {
        Vector ret = new Vector();
        Enumeration elements = incompleteContacts.elements();
        // The loop stops only once more than pullSize items are collected, so up to pullSize + 1
        // come back; for example, pullSize 2 with five incomplete contacts yields three.
        while(elements.hasMoreElements() && ret.size() <= pullSize) {
            ret.addElement(elements.nextElement());
        }
        return ret;
    }
    
    /** 
     * @param {int} pullSize
     * @returns {Vector}
     */
    public Vector getAndRemoveIncompleteContacts(int pullSize) {
        Vector ret;
        // Collecting and removing share one lock, so two callers never receive the same contact.
        synchronized (incompleteContacts) {
            ret = getIncompleteContacts(pullSize);
            for (int i = ret.size() - 1; i >= 0; i--) {
                // the table is keyed by contact id
                incompleteContacts.remove(((Contact) ret.elementAt(i)).getID());
            }
        }
        return ret;
    }
    
    public void pullIncompleteContactsNow() {
        SocialJobPullContacts pullContactsJob = new SocialJobPullContacts(this);
        if (pullContactsJob.readyForProcessing()) {
            try {
                // Runs on the calling thread, not the worker queue; any exception triggers the
                // job's tooManyTrials fallback.
                pullContactsJob.doProcess(worker, httpRequestor);
            } catch (Exception e) {
                CoreLog.v("[FacebookController] Pulling of contacts failed. Fallback.");
                pullContactsJob.tooManyTrials(worker);
            }
        }
    }
    
    /** @param {Contact} nowContact */
    public void addFailedPullContact(Contact nowContact) {
        synchronized (failedContacts) {
            // The latest failed contact with a given id replaces an earlier one.
            failedContacts.put(nowContact.getID(), nowContact);
        }
    }
    
    /**
     * @param {byte} loginType
     * @return {String}
     */
    public String getLoginId(byte loginType) {
        String id;
        // Worked example: type 2 gives the Facebook user id, while 1 or any other value gives the
        // push plugin user name.
        switch (loginType) {
            case 2:
                id = loginFB.getID();
                break;
            case 1:
            default:
                id = ppc.getUserName();
                break;
        }
        return id;
    }

    /** @override */
    public ISocialStatus getStatus() {
        return status;
    }

    /** @override */
    public void addStatusListener(ISocialStateListener toAdd) {
        synchronized (stateListeners) {
            // Duplicates are ignored, so a listener is called at most once per change.
            if (!stateListeners.contains(toAdd)) {
                stateListeners.addElement(toAdd);
            }
        }
    }

    /** @override */
    public void removeStatusListener(ISocialStateListener toRemove) {
        synchronized (stateListeners) {
            if (stateListeners.contains(toRemove)) {
                stateListeners.removeElement(toRemove);
            }
        }
    }
    
    private void notifyStatusListeners() {
        synchronized (stateListeners) {
            // Callbacks run while the list is locked, so add or remove calls from other threads
            // wait until every listener has been told.
            for (int i = 0; i < stateListeners.size(); i++) {
                ((ISocialStateListener) stateListeners.get(i)).socialStateChanged(status);
            }
        }
    }

    /** @override */
    public void requestMoreComments(IPushEvent event) {
        if (event != null) {
            // Queued in front so more comments load before background jobs.
            worker.addJob(new SocialJobPullComments(this, event), true);
        }
    }

    /** @override */
    public void setLastLoginTypeManually(byte lastLogin) {
        updateAndStoreLastLoginType(lastLogin);
    }
    
    /** @override */
    public String getMyProfileURL() {
        // Worked example: with last login 2 and Facebook id 42 the result is base +
        // "?uid=42&uidt=" + id type + "&1_uid=..&2_uid=42&clat=..&clng=..". With any other last
        // login, the uid stays empty.
        StringBuffer ret = new StringBuffer(StringProvider.instance().getURL((byte) 45));
        ret.append('?').append("uid").append('=');
        byte lastLoginType = getStatus().getLastLogin();
        Login valtevoLogin;
        // For type 1, getValtevoLogin refreshes the user id before it is read.
        if (lastLoginType == 1) {
            // getValtevoLogin refreshes the user id from the push plugin user name before it is
            // read.
            valtevoLogin = getValtevoLogin();
        } else if (lastLoginType == 2) {
            valtevoLogin = loginFB;
        } else {
            valtevoLogin = null;
        }
        if (valtevoLogin != null) {
            ret.append(valtevoLogin.getID());
            ret.append('&');
            ret.append("uidt");
            ret.append('=');
            ret.append(valtevoLogin.getIdType());
        }
        appendLocalLoginsAndPosition(ret);
        return ret.toString();
    }
    
    private void appendLocalLoginsAndPosition(StringBuffer ret) {
        ret.append('&');
        // Appends "&1_uid=" and "&2_uid=" with each login's id, then the device position. The
        // Valtevo id is read as it stands, without the refresh done by getValtevoLogin.
        ret.append(1);
        ret.append('_');
        ret.append("uid");
        ret.append('=');
        ret.append(loginValtevo == null? "" : loginValtevo.getID());
        ret.append('&');
        ret.append(2);
        ret.append('_');
        ret.append("uid");
        ret.append('=');
        ret.append(loginFB == null? "" : loginFB.getID());
        
        // Uses the static PushPluginController instance rather than the ppc field.
        Coord latestPosition = PushPluginController.instance().getLatestPosition();
        if (latestPosition == null) {
            //fall back to a default position
            latestPosition = new Coord();
        }
        ret.append("&clat=");
        // Numbers are delocalized so the decimal separator does not depend on the device locale.
        ret.append(Utilities.getDelocalizedNumberString(latestPosition.getLat()));
        ret.append("&clng=");
        ret.append(Utilities.getDelocalizedNumberString(latestPosition.getLon()));
    }
    
    /** @override */
    public String getProfilePageURL(IEventComment iEventcomment) {
        // Uses the comment's sender id and its login id type in place of the local user's, then
        // adds the same local logins and position.
        StringBuffer ret = new StringBuffer(StringProvider.instance().getURL((byte) 45));
        EventComment comment = (EventComment) iEventcomment;
        
        ret.append('?').append("uid").append('=');
        ret.append(comment.getFromID());
        
        ret.append('&');
        ret.append("uidt");
        ret.append('=');
        ret.append(comment.getLoginIdType());
        
        appendLocalLoginsAndPosition(ret);
        
        return ret.toString();
    }
    
    /** @override */
    public String getWallPageURL(IPushEvent event) {
        String s;
        // Returns null for a null event, for like state 0, or when the event has neither likes nor
        // comments.
        if (event == null || event.getSocialInfo().getLikeState() == 0 ||
           (event.getSocialInfo().getLikeCountOverall() <= 0 && event.getSocialInfo().getComments().length <= 0)) {
            s = null;
        } else {
            StringBuffer ret = new StringBuffer(StringProvider.instance().getURL((byte) 45));
            ret.append("?eventid=");
            try {
                ret.append(FacebookConstants.encodeEventId(event.getID()));
            } catch (IOException e) {
                CoreLog.e("[SocialController] IOException when encoding event id: " + e);
                // Returns null rather than a URL without an event id.
                return null; //abort
            }
            // lat and lng come from the latest device position, the same one appended again as
            // clat and clng; when it is missing, only clat and clng from a default Coord appear.
            Coord eventPos = PushPluginController.instance().getLatestPosition();
            if (eventPos != null) {
                ret.append("&lat=");
                ret.append(Utilities.getDelocalizedNumberString(eventPos.getLat()));
                ret.append("&lng=");
                ret.append(Utilities.getDelocalizedNumberString(eventPos.getLon()));
            }
            appendLocalLoginsAndPosition(ret);
            s = ret.toString();
        }
        return s;
    }
    
    /** @override */
    public void handleDashboardField(short id, Field field) {
        if (CoreLog.canLogE()) {CoreLog.e("[SocialController] Dashboard update! " + id + ", " + field);}
        // Only an IntField for id 12 is handled; anything else is logged and ignored.
        if (id != 12) {
            CoreLog.e("[SocialController] Got an unexpected update of dashboard field with id " + id + ": " + field);
        } else if (!(field instanceof IntField)) {
            CoreLog.e("[SocialController] Goat a dashboard update for (my) id" + id + " with wrong format: " + field);
        } else {
            int nuTransactionID = ((IntField) field).getValue();
            // A repeated id queues nothing; two updates that both carry 5 queue one job.
            if (nuTransactionID == lastCheckinTransactionId) {
                if (CoreLog.canLogV()) {CoreLog.v("[SocialController] Got an dashboard update but nothing changed. Aborted.");}
            } else {
                // Set before the job is queued, so results carrying an older id are already
                // refused by updateCheckinAttendances.
                lastCheckinTransactionId = nuTransactionID;
                worker.addJob(new CheckinAttendUpdateJob(this, nuTransactionID), false);
            }
        }
    }
    
    /**
     * executes the request to update a transaction aka "checkins and attendances", 
     * regardless if the pushserver gets another update
     */
    public void forceUpdateMyCheckinsAttends() {
        // Uses the stored id even if it is unchanged, for example -1 before any dashboard update
        // or -2 after a discard.
        worker.addJob(new CheckinAttendUpdateJob(this, lastCheckinTransactionId), false);
    }
    
    /** @param {CheckinAttendInfo} update */
    public void updateCheckinAttendancesAsynch(CheckinAttendInfo update) {
        // Hands the update to the core CPU thread so events and channels change on that thread.
        ppc.getTraXClient().getSingleCPUThread().execute(new UpdateAgent(update));
    }

    private class UpdateAgent implements Runnable {
        private final CheckinAttendInfo update;

        /** @param {CheckinAttendInfo} update */
        public UpdateAgent(CheckinAttendInfo update) {
            this.update = update;
        }

        /** @override */
        public void run() {
            updateCheckinAttendances(update);
        }
    }

    /**
     * applies a checkin and attendance update to the known events
     * @param {CheckinAttendInfo} update
     */
    private void updateCheckinAttendances(CheckinAttendInfo update) {
        // The id check runs before the lock is taken, and an update whose id equals the current
        // one is applied again.
        if (update != null && update.getTransactionId() >= lastCheckinTransactionId) {
            synchronized (checkinAttendLock) {
                // checkins ------------------------------------------------------------------------
                tmpAddedCollector.clear();
                tmpRemovedCollector.clear();
                update.getCheckinsDelta(latestCheckinAttendInfo, tmpRemovedCollector, tmpAddedCollector);

                AContentController cc = ppc.getContentController();
                //first handle added checkins
                tmpVector.removeAllElements();
                cc.getResultsWithIds(tmpAddedCollector, tmpVector);
                // Added checkins are applied before removed ones, and attendances after checkins;
                // each result list is built from tmpVector after clearing it.
                executeCheckinChanges(cc, tmpVector, true);
                //and now removed checkins
                tmpVector.removeAllElements();
                cc.getResultsWithIds(tmpRemovedCollector, tmpVector);
                executeCheckinChanges(cc, tmpVector, false);

                // attendances ---------------------------------------------------------------------
                tmpAddedCollector.clear();
                tmpRemovedCollector.clear();
                update.getAttendancesDelta(latestCheckinAttendInfo, tmpRemovedCollector, tmpAddedCollector);

                //first handle added attendances
                tmpVector.removeAllElements();
                cc.getResultsWithIds(tmpAddedCollector, tmpVector);
                // Attend states of added events are read from the new update; removed ones are
                // reset to 0 below.
                executeAttendanceChanges(cc, tmpVector, update);
                //then handle removed attendances
                tmpVector.removeAllElements();
                cc.getResultsWithIds(tmpRemovedCollector, tmpVector);
                unsetAttendances(cc, tmpVector);

                // Status and listeners see the new info before it replaces
                // latestCheckinAttendInfo, all while the lock is held.
                status.setLatestCheckinAttendInfo(update);
                notifyStatusListeners();

                // The next update's delta is computed against this info.
                latestCheckinAttendInfo = update;
            }
        } else {
            if (CoreLog.canLogV()) {CoreLog.v("[SocialController] checkin update ignored, wrong transactionID: " + (update == null ? "null" : "" + update.getTransactionId()) + " instead of " + lastCheckinTransactionId);}
        }
    }

    /**
     * @param {AContentController} cc
     * @param {Vector} toProcess
     */
    private static void unsetAttendances(AContentController cc, Vector toProcess) {
        // Resets attendance to state 0 and notifies each owner channel with change type 2; results
        // that are not PushEvents are logged and skipped.
        int l = toProcess.size();
        for (int i = 0; i < l; i++) {
            Object nowObject = toProcess.get(i);
            if (!(nowObject instanceof PushEvent)) {
                CoreLog.e("[SocialController] Got an unexpected result when looking to remove attendances: " + nowObject);
            } else {
                PushEvent nowPushEvent = (PushEvent) nowObject;
                ((SocialEventInfo) nowPushEvent.getSocialInfo()).setAttendanceState((byte) 0);
                CoreChannel nowOwnerChannel = cc.getChannelToIDobject(nowPushEvent.getSubscriptionIDobject());
                if (nowOwnerChannel != null) {nowOwnerChannel.notifyListeners_changed(nowPushEvent, (byte) 2);}
            }
        }
    }

    /**
     * @param {AContentController} cc
     * @param {Vector} toProcess
     * @param {CheckinAttendInfo} update
     */
    private static void executeAttendanceChanges(AContentController cc, Vector toProcess, CheckinAttendInfo update) {
        int l = toProcess.size();
        for (int i = 0; i < l; i++) {
            Object nowObject = toProcess.get(i);
            if (!(nowObject instanceof PushEvent)) {
                CoreLog.e("[SocialController] Got an unexpected result when looking for attendance events: " + nowObject);
            } else {
                PushEvent nowPushEvent = (PushEvent) nowObject;
                ((SocialEventInfo) nowPushEvent.getSocialInfo()).setAttendanceState(update.getAttendState(nowPushEvent.getID()));
                CoreChannel nowOwnerChannel = cc.getChannelToIDobject(nowPushEvent.getSubscriptionIDobject());
                if (nowOwnerChannel != null) {nowOwnerChannel.notifyListeners_changed(nowPushEvent, (byte) 2);}
            }
        }
    }

    /**
     * @param {AContentController} cc
     * @param {Vector} toProcess
     * @param {boolean} nowCheckedIn
     */
    private static void executeCheckinChanges(AContentController cc, Vector toProcess, boolean nowCheckedIn) {
        // Checked in maps to state 1 and removed to state 2; channels get change type 1, whereas
        // attendance changes use 2.
        byte nuCheckinState = nowCheckedIn? (byte) 1 : (byte) 2;
        // The log prefix is built only when verbose logging is on and is read only under the same
        // check, so null is never logged.
        String checkinString = null;
        if (CoreLog.canLogV()) {
            if (nowCheckedIn) {
                checkinString = "[SocialController] Got a checkin for: ";
            } else {
                checkinString = "[SocialController] Removed a checkin for: ";
            }
        }
        int l = toProcess.size();
        for (int i = 0; i < l; i++) {
            Object nowObject = toProcess.get(i);
            if (!(nowObject instanceof PushEvent)) {
                CoreLog.e("[SocialController] Got an unexpected result when looking for checkin events: " + nowObject);
            } else {
                PushEvent nowPushEvent = (PushEvent) nowObject;
                if (CoreLog.canLogV()) {CoreLog.v(checkinString + nowPushEvent.getHeadline());}
                ((SocialEventInfo) nowPushEvent.getSocialInfo()).setCheckinState(nuCheckinState);
                CoreChannel nowOwnerChannel = cc.getChannelToIDobject(nowPushEvent.getSubscriptionIDobject());
                if (nowOwnerChannel != null) {nowOwnerChannel.notifyListeners_changed(nowPushEvent, (byte) 1);}
            }
        }
    }

    /**
     * Scratch collections shared by updateCheckinAttendances and CheckinAgent; they are only used
     * while checkinAttendLock is held.
     */
    private Hashtable tmpAddedCollector = new Hashtable();
    private Hashtable tmpRemovedCollector = new Hashtable();
    private Vector tmpVector = new Vector();

    /** @param {SocialJob} job */
    public void addJob(SocialJob job) {
        // Same as scheduleMe: queued at the back.
        worker.addJob(job, false);
    }
    
    /**
     * Local part of attend: records the attendance with the current time, sets the event's state
     * and notifies its channel, all under checkinAttendLock, so it is ordered against incoming
     * updates.
     */
    private class Attender implements Runnable {
        private final IPushEvent event;
        private final byte attendType;

        /** 
         * @param {IPushEvent} event
         * @param {byte} attendType
         */
        public Attender(IPushEvent event, byte attendType) {
            this.event = event;
            this.attendType = attendType;
        }

        /** @override */
        public void run() {
            synchronized (checkinAttendLock) {
                latestCheckinAttendInfo.addAttendance(event.getID(), new CheckinAttendInfo.Attendance(System.currentTimeMillis(), attendType));

                ((SocialEventInfo) event.getSocialInfo()).setAttendanceState(attendType);
                CoreChannel owner = ppc.getContentController().getChannelToIDobject(((PushEvent) event).getSubscriptionIDobject());
                if (owner != null) {owner.notifyListeners_changed((PushEvent) event, (byte) 2);}
            }
        }
    }

    /**
     * Local part of checkin. Only one checkin is kept: previously checked-in events are set to
     * state 2 and cleared before the new event is recorded and set to 1.
     */
    private class CheckinAgent implements Runnable {
        private final IPushEvent event;
        private final String optionalMessage;

        /**
         * @param {IPushEvent} event
         * @param {String} optionalMessage
         */
        public CheckinAgent(IPushEvent event, String optionalMessage) {
            this.event = event;
            this.optionalMessage = optionalMessage;
        }

        /** @override */
        public void run() {
            synchronized (checkinAttendLock) {
                Hashtable checkinIDs = latestCheckinAttendInfo.getCheckinIDs();
                tmpVector.removeAllElements();
                AContentController cc = ppc.getContentController();
                cc.getResultsWithIds(checkinIDs, tmpVector);
                SocialController.executeCheckinChanges(cc, tmpVector, false);
                latestCheckinAttendInfo.clearCheckins();

                latestCheckinAttendInfo.addCheckinEventID(event.getID());
                
                ((SocialEventInfo) event.getSocialInfo()).setCheckinState((byte) 1);
                CoreChannel owner = cc.getChannelToIDobject(((PushEvent) event).getSubscriptionIDobject());
                if (owner != null) {owner.notifyListeners_changed((PushEvent) event, (byte) 1);}
                
                // The place name is taken from the event headline, and the time is the device's
                // current time.
                latestCheckinAttendInfo.setUserCheckinPlaceName(event.getHeadline());
                latestCheckinAttendInfo.setCheckinTimeStamp(System.currentTimeMillis());
                latestCheckinAttendInfo.setCheckinComment(optionalMessage);
                
                // Listeners get the same info object that later updates are diffed against.
                status.setLatestCheckinAttendInfo(latestCheckinAttendInfo);
                notifyStatusListeners();
            }
        }
    }
    
    /** @override */
    public void handleNewEvent(IPushEvent newEvent, IService inService) {
        // Newly arriving events get any known checkin or attendance state before they are shown.
        updateEventCheckinsAttendances(newEvent);
    }
    
    /**
     * @param {IPushEvent} newEvent
     */
    private void updateEventCheckinsAttendances(IPushEvent newEvent) {
        // Needed because events loaded after an update were not in the content controller when
        // that update was applied.
        if (latestCheckinAttendInfo.eventHasCheckIn(newEvent.getID())) {
            ((SocialEventInfo) newEvent.getSocialInfo()).setCheckinState((byte) 1);
        }
        if (latestCheckinAttendInfo.eventHasAttendancy(newEvent.getID())) {
            ((SocialEventInfo) newEvent.getSocialInfo()).setAttendanceState(latestCheckinAttendInfo.getAttendState(newEvent.getID()));
        }
    }
    
    /** @override */
    public void handleEventRemoved(IPushEvent removed, IService inService) {
    }
    
    /** @override */
    public void handleEventChanged(IPushEvent changedEvent, IService inService, byte changeType) {
    }
    
    /** @override */
    public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
        // Only new events are processed, and removed ones are ignored; newEvents must not be null.
        for (int i = newEvents.length - 1; i >= 0; i--) {
            updateEventCheckinsAttendances(newEvents[i]);
        }
    }

    /** @override */
    public String fetchFacebookAppId() {
        String fetchedAppId;
        // When an app id is known it is returned without taking the lock.
        if (status.hasFetchedAppId()) {
            fetchedAppId = status.getFetchedAppId();
        } else {
            int trials = 0;
            synchronized (fetchAppIdLock) {
                // Up to 5 rounds: queue the fetch in front if it is not already queued, then wait
                // up to 4000 ms. With no answer this waits about 20 s and returns the brand
                // default id; an interrupt just ends the round early.
                while (!status.hasFetchedAppId() && trials < 5) {
                    if (!appIdFetchJob.isScheduled()) {
                        preFetchAppId(true);
                    }
                    trials++;
                    try {
                        fetchAppIdLock.waitS(4000L);
                    } catch (InterruptedException e) {}
                }
                if (status.hasFetchedAppId()) {
                    fetchedAppId = status.getFetchedAppId();
                } else {
                    fetchedAppId = DefaultOptions.BRAND_FB_APP_ID;
                }
            }
        }
        return fetchedAppId;
    }

    /**
     * called by AppIdFetchJob when the facebook application id was pulled
     * @param {String} nuFetchedAppId
     */
    public void appIdFetched(String nuFetchedAppId) {
        // The status is set before signalling, so a waiter rechecking hasFetchedAppId sees the new
        // id.
        status.setFetchedAppId(nuFetchedAppId);
        synchronized (fetchAppIdLock) {
            fetchAppIdLock.notifyAllS();
        }
        notifyStatusListeners();
    }

    /** @override */
    public String getLoginPermissions(boolean offlineAccess) {
        // Must match the scopes built into getFacebookLoginURL; the lists differ only by
        // offline_access.
        return offlineAccess?
            "publish_stream,publish_checkins,user_checkins,friends_checkins,rsvp_event,create_event,user_events,offline_access"
            :
            "publish_stream,publish_checkins,user_checkins,friends_checkins,rsvp_event,create_event,user_events";
    }

    public void scheduleAppIdPulling() {
        // Queued in front, and only when the shared fetch job is not already scheduled, so
        // repeated calls do not pile up fetches.
        if (!appIdFetchJob.isScheduled()) {preFetchAppId(true);}
    }
}
