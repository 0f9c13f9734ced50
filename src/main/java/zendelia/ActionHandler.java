/*
 * Abstract network request whose subclasses act on a supplied WeatherProvider in handle.
 */
package zendelia;

abstract public class ActionHandler extends NetworkRequest {
	 protected ActionHandler() {}

	 public abstract void handle(WeatherProvider weather) throws IllegalStateException;
}
