package zendelia;

public abstract class BaseTask extends NetworkRequest {

	protected BaseTask() {
	}

	public abstract void execute(TrafficIncidentSearch search) throws IllegalStateException;
}
