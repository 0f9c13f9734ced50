package zendelia;

// SKELETON
public class FuelWaypoint {
}
