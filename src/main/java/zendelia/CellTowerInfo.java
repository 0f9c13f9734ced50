/*
 * Holds one cell tower's mcc, mnc, lac and cid, with the address value handed to KeyedEntry; the
 * constructor takes them in that order, address last.
 */
package zendelia;

public final class CellTowerInfo extends KeyedEntry
{
    public final int getCid()
    {
        return cid;
    }

    public final int getMcc()
    {
        return mcc;
    }

    public final int getMnc()
    {
        return mnc;
    }

    public final int getLac()
    {
        return lac;
    }

    public CellTowerInfo(int mcc, int mnc, int lac, int cid, int address)
    {
        super(address);
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    private int mcc;
    private int mnc;
    private int lac;
    private int cid;
}
