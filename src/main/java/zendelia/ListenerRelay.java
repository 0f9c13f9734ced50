/*
 * Relays location callbacks: a fix goes to the optional delegate and then to each queued one-shot
 * listener, while errors and state changes reach only the delegate.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

import java.util.Vector;

public abstract class ListenerRelay implements LocationListener, LocationProvider4 {
    protected LocationListener delegate = null;

    private Vector<LocationListener> pendingListeners = new Vector<LocationListener>();

    public abstract void requestLocation(NBIContext context, LocationListener locationlistener);

    public void locationUpdated(Location loc) {
        if (delegate != null)
            delegate.locationUpdated(loc);
        LocationListener l;
        // Each queued listener hears one fix and is then removed; a null at the head stops the
        // drain and stays queued.
        while (pendingListeners.size() > 0) {
            l = (LocationListener)pendingListeners.firstElement();
            if (l == null) break;
            l.locationUpdated(loc);
            pendingListeners.remove(l);
        }
    }

    public void onLocationError(int error) {
        if (delegate != null)
            delegate.onLocationError(error);
    }

    public void providerStateChanged(int newState) {
        if (delegate != null)
            delegate.providerStateChanged(newState);
    }
}
