/*
 * Groups channel items into grid cells by the latitude and longitude in their updated fields, then
 * answers location queries from that grouping. doIndex rebuilds the cell map from getItems()
 * whenever itemsChanged runs. index(lat, lng) caches the items of the cells that getGridCellIds
 * returns for a position. filter lists the items gained and lost between two sets of cells.
 * findKClosestItemsWithinScope ranks nearby items by WGS84 distance. mergeUpdate also records, for
 * each cell, the last transaction id.
 */
package com.valtevo.trax.client.content;

import com.valtevo.trax.client.io.ClientSerialisor;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.coordref.GridCellCalculator;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.fields.DoubleField;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GeographicChannel extends Channel {
    private byte scope;
    /**
     * Keys are Integer cell ids and values are Integer transaction ids; a cell that was never
     * recorded reads as 0 through getLastTransactionId.
     */
    private Hashtable cellToTransaction = new Hashtable();//stores "last transactionId" for each cell
    private Vector indexedTmpVector = new Vector();
    /**
     * Scratch output of extractLatLong, valid only right after it returns true; every caller reads
     * these at once, before the next extraction.
     */
    private double lngTmp, latTmp;
    private GridCellCalculator calc = new GridCellCalculator();
    /**
     * Maps an Integer cell id to an inner Hashtable that holds each item as both key and value, so
     * the inner table works as a set of that cell's items.
     */
    private Hashtable cellIdToChannelItems = new Hashtable();
    private boolean geoIndexed = false;
    /**
     * Tells whether indexedItems still matches lastIndexedCellId; doIndex sets it false so the
     * next index(lat, lng) gathers the items again even in the same cell.
     */
    private boolean cellIdIndexed = false;
    private ChannelItem[] indexedItems;
    private int lastIndexedCellId;

    public GeographicChannel() {}

    public GeographicChannel(int id, byte scope) {
        super(id);
        this.scope = scope;
    }

    /**
     * For example, with newCellIds {5,6} and oldCellIds {4,5}, the items of cell 6 go to newItems
     * and the items of cell 4 to removedItems, while cell 5 is ignored. A cell id repeated in one
     * array adds its items twice.
     */
    public void filter(int[] newCellIds, int[] oldCellIds, Vector newItems, Vector removedItems) {
        addNonPresent(newCellIds, oldCellIds, newItems);
        addNonPresent(oldCellIds, newCellIds, removedItems);
    }

    private void addNonPresent(int[] aCells, int[] bCells, Vector target) {
        int l = aCells.length;
        for (int i=0; i<l; i++) {
            int cellId = aCells[i];
            if (!contains(bCells, cellId)) {
                Hashtable indexed = (Hashtable)cellIdToChannelItems.get(new Integer(cellId));
                if (indexed != null) {
                    Enumeration en = indexed.keys();
                    while (en.hasMoreElements()) {
                        target.addElement(en.nextElement());
                    }
                }
            }
        }
    }

    /**
     * A linear scan, so filter costs the product of the two array lengths.
     */
    private boolean contains(int[] cellIds, int cellId) {
        boolean res;
        int l = cellIds.length;
        for (int i=0; i<l; i++) {
            if (cellIds[i] == cellId) {
                res = true;
                return res;
            }
        }
        res = false;
        return res;
    }

    public int getLastTransactionId(int cellId) {
        Integer inte = new Integer(cellId);
        return !cellToTransaction.containsKey(inte)? 0: ((Integer)cellToTransaction.get(inte)).intValue();
    }

    /**
     * Every listed cell gets the transaction id before the merge is delegated, including cells for
     * which delta holds no item.
     */
    public void mergeUpdate(ChannelItem[] delta, int[] cells, int transactionId, MergeUpdateListener updateListener) {
        for (int i=0; i<cells.length; i++) {
            cellToTransaction.put(new Integer(cells[i]), new Integer(transactionId));
        }
        super.mergeUpdate(delta, updateListener, transactionId);
    }

    protected void itemsChanged() {
        doIndex();
    }

    private void index() {
        if (!geoIndexed) {
            doIndex();
        }
    }

    /**
     * The map is cleared first so items that moved or vanished are not left in old cells.
     */
    private void doIndex() {
        cellIdToChannelItems.clear();
        geoindexItems(getItems(), cellIdToChannelItems);
        geoIndexed = true;
        cellIdIndexed = false;
    }

    /**
     * Returns true when indexedItems was rebuilt and false when the position is still in the cell
     * last indexed. This method does not call index(), so before doIndex has run the map is empty
     * and the result is an empty array.
     */
    public boolean index(double lat, double lng) {
        boolean res;
        int newCellId = calc.getGridCellId(lat, lng, scope);
        if (cellIdIndexed && newCellId == lastIndexedCellId) {
            res = false;
        } else {
            int i;
            int[] cellIds = calc.getGridCellIds(lat, lng, scope);
            indexedTmpVector.removeAllElements();
            for (i=0; i<cellIds.length; i++) {
                Hashtable indexed = (Hashtable)cellIdToChannelItems.get(new Integer(cellIds[i]));
                if (indexed != null) {
                    Enumeration en = indexed.keys();
                    while (en.hasMoreElements()) {
                        ChannelItem next = (ChannelItem)en.nextElement();
                        indexedTmpVector.addElement(next);
                    }
                }
            }
            int l = indexedTmpVector.size();
            indexedItems = new ChannelItem[l];
            for (i=0; i<l; i++) {
                indexedItems[i] = (ChannelItem)indexedTmpVector.elementAt(i);
            }
            lastIndexedCellId = newCellId;
            cellIdIndexed = true;
            res = true;
        }
        return res;
    }

    /**
     * Null until index(lat, lng) has rebuilt the array once.
     */
    public ChannelItem[] getIndexedItems() {
        return indexedItems;
    }

    /**
     * res and distances stay sorted by ascending distance, and slots not yet filled hold
     * Double.MAX_VALUE. sortings counts the filled slots, capped at k. With k=2 and distances 300,
     * 100, 200, the arrays go to [300,MAX] with sortings 1, then [100,300] with 2, then [100,200]
     * with 2. With k=0 the result is empty.
     */
    public DistanceToChannelItem[] findKClosestItemsWithinScope(double lat, double lng, int k) {
        index();

        int[] cellIds = calc.getGridCellIds(lat, lng, scope);
        double[] distances = new double[k];
        int i;
        for (i=0; i<k; i++) {
            distances[i] = Double.MAX_VALUE;
        }
        ChannelItem[] res = new ChannelItem[k];

        Coord myPos = new Coord(lat, lng, 0.0F);
        Coord otherPos = new Coord();
        WGS84 ref = new WGS84();
        int sortings = 0;
        for (i=0; i<cellIds.length; i++) {
            Hashtable indexed = (Hashtable)cellIdToChannelItems.get(new Integer(cellIds[i]));
            if (indexed != null) {
                Enumeration en = indexed.keys();
                while (en.hasMoreElements()) {
                    ChannelItem next = (ChannelItem)en.nextElement();
                    // Items that lack either coordinate field are skipped.
                    if (extractLatLong(next)) {
                        otherPos.setX(latTmp);
                        otherPos.setY(lngTmp);
                        double dist = ref.getDistance(myPos, otherPos);
                        if (sortIn(res, distances, next, dist)) {
                            if (sortings < k) {
                                sortings++;
                            }
                        }
                    }
                }
            }
        }
        DistanceToChannelItem[] result = new DistanceToChannelItem[sortings];
        for (i=0; i<sortings; i++) {
            result[i] = new DistanceToChannelItem(res[i], distances[i]);
        }
        return result;
    }

    /**
     * Finds the first slot with a larger distance, shifts the tail one place right so the last
     * entry drops off, and inserts there. Because the test is strict, an equal distance goes after
     * the entries already held. Returns false when the item is not closer than any held entry.
     */
    private boolean sortIn(ChannelItem[] res, double[] distances, ChannelItem it, double distance) {
        boolean res2;
        for (int i=0; i<distances.length; i++) {
            if (distance < distances[i]) {
                for (int j=distances.length-2; j>=i; j--) {
                    distances[j+1] = distances[j];
                    res[j+1] = res[j];
                }
                distances[i] = distance;
                res[i] = it;
                res2 = true;
                return res2;
            }
        }
        res2 = false;
        return res2;
    }

    /**
     * Returns null when no item lies in that cell; otherwise it returns the index's own table, not
     * a copy.
     */
    public Hashtable getChannelItems(Integer cellId) {
        index();
        return (Hashtable)cellIdToChannelItems.get(cellId);
    }

    private void geoindexItems(ChannelItem[] items, Hashtable target) {
        if (items != null) {
            int il = items.length;
            for (int i=0; i<il; i++) {
                ChannelItem ci = items[i];

                // Items without both coordinates are left out of every cell.
                if (extractLatLong(ci)) {
                    int cellId = calc.getGridCellId(latTmp, lngTmp, scope);
                    Integer inte = new Integer(cellId);
                    Hashtable indexed = (Hashtable)target.get(inte);
                    if (indexed == null) {
                        indexed = new Hashtable();
                        target.put(inte, indexed);
                    }
                    indexed.put(ci, ci);
                }
            }
        }
    }

    /**
     * Returns true as soon as both key 0 and key 1 have been seen, and false if either is missing,
     * in which case one scratch value may still have been overwritten. Each field under those keys
     * must be a DoubleField, or the cast throws ClassCastException.
     */
    private boolean extractLatLong(ChannelItem it) {
        Field[] fields = it.getUpdatedFields().getFields();
        int fl = fields.length;
        boolean latSet = false,
                lngSet = false;
        for (int i=0; i<fl; i++) {
            Field f = fields[i];
            // key 0 holds the latitude, key 1 the longitude
            switch (f.getKey()) {
                case 0:
                    latSet = true;
                    latTmp = ((DoubleField)f).getValue();
                    if (lngSet) {
                        return true;
                    }
                    break;
                case 1:
                    lngSet = true;
                    lngTmp = ((DoubleField)f).getValue();
                    if (latSet) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * The cell map is not rebuilt here, so it stays keyed by the old scope until doIndex runs
     * again.
     */
    public void setScope(byte scope) {
        this.scope = scope;
    }

    /**
     * The reads follow the same order in which serialize writes: base fields, then this class's
     * fields, then the trailing block.
     */
    public void deserialize(ClientSerialisor s) throws IOException {
        super.deserialize(s);
        s.readGeographicChannel(this);   
        s.getSerialisor().skipIntLenBytesOfNewerVersion();
    }

    public void serialize(ClientSerialisor s) throws IOException {
        super.serialize(s);
        s.writeGeographicChannel(this);
        s.getSerialisor().writeZeroIntLenBytesForNewerVersion();
    }
    
    public void v1SkipAware() {
    }

    public Hashtable getCellIdToTransactions() {
        return cellToTransaction;
    }

    public void setCellIdToTransactions(Hashtable cellToTransaction) {
        this.cellToTransaction = cellToTransaction;
    }

    public byte getScope() {
        return scope;
    }

    public byte getChannelType() {
        return 1;
    }
}
