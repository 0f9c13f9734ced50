package zendelia;

// SKELETON
public class RouteRequestParams {
}
