/*
 * Record whose key and value are fixed at construction, while type, description and enabled can be
 * set later.
 */
package zendelia;

public final class KeyValueAttribute {
	private String key;
	private String value;
	/**
	 * Stays "T" until setType is called. The description starts as null and enabled starts as
	 * false.
	 */
	private String type = "T";
	private String description;
	private boolean enabled;

	public KeyValueAttribute(String paramString1, String paramString2) {
		this.key = paramString1;
		this.value = paramString2;
	}

	public final void setEnabled(boolean paramBoolean) {
		this.enabled = paramBoolean;
	}

	public final void setDescription(String paramString) {
		this.description = paramString;
	}

	public final void setType(String paramString) {
		this.type = paramString;
	}

	public final String getKey() {
		return this.key;
	}

	public final String getType() {
		return this.type;
	}

	public final String getValue() {
		return this.value;
	}

	public final String getDescription() {
		return this.description;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}
}
