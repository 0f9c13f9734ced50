/*
 * Shows a status-bar notification for incoming push events and updates it when the plugin status
 * changes or the user taps it. A single instance is built by init and read through instance(). The
 * constructor registers broadcast receivers and prepares one Notification object that every later
 * event edits and re-posts. New, changed and bulk events are posted to a main-looper Handler,
 * where RingNotifier applies the alert allowance, vibrates, plays sound and posts the
 * notification. The static latest event and service IDs it records decide where a tap leads and
 * which removal clears the notification; shutDown unregisters the receivers and clears everything.
 */
package com.valtevo.me.client_modules.android.gui_client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.TextContentSnippet;

public class Notificator extends BroadcastReceiver implements IPluginStatusListener, IEventListener, MediaPlayer.OnErrorListener {
    
    /**
     * Set by init and cleared by hideAllNotifications, so instance() returns null before init and
     * again after a shutdown.
     */
    private static Notificator instance;
    
    /**
     * notificationState values: nothing shown, the still-running notice shown, or an event
     * notification shown.
     */
    private static final byte NOTIFICATION_STATE_NOT_SHOWN = 0;
    private static final byte NOTIFICATION_STATE_STILL_RUNNING = 1;
    private static final byte NOTIFICATION_STATE_EVENT = 2;
    
    /**
     * Android reads a vibrate array as alternating off/on durations in milliseconds: no delay, 50
     * ms on, 100 ms off, 50 ms on, which gives two short pulses.
     */
    private static final long[] vibrationPattern = {0, 50, 100, 50};
    /**
     * Put back after each event is posted, so the shared Notification carries no vibration until
     * the next qualifying event sets the pattern again.
     */
    private static final long[] vibrationOffPattern = {0, 0, 0};
    
    /**
     * Static, so the tap receiver and handleEventRemoved see what RingNotifier last recorded; the
     * empty ID and -1 mean no event yet, and a tap then opens the overview screen.
     */
    private static String latestEventID = "";
    private static long latestServiceID = -1;
    
    private MediaPlayer mediaPlayer;
    private byte notificationState = NOTIFICATION_STATE_NOT_SHOWN;
    /**
     * Set first in shutDown; RingNotifier checks it before notify, so a runnable already in the
     * Handler queue cannot post after shutdown.
     */
    private boolean shuttingDown = false;
    
    private Handler handler;
    private Context context;
    
    private NotificationManager notificationManager;
    private Notification notification;
    
    /**
     * Number of incoming-call starts not yet matched by a stop; stopIncomingCallNotification
     * clamps it at zero.
     */
    private int calls = 0;
    
    /**
     * Event and still-running notifications share this ID, so posting one replaces the other, and
     * a single cancel removes either.
     */
    private int NOTIFICATION_ID = 125;
    private int CALL_NOTIFICATION_ID = 555;
    
    /**
     * Replaced in the constructor by the app package name plus ".NOTIFICATION_CLICK"; the receiver
     * filter and the tap PendingIntent must both use that same string.
     */
    public static String BROADCAST_NAME = "com.valtevo.me.client_modules_x.NOTIFICATION_CLICK";
    private boolean screenIsOn = true;
    
    private NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();
    
