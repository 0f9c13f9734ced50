package zendelia;

import java.util.Vector;

/*
 * A growable list of the cells and Wi-Fi access points in view (KeyedEntry items), created with a
 * first item.
 */
public final class NetworkInfoList {
    private Vector items = new Vector();

    /**
     * The list is never empty, because it starts with one item and offers no removal.
     */
    public NetworkInfoList( KeyedEntry item ) {
        items.addElement( item );
    }

    /**
     * A bad index throws ArrayIndexOutOfBoundsException from Vector.
     */
    public final KeyedEntry getItem( int index ) throws IndexOutOfBoundsException {
        return (KeyedEntry) items.elementAt( index );
    }

    public final void add( KeyedEntry item ) {
        items.addElement( item );
    }

    public final int getSize() {
        return items.size();
    }
}
