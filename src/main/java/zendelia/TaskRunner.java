/*
 * Runnable that calls runRequest on its location request each time it runs.
 */
package zendelia;

final class TaskRunner implements Runnable {
	private LocationRequestBase request;
	
	TaskRunner(LocationRequestBase request) {
		this.request = request;
	}
	
	@Override
	public final void run() {
		request.runRequest();
	}
}
