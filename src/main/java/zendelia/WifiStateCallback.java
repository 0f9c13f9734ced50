package zendelia;

// SKELETON
public interface WifiStateCallback {
}
