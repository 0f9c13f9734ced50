package zendelia;

// SKELETON
public class RoadInfo {
}
