/*
 * Receives the mobile country code the device currently reports.
 */
package com.valtevo.trax.client;

/**
 * Watches the mobile country code of the network the device is in.
 */
public interface IRoamingMonitor {

	void setMCC(int mcc);
}
