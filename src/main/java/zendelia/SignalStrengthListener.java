/*
 * Phone state listener that, at most once per second, refreshes its owner's cell location and
 * stores a signal strength chosen by the owner's phone type: CDMA dBm for type 2, GSM strength for
 * type 1 and -1 otherwise.
 */
package zendelia;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener
{

	private TelephonyCellInfoSource owner;

	SignalStrengthListener(TelephonyCellInfoSource owner) {
		this.owner = owner;
	}

	public final void onSignalStrengthsChanged(SignalStrength strength) {
		long now = System.currentTimeMillis();
		// handle at most one update per second
		if(now - this.owner.cachedTimestamp > 1000L) {
			// The timestamp is written before the work is done, so the next call is measured from
			// this one. Calls that arrive within 1000 ms are dropped entirely.
			this.owner.cachedTimestamp = now;
			this.owner.refreshCellLocation();
			super.onSignalStrengthsChanged(strength);
			if(this.owner.getPhoneType() == 2) {
				this.owner.signalStrength = strength.getCdmaDbm();
			} else if(this.owner.getPhoneType() == 1) {
				this.owner.signalStrength = strength.getGsmSignalStrength();
			} else {
				this.owner.signalStrength = -1;
			}
		}
	}
}
