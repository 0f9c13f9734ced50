package zendelia;

// SKELETON
public class NetworkRequest {
}
