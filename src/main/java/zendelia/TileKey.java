/*
 * Identifies a map tile by position, zoom, type, size, resolution, format and fetching source, and
 * validates its inputs on construction. equals and hashCode let it serve as a hash key, while
 * toKey builds and caches a string form. Label, source and locale can be set afterwards, and
 * scale, data and the cached flag are carried along without affecting equality.
 */
package zendelia;

public final class TileKey {
	private TileFetcher source;
	private int x;
	private boolean cached;
	private int y;
	private float scale;
	private int zoom;
	private String cachedKey;
	private int size;
	private String resolution;
	private String type;	
	private byte[] data;
	private String format = "png";
	private String tag = null;
    private String label;
	private String locale = "en-us";
	
	/**
	 * Constructor for TileKey 
	 * @param format The image format: "png", "jpg" or "gif"
	 */
	public TileKey(int x, int y, int zoom, String type, float scale, int size, String resolution, String format, boolean cached) {
		// Delegates to the full constructor with no tile data.
		this(x, y, zoom, type, scale, size, resolution, format, null, false);		
	}
	
	public TileKey(int x, int y, int zoom, String type, float scale, int size, String resolution, String format, byte[] data, boolean cached) {
		super();
		// Only the formats "png", "jpg" and "gif" and the resolutions "96" and "192" are accepted;
		// a null type, resolution or format throws before any field is set.
		if (type == null || resolution == null || format == null) {
			throw new IllegalArgumentException("Parameter cannot be null");
		}
		if (!format.equals("png") && !format.equals("jpg") && !format.equals("gif")) {
			throw new IllegalArgumentException("Invalid format");
		}
		if (!resolution.equals("96") && !resolution.equals("192")) {
			throw new IllegalArgumentException("Invalid resolution");
		}
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.type = type;
		this.scale = scale;
		this.size = size;
		this.resolution = resolution;
		this.format = format;
		this.data = data;
		this.cached = cached;
		
	}
	
	public final void setLabel(String label) {
		this.label = label;
	}	

	public final void setSource(TileFetcher source) {
		this.source = source;
	}
	
	public final String getLocale() {
		return locale;
	}
	
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
            return true;
		} else if (o == null || !(o instanceof TileKey)) {
            return false;
		}
        TileKey other = (TileKey) o;		
        // Source is compared by identity. Scale, data, the cached flag, label and locale are
        // ignored, so keys differing only in those are equal.
        return this.x == other.x &&
	           this.y == other.y &&
	           this.zoom == other.zoom &&
	           this.type.equals(other.type) &&
	           this.size == other.size && 
	           this.resolution.equals(other.resolution) && 
	           this.format.equals(other.format) &&
	           this.source == other.source;
	}
	
	public final int getZoom() {
		return zoom;
	}

	public final float getScale() {
		return this.scale;
	}

	public final String getResolution() {
		return this.resolution;
	}

	public final byte[] getData() {
		return data;
	}

	public final boolean isCached() {
		return cached;
	}	

	public final String getLabel() {
		return this.label;
	}
	
	public final TileFetcher getSource() {
		return this.source;
	}

	public final String toKey() {
		// Built once and then reused, since no setter changes the fields it reads. For x 3, y 5,
		// zoom 12, resolution "96", size 256, format "png" and type "map", the key is
		// 3$5$1296256png$map.
		if (this.cachedKey == null) {
            StringBuffer buf = new StringBuffer();
			buf.append(x).append("$").append(y).append("$").append(zoom)
            .append(resolution).append(size).
            append(format).append("$").append(type);
            if (type == "route" && this.data != null) {
                buf.append("$");
                buf.append(this.data);
            }
            cachedKey = buf.toString();            
		}
		return cachedKey;
	}

	public final String getFormat() {		
		return format;
	}
	
	public final int getSize() {
		return size;
	}
	
	public final String getType() {
		return type;
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}

	@Override
	public final int hashCode() {
		// Uses only fields that equals also compares, leaving out source, so equal keys hash
		// alike; the int arithmetic may wrap on overflow.
		return ((((( (zoom * 31 + x) * 31 + y ) * 31 + size) * 31 + 
			   type.hashCode()) * 31 + resolution.hashCode()) * 31 + format.hashCode());
	}
	
	public final void setLocale(String locale) {
		this.locale = locale;
	}	
}
