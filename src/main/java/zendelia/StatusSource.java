/*
 * Exposes a numeric status code and whether that status counts as success.
 */
package zendelia;

public interface StatusSource {

	public abstract int getStatusCode();

	public abstract boolean isStatusOk();
}
