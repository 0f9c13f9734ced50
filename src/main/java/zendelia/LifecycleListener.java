/*
 * Callbacks a listener receives on pause, resume and low memory.
 */
package zendelia;

/**
 * Lifecycle callbacks.
 */
public interface LifecycleListener {
	void onPause();
	void onResume();
	void onLowMemory();
}
