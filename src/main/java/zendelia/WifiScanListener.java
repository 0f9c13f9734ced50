package zendelia;

// SKELETON
public interface WifiScanListener {
}
