/*
 * Wraps a Vector of TileKey entries kept in the order added; getItems exposes that live Vector,
 * not a copy.
 */
package zendelia;

import java.util.Vector;

public final class ItemList
{

    private Vector items;

    public final void addItem(TileKey item)
    {
        items.addElement(item);
    }

    public final Vector getItems()
    {
        return items;
    }

    public ItemList()
    {
        items = new Vector();
    }

}
