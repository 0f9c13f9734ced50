package zendelia;

// SKELETON
public class GpsPositionBuilder {
}
