/*
 * AsyncTaskQueue subclass; the public constructor passes the factory and data source to the
 * superclass with the flag false.
 */
package zendelia;

/**
 * FixRequest- The FixRequest subclass of AsyncTaskQueue.
 */
public final class FixRequest extends AsyncTaskQueue {

	public FixRequest(RequestFactory factory, DataSource dataSource) {
		this(factory, dataSource, false);

	}
	
	
	private FixRequest(RequestFactory factory, DataSource dataSource, boolean forceImmediateExecution) {
		super(factory, dataSource, false);
	}	


}
