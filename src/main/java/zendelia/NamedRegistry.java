/*
 * Maps MapLayers by name and offers ascending and descending lists built by a SortedEntries cache
 * over this registry. register invalidates that cache before inserting, so the next list request
 * reflects the change. Registering a name that is already present replaces the earlier layer.
 */
package zendelia;

import java.util.Hashtable;
import java.util.Vector;

public final class NamedRegistry {
    Hashtable<String, MapLayer> byName;
    private SortedEntries cache;

    public NamedRegistry() {
        this.byName = new Hashtable<String, MapLayer>();
        this.cache = new SortedEntries(this);
    }

    public final MapLayer getByName(final String key) {
        return this.byName.get(key);
    }

    public final void register(final MapLayer mapLayer) {
        this.cache.invalidate();
        this.byName.put(mapLayer.getName(), mapLayer);
    }

    public final Vector<MapLayer> getEntries() {
        return this.cache.getAscending();
    }

    public final Vector<MapLayer> getSortedEntries() {
        return this.cache.getDescending();
    }
}
