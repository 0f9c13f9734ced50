/*
 * Listens for call state changes for a MapController, logging each state while the controller has
 * a map state. When a call returns to idle, it posts a refresh to the controller's handler, so the
 * redraw runs on that handler's thread rather than in the telephony callback.
 */
package zendelia;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Logs call state changes and refreshes the map when a call ends.
 */
final class TileMapPhoneStateListener extends PhoneStateListener {

    final MapController owner;

    /**
     * Constructor
     */
    TileMapPhoneStateListener( final MapController owner )
    {
        this.owner = owner;
    }

    /**
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int,
     *      java.lang.String)
     */
    @Override
    public final void onCallStateChanged( final int state, final String incomingNumber )
    {
        if ( owner.mapState != null ) {
            switch ( state ) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.log( "TileMapControl", "Ringing" );
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.log( "TileMapControl", "Offhook" );
                break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.log( "TileMapControl", "Idle" );
                    owner.handler.post( new Runnable(){
    
                        @Override
                        public final void run()
                        {
                            // The posted task runs later, so mapState is checked again at that
                            // time instead of relying on the check made when posting.
                            if ( owner.mapState != null ) {
                                owner.refresh( false, false );
                            }
                        }
    
                    } );
                break;
                default:
                    DebugLog.log( "TileMapControl", "Unknown phone state=" + state );
            }
        }
    }

}
