package zendelia;

// SKELETON
public class LocationTracker {
}
