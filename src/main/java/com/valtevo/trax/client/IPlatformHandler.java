package com.valtevo.trax.client;

/**
 * What the client needs to know about the device it runs on.
 */
public interface IPlatformHandler {

	/**
	 * @return a string that identifies the device (maker and model)
	 */
	String getDeviceIdentification();

	/**
	 * @return the mobile country code of the network the device is in, -1 if unknown
	 */
	int getMobileCountryCode();
}
