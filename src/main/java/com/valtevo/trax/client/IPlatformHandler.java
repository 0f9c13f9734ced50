package com.valtevo.trax.client;

/**
 * What the client needs to know about the device it runs on.
 */
public interface IPlatformHandler {

	/**
	 * @return a string that identifies the device (maker and model)
	 */
	String getDeviceIdentification();
}
