package zendelia;

/**
 * A source of map tiles of one type ("road", "traffic", "route", "satellite", "hybrid"): its URL
 * template, zoom range, tile size and version, as the tile source query gives them.
 */
public final class MapSource {

    private String type;
    private String url;
    private boolean secure;
    private int minZoom;
    private int maxZoom;
    private int version;
    private String name;
    private int tileSize;

    public MapSource(String type, String url, String generation, String projection, boolean secure, int minZoom,
            int maxZoom, int version, String unused, String name, int tileSize) {
        this.type = type;
        this.url = url;
        this.secure = secure;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.version = version;
        this.name = name;
        this.tileSize = tileSize;
    }

    public final String getType() {
        return type;
    }

    /** The URL template, with the $q or $x/$y/$z tokens and the others that TileLoader fills. */
    public final String getUrl() {
        return url;
    }

    public final String getName() {
        return name;
    }

    public final int getVersion() {
        return version;
    }

    public final int getMinZoom() {
        return minZoom;
    }

    public final int getMaxZoom() {
        return maxZoom;
    }

    public final int getTileSize() {
        return tileSize;
    }

    /** Whether the source is the server's own (it then needs the credential). */
    public final boolean isSecure() {
        return secure;
    }
}
