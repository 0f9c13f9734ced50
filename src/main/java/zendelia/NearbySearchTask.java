package zendelia;

// SKELETON
public class NearbySearchTask {
}
