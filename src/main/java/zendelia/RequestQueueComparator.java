/*
 * Orders tile keys by ascending scale. It never returns 0, so a key with equal scale compares as
 * greater.
 */
package zendelia;

final class RequestQueueComparator implements ItemComparator {
    RequestQueueComparator(RequestQueue requestQueue) {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        TileKey tileKey = (TileKey) obj;
        TileKey tileKey2 = (TileKey) obj2;
        return tileKey.getScale() < tileKey2.getScale() ? -1 : 1;
    }
}
