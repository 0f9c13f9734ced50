package zendelia;

// SKELETON
public class TrafficIncidentHandler {
}