    private Notificator(Context context) {
        this.context = context;
        
        handler = new Handler(context.getMainLooper());
        // Has to run before registerReceiver, otherwise the filter would be built on the default
        // name and would not match the broadcast RingNotifier sends.
        BROADCAST_NAME = context.getApplicationContext().getPackageName() + ".NOTIFICATION_CLICK";
        
        // shutDown unregisters this receiver under the same flag, so the two checks have to agree.
        if (PluginOptions.ALLOW_NOTIFICATIONS) {
            context.registerReceiver(notificationBroadcastReceiver, new IntentFilter(BROADCAST_NAME));
        }
        
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        
        // Registers this object for screen on/off broadcasts; shutDown unregisters it.
        context.registerReceiver(this, filter);
        // Base notification that later events change in place rather than rebuild.
        this.notification = new Notification(ResourceTranslator.getDrawableId("aq_icon_con"), StringProvider.instance().getString((short) 93), System.currentTimeMillis());
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The LED blinks 500 ms on and 3000 ms off in opaque orange (ARGB 0xFFFF6600).
        this.notification.ledOnMS  = 500;
        this.notification.ledOffMS = 3000;
        this.notification.ledARGB  = 0xFFFF6600;
        RemoteViews rv = null;
        
        try {
            // The package name comes from the generated R class loaded by reflection, so the
            // layout ID is resolved in the same package that holds R.
            rv = new RemoteViews(Class.forName(getPathToR()).getPackage().getName(), ResourceTranslator.getLayoutId("aq_notification"));
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
        rv.setTextViewText(ResourceTranslator.getWidgetId("notification_headline"), StringProvider.instance().getString((short) 21));
        rv.setTextViewText(ResourceTranslator.getWidgetId("notification_description"), "");
        
        this.notification.contentView = rv;
        
        // Until the first event arrives, a tap opens the overview screen; RingNotifier then swaps
        // in the broadcast PendingIntent.
        Intent restartIntent = new Intent(context, OverviewScreen.class);
        PendingIntent restartPI = PendingIntent.getActivity(context, 0, restartIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        notification.contentIntent = restartPI;
    }
    
    /**
     * MediaPlayer.create returns null on failure, so it is tried up to 10 times; if every attempt
     * fails, mediaPlayer stays null and the next qualifying event tries again.
     */
    private void initMediaPlayer() {
        MediaPlayer nuMp = null;
        
        int limit = 10;
        for(int i = 0; i < limit && nuMp == null; i++) {
            nuMp = MediaPlayer.create(context, ResourceTranslator.getRawId("aq_notification_sound"));
        }
        
        if(nuMp == null) {
            Logger.log("[Notificator] Creation of mediaplayer failed. aborted.", "ve");
            return;
        }
        
        try {
            nuMp.setLooping(false);
            // Lets onError release a broken player and clear the field, so a later event builds a
            // fresh one.
            nuMp.setOnErrorListener(this);
        }
        catch (Exception e){
            try {
                nuMp.release();
            }
            catch (Exception e2) {
                
            }
            
            return;
        }
        
        mediaPlayer = nuMp;
        
    }
    
    /**
     * Shows the still running notification when sleep mode with active standby services is entered,
     * and hides notifications that no longer apply to the new status.
     */
    public void receiveStatusUpdate(IPluginStatus newStatus) {
        
        // The still-running notice is only started from the not-shown state while the screen flag
        // is set, so an event notification on screen is never replaced here.
        if(this.notificationState == NOTIFICATION_STATE_NOT_SHOWN && this.screenIsOn) {
            if(newStatus.isInSleepMode()) {
                if(newStatus.getActiveStandbyServices() > 0) {
                    this.showStillRunningNotification(newStatus.getActiveStandbyServices());
                }
            }
        } else if (this.notificationState == NOTIFICATION_STATE_STILL_RUNNING) {
            // Leaving sleep mode removes the still-running notice and allows it to be shown again
            // later.
            if(!newStatus.isInSleepMode()) {
                this.notificationManager.cancel(this.NOTIFICATION_ID);
                this.notificationState = NOTIFICATION_STATE_NOT_SHOWN;
            }
        }
        
        // The event notification is cancelled only when the plugin is both sleeping and
        // hibernating and the service behind the last event is not active; notificationState is
        // left at EVENT.
        if(notificationState == NOTIFICATION_STATE_EVENT && newStatus.isInSleepMode() && newStatus.isHibernating() && !this.notifiedServiceIsActive()) {
            this.notificationManager.cancel(NOTIFICATION_ID);
        }
        
    }
    
    /**
     * Follows getBundle links up to the outermost service for latestServiceID and tests that one.
     * State 1, or any state of 3 and above, returns true; for example, state 2 returns false.
     */
    private boolean notifiedServiceIsActive() {
        
        IService s = PushPluginController.instance().getServiceToId(latestServiceID);
        
        while(s.getBundle() != null) {
            s = s.getBundle();
        }
        
        return (s.getServiceState() >= 3 || s.getServiceState() == 1);
    }
    
    private void showStillRunningNotification(int activeServices) {
    }
    
    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
        // A changed event goes through the same allowance checks as a new one, so it can ring
        // again.
        handleNewEvent(changedEvent, inChildService);
    }
    
    public void handleEventRemoved(IPushEvent removed, IService inChildService) {
        // Only the removal of the event currently on display matters; in sleep mode it falls back
        // to the still-running notice, otherwise the notification is cancelled.
        if (this.notificationState == NOTIFICATION_STATE_EVENT && removed.getID().equals(latestEventID)) {
            IPluginStatus status = PushPluginController.instance().getCurrentStatus();
            if(status.isInSleepMode()) {
                this.showStillRunningNotification(status.getActiveStandbyServices());
            } else {
                this.notificationManager.cancel(NOTIFICATION_ID);
            }
        }
    }
    
    public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
        // All notification and MediaPlayer work runs on the main looper, one event at a time in
        // arrival order.
        handler.post(new RingNotifier(newEvent, inChildService));
    }
    
