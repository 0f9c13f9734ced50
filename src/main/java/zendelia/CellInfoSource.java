/*
 * Defines what a cell-network reader must provide: it is started with an Android context, then
 * asked for the serving cell of whichever phone type getPhoneType reports, the neighbour list and
 * the signal strength, and destroyed when done.
 */
package zendelia;

import android.content.Context;
import android.telephony.NeighboringCellInfo;

import java.util.List;

/**
 * The phone's view of the cell network: the serving cell (CDMA or GSM), its neighbours and the
 * signal strength.
 */
public abstract class CellInfoSource {

    /** Starts listening to the phone; returns whether it could. */
    public abstract boolean start(Context context);

    /** The same as start, for a source made before the context was known. */
    public boolean attach(Context context) {
        // Delegates wholly to start, so a subclass that overrides start changes both entry points.
        return start(context);
    }

    public abstract void destroy();

    public abstract int getSignalStrength();

    public abstract List<NeighboringCellInfo> getNeighboringCellInfo();

    /** 1 GSM, 2 CDMA, 0 none. */
    public abstract int getPhoneType();

    public abstract CdmaCellInfo getCdmaCellInfo();

    public abstract CellTowerInfo getGsmCellInfo();
}
