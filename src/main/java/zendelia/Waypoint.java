package zendelia;

// SKELETON
public class Waypoint {
}
