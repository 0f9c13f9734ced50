/*
 * Carries a CDMA serving cell's three identifiers for the cell source's getCdmaCellInfo, with the
 * strength handed to the base class.
 */
package zendelia;

/**
 * A CDMA cell: system, network and base station id, fixed at construction. The signal strength is
 * passed to KeyedEntry.
 */
public final class CdmaCellInfo extends KeyedEntry {
    /**
     * The ids have no setters, so a changed serving cell needs a new instance.
     */
    private int systemId;
    private int networkId;
    private int baseStationId;

    public CdmaCellInfo(int systemId, int networkId, int baseStationId, int signalStrength) {
        super(signalStrength);
        this.systemId = systemId;
        this.networkId = networkId;
        this.baseStationId = baseStationId;
    }

    public final int getSystemId() {
        return this.systemId;
    }

    public final int getNetworkId() {
        return this.networkId;
    }

    public final int getBaseStationId() {
        return this.baseStationId;
    }
}
