package zendelia;

// SKELETON
public class RequestInfo {
}
