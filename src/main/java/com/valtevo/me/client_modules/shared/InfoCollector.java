package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.social.SocialStatus;
import com.valtevo.trax.client.CommToServer;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Date;

/**
 * Class implementing a static method to collect some system information
 * into a debug string. Also contains some variables to keep stats.
 * 
 *
 */
public class InfoCollector {

	/** server address of the lookup (no prefix) */
	public static String LOOKUP_SERVER = null;

	/** server address of the middleware (no prefix) */
	public static String MIDDLEWARE_SERVER = null;

	/** time when the current TraX Core was started */
	public static long CORE_START_TIME = 0;

	/** time of the last established connection */
	public static long LAST_CONNECTION_TIME = 0;

	/**
	 * callback informing the InfoCollector that a position has been accepted.
	 * 
	 * @param posUpdate
	 */
	public static void positionAccepted(PositionUpdate posUpdate) {
	}

	/**
	 * this method collects system information into a debug string
	 */
	public static synchronized String getSystemInfo(PushPluginController ppc) {
		// ppc and its current status must both be non-null, because status is read further down
		// without a check.
		IPluginStatus status = ppc.getCurrentStatus();
		StringBuffer sbuf = new StringBuffer();

		sbuf.append("Info:\n");
		sbuf.append("~~~~~~~\n");

		sbuf.append("- version (core/gui): ").append(DefaultOptions.BUILD_NUMBER_CORE);
		sbuf.append("/").append(DefaultOptions.BUILD_NUMBER_GUI).append("\n");

		sbuf.append("- branding: ").append(DefaultOptions.BRANDING).append("\n");
		sbuf.append("- userName: ").append(ppc.getUserName() + "\n");
		sbuf.append("- devicePattern: ").append(ppc.getDeviceString()).append("\n");

		sbuf.append("- lookup server: ").append(LOOKUP_SERVER).append("\n");

		// There is no client before the core has started, so only that case is reported. The cast
		// assumes the connection control is a CommToServer.
		TraXClient traXClient = ppc.getTraXClient();
		if (traXClient != null) {
			CommToServer commToServer = (CommToServer) traXClient.getConnectionControl();
			String[] trackingURLs = commToServer.getTrackingURLs();
			for (int i = 0; i < trackingURLs.length; i++) {
				sbuf.append("- tracking url ").append(i).append(": ").append(trackingURLs[i]).append("\n");
			}
		} else {
			sbuf.append("- no tracking server yet\n");
		}
		sbuf.append("- middleware server: ").append(MIDDLEWARE_SERVER).append("\n");

		sbuf.append("- connected: ").append(status.getConnected()).append("\n");
		sbuf.append("- position available: ").append(status.getPositionAvailable()).append("\n");
		sbuf.append("- in sleep-mode: ").append(status.isInSleepMode()).append("\n");
		Coord latestPos = ppc.getLatestPosition();
		if (latestPos != null) {
			sbuf.append("- position:\n");
			sbuf.append("    lat:").append(latestPos.getLat()).append("\n");
			sbuf.append("    lon:").append(latestPos.getLon()).append("\n");
		}

		// A time still at its initial 0 prints as the epoch instant, not as "unknown".
		sbuf.append("- core started at: ").append(new Date(InfoCollector.CORE_START_TIME).toString()).append("\n");
		sbuf.append("- last connection time: ").append(new Date(InfoCollector.LAST_CONNECTION_TIME).toString()).append("\n");
		// Assumes a social controller is present and that its status is a SocialStatus. Otherwise
		// this throws.
		String fbAppId = ((SocialStatus) ppc.getSocialController().getStatus()).getFetchedAppId();
		sbuf.append("- AppId: ").append(fbAppId == null ? "not fetched yet" : fbAppId).append("\n");

		// Both values refer to the heap currently allocated, not to the maximum heap the runtime
		// may grow to.
		sbuf.append("- memory: ").append(Runtime.getRuntime().freeMemory()).append(" of ")
				.append(Runtime.getRuntime().totalMemory()).append(" bytes available");

		return sbuf.toString();
	}

}
