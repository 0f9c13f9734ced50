/*
 * Keeps one process-wide receiver for screen on/off broadcasts and registers it at most once, on
 * the application context. Each broadcast updates a static on/off flag, then ValtevoService, then
 * every registered listener, in that order. The listener list is guarded by its own monitor, so
 * listeners can be added or removed from any thread.
 */
package com.valtevo.me.client_modules.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;

import java.util.ArrayList;

/**
 * Single receiver for screen on/off broadcasts. It forwards them to ValtevoService and then to the
 * registered listeners.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

   private static ScreenOnOffReceiver theInstance = null;
   /**
    * Static so isScreenOn works without an instance; it reads true until the first broadcast
    * arrives.
    */
   private static boolean screenOn = true; // < We're presumable on, right now.
   private boolean registered = false;
   private ArrayList<ScreenOnOffListener> listeners = new ArrayList<ScreenOnOffListener>();

   private ScreenOnOffReceiver() {
      Log.d(AndroidSettings.LOG_TAG, "[ScreenOnOffReceiver] <init>!");
   }

   /**
    * The registered flag makes repeated calls from ValtevoService.startService and onStart
    * harmless. Registering on the application context keeps the receiver alive beyond the calling
    * activity or service.
    */
   public void registerIfNecessary(Context context) {
      if (!registered) {
         IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
         filter.addAction(Intent.ACTION_SCREEN_OFF);
         // The private constructor means only instance() creates objects, so this is the same
         // object as this.
         BroadcastReceiver receiver = ScreenOnOffReceiver.instance();
         context.getApplicationContext().registerReceiver(receiver, filter);
         registered = true;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
         Log.d(AndroidSettings.LOG_TAG, "Screen OFF");
         screenOn = false;
         ValtevoService.updateScreenState(false);
         updateListeners(context, false);
      } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
         Log.d(AndroidSettings.LOG_TAG, "Screen ON");
         screenOn = true;
         ValtevoService.updateScreenState(true);
         updateListeners(context, true);
      }
   }

   public static boolean isScreenOn() {
      return screenOn;
   }

   /**
    * Walks from the last index down. A listener that removes itself during its callback re-enters
    * the same monitor and does not shift the listeners still to be visited.
    */
   private void updateListeners(Context context, boolean on) {
      synchronized (listeners) {
         for (int i = listeners.size() - 1; i >= 0; i -= 1) {
            listeners.get(i).screenStateChanged(context, on);
         }
      }
   }

   /**
    * Lazily creates the single instance; the class-level lock stops two threads from creating two
    * receivers.
    */
   public synchronized static ScreenOnOffReceiver instance() {
      if (theInstance == null) {
         theInstance = new ScreenOnOffReceiver();
      }
      return theInstance;
   }

   public void addScreenOnOffListener(ScreenOnOffListener nuListener) {
      synchronized (listeners) {
         listeners.add(nuListener);
      }
   }

   public void removeScreenOnOffListener(ScreenOnOffListener toRemove) {
      synchronized (listeners) {
         listeners.remove(toRemove);
      }
   }
}
