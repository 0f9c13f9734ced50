package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.trax.shared.shape.Coord;

/**
 * What the screens ask of the plugin's engine (PushPluginController.instance()). It may be used
 * before the engine runs: listeners are kept and the status reads "not connected".
 */
public interface IPluginController {

	public void addPluginStatusListener(IPluginStatusListener listener);

	public void removePluginStatusListener(IPluginStatusListener listener);

	public IPluginStatus getCurrentStatus();

	public void addPositionUpdateListener(IPositionUpdateListener listener);

	public void removePositionUpdateListener(IPositionUpdateListener listener);

	/**
	 * Sets the one listener that hears of position updates besides the added ones; null removes
	 * it.
	 */
	public void setPositionUpdateListener(IPositionUpdateListener listener);

	/** @return the position the plugin works with: the manual one while positioning manually. */
	public Coord getLatestPosition();

	/** @return the latest position of the device itself. */
	public Coord getLatestRealPosition();

	/**
	 * Turns manual positioning on (at the given position) or off.
	 */
	public void toggleManualPositioning(boolean on);

	public IPictureController getPictureController();

	public IStringCache getStringCache();

	public IActionIconProvider getActionIconProvider();

	/** 0 = awake, 1 = standby, 2 = hibernate */
	public void setAwakeMode(byte awakeMode);

	public void useGps(boolean useGps);

	public void setLogger(com.valtevo.trax.shared.io.logging.TraXLogListener logger);

	public void lowOnMemory();

	public void shutDown();
}
