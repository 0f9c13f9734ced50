package zendelia;

// SKELETON
public class MapContainer {
}
