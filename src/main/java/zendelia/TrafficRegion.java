package zendelia;

// SKELETON
public class TrafficRegion {
}
