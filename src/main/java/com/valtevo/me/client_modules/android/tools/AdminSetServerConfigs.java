/*
 * Holds a fixed table of server configurations indexed by the public constants and hands out
 * entries by index, with production as the fallback. Each entry is a value of tier, release and
 * three switches that never changes.
 */
package com.valtevo.me.client_modules.android.tools;

/**
 * The server configurations an administrator may choose on a device (stored by
 * AndroidGuiStorageHandler.setServerConfig / setServerConfigWall, applied by
 * GuiServiceConfiguration). Tier and release make up the server host names.
 */
public class AdminSetServerConfigs {

	/**
	 * Indexes into CONFIGS; each HTTP entry differs from the entry before it only in useHttps
	 * being false.
	 */
	public static final int PRODUCTION = 0, PRODUCTION_HTTP = 1, STAGING = 2, STAGING_HTTP = 3;

	/**
	 * The order must match the index constants; the arguments are tier, release,
	 * useClientMetaData, jsonNonce and useHttps.
	 */
	private static final ServerConfig[] CONFIGS = new ServerConfig[] {
		new ServerConfig("p", "r6", true, true, true),
		new ServerConfig("p", "r6", true, true, false),
		new ServerConfig("s", "r6", true, true, true),
		new ServerConfig("s", "r6", true, true, false),
	};

	/**
	 * @return the configuration with the given index; an unknown index gives production.
	 */
	public static ServerConfig getServerConfig(int index) {
		// A negative or too large index, such as -1 or 7, falls back to CONFIGS[PRODUCTION], which
		// is entry 0.
		return (index >= 0 && index < CONFIGS.length) ? CONFIGS[index] : CONFIGS[PRODUCTION];
	}

	/**
	 * All fields are final and set once in the constructor, so a configuration cannot change after
	 * it is handed out.
	 */
	public static class ServerConfig {

		private final String serverTier;
		private final String release;
		private final boolean useClientMetaData;
		private final boolean jsonNonce;
		private final boolean useHttps;

		public ServerConfig(String serverTier, String release, boolean useClientMetaData, boolean jsonNonce, boolean useHttps) {
			this.serverTier = serverTier;
			this.release = release;
			this.useClientMetaData = useClientMetaData;
			this.jsonNonce = jsonNonce;
			this.useHttps = useHttps;
		}

		public String getServerTier() {
			return serverTier;
		}

		public String getRelease() {
			return release;
		}

		public boolean useClientMetaData() {
			return useClientMetaData;
		}

		public boolean jsonNonce() {
			return jsonNonce;
		}

		public boolean useHttps() {
			return useHttps;
		}
	}
}
