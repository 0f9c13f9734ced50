/*
 * Orders MapTiles by descending priority. It never returns 0, so two tiles of equal priority
 * compare as -1 in either order.
 */
package zendelia;

final class PriorityComparator
    implements ItemComparator
{

    @Override
    public final int compare(Object first, Object second)
    {
        MapTile firstTile = (MapTile)first;
        MapTile secondTile = (MapTile)second;
        byte result;
        if(firstTile.getPriority() < secondTile.getPriority())
            result = 1;
        else
            result = -1;
        return result;
    }

    PriorityComparator(OffScreenBuffer buffer)
    {}
}
