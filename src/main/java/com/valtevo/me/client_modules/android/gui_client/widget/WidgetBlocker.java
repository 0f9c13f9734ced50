package com.valtevo.me.client_modules.android.gui_client.widget;

import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.ISynchingListener;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Encapsulates the logic to block widget updates until
 * a certain point in time / event, each with its own timings.
 */
public class WidgetBlocker implements IPluginStatusListener, ISynchingListener {
    
    /**
     * The BLOCK times bound a single wait. The TIME_OUT values bound the whole wait loop. For
     * example, the main deck waits at most 20 s in slices of up to 2 s.
     */
    private static final long MAX_MAINDECK_BLOCK_TIME = 2000;
    private static final long MAX_CONTENT_BLOCK_TIME = 1000;
    private static final long MAINDECK_TIME_OUT = 20000;
    private static final long CONTENT_TIME_OUT = 30000;
    private static final long SERVICE_TIME_OUT = 10000;
    private static final long SERVICE_BLOCK_TIME = 1000;

    private boolean waitingForMainDeck = false;
    private Object mainDeckLock = new Object();
    private boolean waitingForContent = false;
    private Object contentLock = new Object();
    private Object serviceLock = new Object();
    
    /**
     * Blocks the calling Thread as long as the current PluginStatus of the PushPluginController is
     * waitingForChannelMetadata() AND no service object is available AND no time out is reached (20 secs).
     * @return True if the status indicates that the metadata is available now.
     */
    public boolean waitForCompleteMainDeck() {
        
        IPluginController ppc = PushPluginController.instance();
        long startTime = System.currentTimeMillis(); 
        // Stops once metadata has arrived, 20 s have passed, or at least one service exists. The
        // result reflects only the metadata status, so it can be false even when services exist.
        while ( ppc.getCurrentStatus().isWaitingForChannelMetadata() 
                && ( System.currentTimeMillis() - startTime < MAINDECK_TIME_OUT )
                && ppc.getServicesCopy().length <= 0 ){
            
            synchronized ( mainDeckLock ) {
                // The listener is added and removed around each slice. A status change between
                // slices is still caught, because the loop condition re-reads the status.
                ppc.addPluginStatusListener( this );
                waitingForMainDeck = true;
                try {
                    // Returns early on notify. Interrupts are swallowed and the loop simply
                    // rechecks.
                    mainDeckLock.wait( MAX_MAINDECK_BLOCK_TIME );
                } catch (InterruptedException e) {
                }
                waitingForMainDeck = false;
                ppc.removePluginStatusListener( this );
            }
        }
        return !ppc.getCurrentStatus().isWaitingForChannelMetadata();
    }


    /**
     * Implements the IPluginStatusListener interface.
     * Notifies the mainDeck and contentLocks for new status objects.
     */
    public void receiveStatusUpdate( IPluginStatus newStatus ) {
        // The main deck waiter is woken only once metadata is no longer awaited. Content waiters
        // are woken on every status change.
        if ( waitingForMainDeck && !newStatus.isWaitingForChannelMetadata() ){
            synchronized ( mainDeckLock ) {
                waitingForMainDeck = false;
                mainDeckLock.notify();
            }
        }
        if ( waitingForContent ){
            synchronized (contentLock) {
                contentLock.notifyAll();
            }
        }
    }
    
    /**
     * Blocks the calling thread until the service is synched
     * or a time-out is reached (10 secs).
     * @param queriedServiceID The id of the service to wait to get synched.
     * @return True if the service state is synched now, false if no service object
     * was found or the time-out was reached.
     */
    public boolean waitForServiceSynched( long queriedServiceID ) {
        
        IPluginController ppc = PushPluginController.instance();
        IService service = ppc.getServiceToId( queriedServiceID );
        // An unknown service id returns false at once, without waiting.
        if ( null == service ){
            Log.d( AndroidSettings.LOG_TAG, "[WidgetBlocker] No service object found for queried service: "
                    + queriedServiceID );
            return false;
        }
        if ( synched( service ) ){
            return true;
        }
        // Registered once for the whole wait and removed again even when the wait times out.
        ppc.addSynchingListener( this );
        long startTime = System.currentTimeMillis();
        while ( !synched( service ) && (System.currentTimeMillis() - startTime < SERVICE_TIME_OUT ) ) {
            synchronized( serviceLock ) {
                try {
                    // The 1 s slice makes the synch state get re-polled even if no notification
                    // arrives.
                    serviceLock.wait( SERVICE_BLOCK_TIME );
                } catch (InterruptedException e) {
                }
            }
        }
        ppc.removeSynchingListener( this );
        return synched( service );
    }
    
    /**
     * Gives true if the given service can be considered SYNCHED.
     * @param s The queried service to check for the synched state.
     * @return True if the service can be considered SYNCHED, otherwise false.
     */
    private boolean synched( IService s ){
        // synch state 2 means synched
        return s.getSynchState() == 2;
    }

    /**
     * Fires for any service, so every waiter rechecks its own service after waking.
     */
    public void handleServiceSynchingChanged(IService service, byte nuState) {
        synchronized( serviceLock ) {
            serviceLock.notifyAll();
        }
    }

    /**
     * Blocks the calling thread until the core status signals that its synching has finished
     * or a time-out is reached (30 secs).
     * @return True if the status could be successfully said to be "in synch". False if another
     * status was reported and therefore the synching is still in progress.
     */
    public boolean waitForCoreSynched(){
        
        IPluginController ppc = PushPluginController.instance();
        IPluginStatus currentStatus = ppc.getCurrentStatus();
        long startTime = System.currentTimeMillis();
        ppc.addPluginStatusListener( this );
        while ( !isSynched( currentStatus ) && (System.currentTimeMillis() - startTime < CONTENT_TIME_OUT) ) {
            synchronized( contentLock ) {
                waitingForContent = true;
                try {
                    contentLock.wait( MAX_CONTENT_BLOCK_TIME );
                } catch (InterruptedException e) {
                }
            }
        }
        ppc.removePluginStatusListener( this );
        waitingForContent = false;
        // Reads the status fresh from the controller for the result.
        return isSynched( PushPluginController.instance().getCurrentStatus() );
    }

    private boolean isSynched( IPluginStatus currentStatus ) {
        // In synch means neither synching nor waiting for channel metadata.
        return !currentStatus.isSynching() && !currentStatus.isWaitingForChannelMetadata();
    }

}
