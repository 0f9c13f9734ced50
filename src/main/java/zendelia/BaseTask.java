/*
 * Abstract NetworkRequest whose subclasses run against given SearchOptions and may throw
 * IllegalStateException.
 */
package zendelia;

public abstract class BaseTask extends NetworkRequest {

	protected BaseTask() {
	}

	public abstract void execute(SearchOptions search) throws IllegalStateException;
}
