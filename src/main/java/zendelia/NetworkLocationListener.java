/*
 * Adapts network position-fix callbacks and request lifecycle events to a LocationListener. A fix
 * that passes the range check becomes a Location, which goes first to the registry callback and
 * then to the listener. Request failures become error codes: 2000 for a cancel, 9032 for a
 * timeout, the exception's own code for a server error, and 9030 when no exception is given.
 * Start, progress and completion events are ignored.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

public class NetworkLocationListener implements NetworkFixListener {
   /**
    * Stays null when built with the no-arg constructor or with null, and then onFix and onFixError
    * do nothing.
    */
   private LocationListener listener;

   public NetworkLocationListener() {
   }

   public NetworkLocationListener(LocationListener listener) {
      if(listener != null) {
         this.listener = listener;
      }

   }

   @Override
   public final void onFixError(int errorCode, ResponseHandler2 handler) {
      if(this.listener != null) {
         this.listener.onLocationError(errorCode);
      }
   }

   @Override
   public final void onFix(PositionFix fix, ResponseHandler2 handler) {
      if(this.listener != null) {
         double latitude = fix.getPosition().getLatitude();
         double longitude = fix.getPosition().getLongitude();
         // Accepts a fix only when both coordinates are within the valid degree ranges and neither
         // is exactly 0.0. A fix at latitude 0.0 is dropped silently, with no error callback.
         if(latitude != 0.0D && longitude != 0.0D && !(latitude > 90.0D) && !(latitude < -90.0D) && !(longitude > 180.0D) && !(longitude < -180.0D)) {
            Location location = new Location();
            if(fix != null && location != null) {
               location.setLatitude(fix.getPosition().getLatitude());
               location.setLongitude(fix.getPosition().getLongitude());
               location.setAccuracy(fix.getAccuracy());
               location.setValid(131);
               if(Debug.enabled) {
                  LocationLog.logLocationReply(fix.getPosition().getLongitude(), fix.getPosition().getLatitude(), (short)0, (byte)2);
               }
            }

            // The registry callback sees the location before the listener does, and may be absent.
            LocationCallback callback = LocationRegistry.getCallback(null);
            if(callback != null) {
               callback.onLocation(location);
            }

            this.listener.locationUpdated(location);
            if(Debug.enabled) {
               EventLogger.logLocationFix(fix);
            }
         }

      }
   }

   @Override
   public final void onRequestCancelled(Request request) {
      // A cancelled request is reported to the listener as error code 2000 and is not logged.
      this.listener.onLocationError(2000);
   }

   @Override
   public final void onRequestComplete(Request request) {
   }

   @Override
   public final void onRequestError(NBException error, Request request) {
      if(error != null) {
         // The listener gets the exception's own code, and the same code is logged as a
         // zero-coordinate reply when debugging is on.
         this.listener.onLocationError(error.getErrorCode());
         String message = "Netwrklocation Error: " + Integer.toString(error.getErrorCode());
         if(Debug.enabled) {
            EventLogger.logMessage(message);
            LocationLog.logLocationReply(0.0D, 0.0D, (short)error.getErrorCode(), (byte)2);
         }
      } else {
         // A missing exception still produces an error callback, using 9030 in place of a server
         // code.
         this.listener.onLocationError(9030);
      }

   }

   @Override
   public final void onRequestProgress(int progress, Request request) {
   }

   @Override
   public final void onRequestStart(Request request) {
   }

   @Override
   public final void onRequestTimedOut(Request request) {
      // A timeout is reported as error code 9032.
      this.listener.onLocationError(9032);
      if(Debug.enabled) {
         EventLogger.logMessage("NetworkLocation Error: Timeout");
      }

   }
}
