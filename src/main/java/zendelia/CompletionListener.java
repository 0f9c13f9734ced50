/*
 * Callback interface with one no-argument method and no return value.
 */
package zendelia;

public abstract interface CompletionListener {
	public abstract void onComplete();
}
