package zendelia;

// SKELETON
public interface TrackingListener {
}
