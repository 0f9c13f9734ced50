/*
 * Runs one Android service shared by several named clients. startService adds a client and either
 * reconfigures the running service or sends a start intent, while stopService removes a client and
 * shuts down once none remain. A flag-based lock serializes start and shutdown. startService
 * acquires it, and onStart releases it once the service is up; the stop paths release it in
 * shutDown or directly. configurationUpdated merges all clients' GPS demands and awake states into
 * the settings pushed to PushPluginController.
 */
package com.valtevo.me.client_modules.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.trax.client.android.AndroidStorageHandler;
import com.valtevo.trax.shared.io.logging.TraXLog;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Service shared by all registered clients. It is started with the first
 * client and stopped when the last client leaves.
 */
public class ValtevoService extends Service {

   private static final boolean DEBUG = false;
   /**
    * Set in onStart and cleared in shutDown; non-null means a started service is available for
    * reconfiguration or shutdown.
    */
   private static ValtevoService activeInstance = null;
   /**
    * Guarded by initShutDownLock's monitor. The lock is not reentrant: a thread that acquires it
    * again without freeing it waits forever.
    */
   private static boolean initOrShutDownActive = false;
   private static Object initShutDownLock = new Object();
   /**
    * Keyed by client name, so a second client with the same name is ignored by startService.
    */
   private static Hashtable<String, AServiceClient> activeClients = new Hashtable<String, AServiceClient>();
   /**
    * Remembers the last value sent to useGps, so only changes are forwarded.
    */
   private static boolean gpsRequested = false;
   private boolean shuttingDown = false;

   public static ValtevoService getActiveInstance() {
      return activeInstance;
   }

   /**
    * Shall be called whenever a client starts.
    * @param context
    */
   public static void startService(Context context, AServiceClient client) {
      ScreenOnOffReceiver.instance().registerIfNecessary(context);
      acquireInitShutdownLock(); // < Will be released in onStart().
      synchronized (activeClients) {
         // Duplicate client: the lock must be released here because no start will happen to
         // release it.
         if (activeClients.containsKey(client.getName())) {
            freeInitShutdownLock(); // < Acquired by startService.
            return; // < We're already running with this client!
         }
         activeClients.put(client.getName(), client);
      }

      // The service already runs, so only the merged settings change, and the lock is freed at
      // once.
      if (activeInstance != null) {
         configurationUpdated();
         freeInitShutdownLock();
      } else {
         // On the main thread the service is started from a separate thread.
         Looper mainLooper = Looper.getMainLooper();
         // On the main thread the start intent is sent from a new thread; on any other thread it
         // is sent directly.
         if (Thread.currentThread() == mainLooper.getThread()) {
            new Thread(new ServiceStarter(context, client
                  .getServiceClassToStart())).start();
         } else {
            new ServiceStarter(context, client.getServiceClassToStart()).run();
         }
      }
   }

   /**
    * Drops every client regardless of name. With a running service this resets the database
    * through shutDown. Otherwise the storage handler is initialized and reset here, and the lock
    * is freed directly.
    */
   public static void forceStopServiceAndReset(Context context) {
      acquireInitShutdownLock();
      synchronized (activeClients) {
         activeClients.clear();
      }
      ValtevoService activeService = getActiveInstance();
      if (activeService != null) {
         activeService.shutDown(true);
      } else {
         AndroidStorageHandler.init(context);
         AndroidStorageHandler.instance().reset();
         freeInitShutdownLock();
      }
   }

   /**
    * Shall be called when a client wants to shut down.
    * @param resetDataBase
    * @param clientName
    * @return true, if it was the last client, false otherwise.
    */
   public static boolean stopService(boolean resetDataBase, String clientName) {
      acquireInitShutdownLock();
      synchronized (activeClients) {
         if (activeClients.containsKey(clientName)) {
            activeClients.remove(clientName);
         }
         // Recomputed even when clients remain, so the leaving client's GPS and awake demands stop
         // counting.
         configurationUpdated();
         if (activeClients.size() > 0) {
            // Wait until the last client shuts down...
            freeInitShutdownLock();
            return false;
         }
      }
      ValtevoService activeService = getActiveInstance();
      if (activeService != null) {
         activeService.shutDown(resetDataBase);
      } else {
         freeInitShutdownLock();
      }

      return true;
   }

