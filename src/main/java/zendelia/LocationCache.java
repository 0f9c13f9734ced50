package zendelia;

// SKELETON
public class LocationCache {
}
