package zendelia;

// SKELETON
public class BaseRouteTask {
}