   /**
    * Every client is asked, because |= does not short-circuit; any client reporting a change
    * triggers one recompute.
    */
   public static void updateScreenState(boolean nowOn) {
      boolean changes = false;
      synchronized (activeClients) {
         Enumeration<AServiceClient> elements = activeClients.elements();
         while (elements.hasMoreElements()) {
            changes |= elements.nextElement().updateScreenState(nowOn);
         }
      }
      if (changes) {
         configurationUpdated();
      }
   }

   public static void configurationUpdated() {
      boolean nowUseGPS = false;
      // Starts at 2 and drops to the smallest value any client reports. For example, clients
      // reporting 1 and 2 give 1, and with no clients it stays 2.
      byte sleepMode = 2;
      synchronized (activeClients) {
         Enumeration<AServiceClient> elements = activeClients.elements();
         while (elements.hasMoreElements()) {
            AServiceClient currentClient = elements.nextElement();
            // activeInstance may be null here when no service has started yet.
            if (currentClient.demandsGPS(activeInstance)) {
               nowUseGPS = true;
            }
            sleepMode = (byte) Math.min(sleepMode, currentClient
                  .getMinimalAwakeState());
         }
      }
      PushPluginController.instance().setAwakeMode(sleepMode);
      if (nowUseGPS != gpsRequested) {
         PushPluginController.instance().useGps(nowUseGPS);
         gpsRequested = nowUseGPS;
      }
   }

   private static class ServiceStarter implements Runnable {

      private final Context context;
      private final Class toStart;

      public ServiceStarter(Context context, Class toStart) {
         this.context = context;
         this.toStart = toStart;
      }

      @Override
      public void run() {
         Intent intent = new Intent(context.getApplicationContext(), toStart);
         context.startService(intent);
      }
   }

   private static void acquireInitShutdownLock() {
      synchronized (initShutDownLock) {
         // Re-checks the flag after every wake-up, so only one waiter takes it. Interrupts are
         // swallowed and the wait resumes.
         while (initOrShutDownActive) {
            try {
               initShutDownLock.wait();
            } catch (InterruptedException ex) {
            }
         }
         Log.d(AndroidSettings.LOG_TAG, "[ValtevoService] Jep. Done waiting.");
         initOrShutDownActive = true;
      }
   }

   private static void freeInitShutdownLock() {
      synchronized (initShutDownLock) {
         initOrShutDownActive = false;
         // Wakes every waiter; the loop in acquireInitShutdownLock lets one proceed and sends the
         // rest back to waiting.
         initShutDownLock.notifyAll();
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onStart(Intent intent, int startId) {
      // Published before the lock is freed below, so a startService waiting on the lock finds a
      // running instance and only reconfigures.
      activeInstance = this;
      shuttingDown = false;
      ScreenOnOffReceiver.instance().registerIfNecessary(this);
      PushPluginController.instance().setLogger(Logger.getInstance());
      TraXLog.setLogListener(Logger.getInstance());
      AServiceClient client = null;
      // Start-up with any client:
      Collection<AServiceClient> values = activeClients.values();
      // Takes whichever client the Hashtable yields first; that order is unspecified, so with
      // several clients any one of them configures the controller.
      for (Iterator<AServiceClient> iterator = values.iterator(); iterator
            .hasNext();) {
         client = iterator.next();
         break;
      }

      if (client != null) {
         client.applyConfiguration(this);
         ((PushPluginController) PushPluginController.instance()).init(
               client.getTraxClientFactory(this),
               client.getFakeCoord(this),
               client.getActionIcons(this),
               client.getPackagePictureProvider(this),
               client.getAlienApp(this));
      }
      super.onStart(intent, startId);
      freeInitShutdownLock();
      // Runs after init so the merged GPS and awake settings reach an initialized controller.
      configurationUpdated();
   }

   @Override
   public void onRebind(Intent intent) {
      super.onRebind(intent);
   }

   private void shutDown(boolean resetDatabase) {
      // A second shutdown request only releases the lock its caller acquired.
      if (shuttingDown) {
         freeInitShutdownLock();
      } else {
         shuttingDown = true;
         if (resetDatabase) {
            ((PushPluginController) PushPluginController.instance())
                  .resetDataBaseAndShutDown();
         } else {
            PushPluginController.instance().shutDown();
         }
         // Cleared before the lock is freed, so a startService that was waiting sees no instance
         // and sends a fresh start intent.
         activeInstance = null;
         freeInitShutdownLock();
         stopSelf();
      }
   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
   }
}