    /**
     * Decides from the event's alert allowance how strongly to alert, then fills in and posts the
     * shared Notification.
     */
    private class RingNotifier implements Runnable {
        
        private final IPushEvent newEvent;
        private final IService inChildService;
        
        public RingNotifier(IPushEvent newEvent, IService inChildService) {
            this.newEvent = newEvent;
            this.inChildService = inChildService;
        }
        
        public void run() {
            
            byte allowance = PushPluginController.instance().getMaximumAlertAllowance(newEvent);
            // An allowance of 0 or 1 ends here, before the latest IDs are updated, so taps and
            // removals still refer to the previous event.
            if (allowance == 0 || allowance == 1) {
                return;
            }
            
            // Recorded before posting so the tap receiver and the removal checks refer to this
            // event.
            latestServiceID = newEvent.getSubscriptionId();
            latestEventID = newEvent.getID();
            
            String nuTickerText = PushPluginController.instance().getNotificationString(newEvent, inChildService);
            int nuFlags = Notification.FLAG_AUTO_CANCEL;
            
            byte notificationNow = 0;
            boolean playSound = false;
            
            // Example: allowance 3 sets playSound and also passes the >= 2 check below, so it
            // vibrates and rings; allowance 2 only vibrates.
            if(allowance >= 3) {
                playSound = true;
                notificationNow = 3;
            }
            
            if(allowance >= 2) {
                notification.vibrate = vibrationPattern;
                notificationNow = (byte)Math.max(notificationNow, 2);
            }
            
            if(allowance >= 2) {
                
                // The player is created lazily on the first event that passes the allowance.
                if(mediaPlayer == null) {
                    initMediaPlayer();
                }
                
                // Skipped while the earlier sound is still playing, so sounds do not overlap or
                // restart.
                if(playSound && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    try {
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        mediaPlayer.stop();
                        try {
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (Exception e2) {
                        }
                    }
                }
                
                notification.tickerText = nuTickerText;
                
                try {
                    // Each event gets a fresh layout whose headline is the reception time in
                    // parentheses followed by the event headline.
                    RemoteViews cv = new RemoteViews(Class.forName(getPathToR()).getPackage().getName(), ResourceTranslator.getLayoutId("aq_notification"));
                    cv.setTextViewText(ResourceTranslator.getWidgetId("notification_headline"), "(" + Utilities.dateToTime(newEvent.getReceptionDate()) + ") " + newEvent.getHeadline());
                    
                    AContentSnippet snippet = newEvent.getContentSnippet();
                    if(snippet != null) {
                        int snippetType = snippet.getContentSnippetType();
                        
                        // Snippet types 0 and 1 are read as TextContentSnippet text; any other
                        // type gets an empty description.
                        if(snippetType == 0 || snippetType == 1) {
                            cv.setTextViewText(ResourceTranslator.getWidgetId("notification_description"), ((TextContentSnippet)snippet).getText());
                        } else {
                            cv.setTextViewText(ResourceTranslator.getWidgetId("notification_description"), "");
                        }
                    }
                    notification.contentView = cv;
                } catch (ClassNotFoundException e) {
                    Log.e("[Notificator]", "ClassNotFoundException when trying to create new RemoteViews!");
                }
                
                
                notification.flags = nuFlags;
                notification.icon = ResourceTranslator.getDrawableId("aq_icon_con_new");
                
                //open notificator screen onClick...
                Intent broadCast = new Intent(BROADCAST_NAME);
                // A tap sends a broadcast instead of opening an activity, so
                // NotificationBroadcastReceiver can choose the target screen when the tap happens.
                PendingIntent p = PendingIntent.getBroadcast(context.getApplicationContext(), 0, broadCast, 0);
                notification.contentIntent = p;
                
                // Notifications can be turned off globally; the object is still updated but not
                // posted, and the state only becomes EVENT once notify has run.
                if(PluginOptions.ALLOW_NOTIFICATIONS && !shuttingDown) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                    notificationState = NOTIFICATION_STATE_EVENT;
                }
                
                // Reset after posting so the next notify of the shared object, such as a
                // still-running notice, does not vibrate again.
                notification.sound = null;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.vibrate = vibrationOffPattern;
                
            }
            
        }
        
    }
    
    private String getPathToR() {
        // Name of the app's generated R class; Class.forName on it throws ClassNotFoundException
        // when no such class exists.
        return context.getApplicationContext().getPackageName() + ".R";
    }
    
