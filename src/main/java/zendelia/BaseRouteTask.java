package zendelia;

/**
 * The base of the route tasks.
 */
public class BaseRouteTask {
}
