package zendelia;

// SKELETON
public interface GeoCoordinate {
}