    /**
     * Handles taps on an event notification by opening the right screen.
     */
    private class NotificationBroadcastReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Auto-cancel has already removed the notification by now, so the state goes back to
            // not shown.
            notificationState = NOTIFICATION_STATE_NOT_SHOWN;
            
            Intent startIntent;
            
            // Example: with latestServiceID -1 or an empty event ID the overview screen opens;
            // with service 42 and event "e1" the detail screen opens with those two extras.
            if(latestServiceID < 0 || latestEventID.length() < 1) {
                startIntent = new Intent(context, OverviewScreen.class);
            } else {
                startIntent = new Intent(context, DetailScreen.class);
                startIntent.putExtra("serviceId", latestServiceID);
                startIntent.putExtra("startEvent", latestEventID);
            }
            
            // The existing activities are closed and the target starts with NEW_TASK and
            // CLEAR_TOP, so it ends up alone on top; NEW_TASK is needed because a receiver context
            // has no activity task.
            ValtevoActivity.closeAllActivities();
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startIntent);
        }
    }
    
    /**
     * cancelAll also clears any other notification of this app; dropping the singleton makes the
     * next init build a new instance with fresh registrations.
     */
    public void hideAllNotifications() {
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(CALL_NOTIFICATION_ID);
        notificationManager.cancelAll();
        instance = null;
    }
    
    /**
     * Later calls return the existing instance and ignore their context, so the first caller's
     * context is the one kept.
     */
    public static Notificator init(Context context) {
        if(instance == null) {
            instance = new Notificator(context);
        }
        
        return instance;
    }
    
    public static Notificator instance() {
        return instance;
    }
    
    /**
     * Receives the screen on/off broadcasts registered in the constructor; it takes no action on
     * them, so screenIsOn keeps its initial true.
     */
    public void onReceive(Context context, Intent intent) {
    }
    
    
    public synchronized void shutDown() {
        // Set before anything else so queued RingNotifiers stop posting; the tap receiver is
        // unregistered under the same flag it was registered with.
        shuttingDown = true;
        context.unregisterReceiver(this);
        if(PluginOptions.ALLOW_NOTIFICATIONS) {
            context.unregisterReceiver(this.notificationBroadcastReceiver);
        }
        this.hideAllNotifications();
    }
    
    public synchronized void startIncomingCallNotification() {
        
        calls++;
        if(calls == 1) {
        }
        
    }
    
    /**
     * Example: two starts followed by one stop keep the call notification; the second stop cancels
     * it, and extra stops leave the count at 0.
     */
    public synchronized void stopIncomingCallNotification() {
        
        this.calls--;
        if(calls <= 0) {
            
            calls = 0;
            notificationManager.cancel(CALL_NOTIFICATION_ID);
            
        }
        
    }
    
    /**
     * Posts only the new event with the highest alert allowance; on a tie the earliest one wins.
     * Example: allowances [2, 3, 3] pick the second event, and all zeros keep the first.
     */
    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
        
        if(newEvents != null && newEvents.length > 0) {
            
            IPushEvent toNotify = newEvents[0];
            byte currentUrgency;
            int previousMaxUrgency = 0;
            
            IPluginController ppc = PushPluginController.instance();
            
            for (int i = 0; i < newEvents.length; i++) {
                currentUrgency = ppc.getMaximumAlertAllowance(newEvents[i]);
                
                if (currentUrgency > previousMaxUrgency) {
                    previousMaxUrgency = currentUrgency;
                    toNotify = newEvents[i];
                }
            }
            
            if(!shuttingDown) {
                this.handleNewEvent(toNotify, inChildService);
                
                // handleNewEvent only queues its work, so on the main thread this check still sees
                // the state from before the new event; removals can therefore cancel an older
                // event notification.
                if(notificationState == NOTIFICATION_STATE_EVENT) {
                    int length = removedEvents.length;
                    for(int i = length - 1; i >= 0; i--) {
                        this.handleEventRemoved(removedEvents[i], inChildService);
                    }
                }
            }
        }
    }
    
    /**
     * Stops and then releases the failed player, each step guarded separately; clearing the field
     * makes the next event create a new player. Returning true marks the error as handled, so
     * Android does not also call the completion listener.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        
        try {
            mp.stop();
        }
        catch (IllegalStateException e) {
            
        }
        try {
            mp.release();
            if(mp == mediaPlayer) {
                mediaPlayer = null;
            }
        }
        catch (Exception e) {
            
        }
        
        return true;
    }
}
