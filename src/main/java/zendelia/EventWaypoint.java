package zendelia;

// SKELETON
public class EventWaypoint {
}
