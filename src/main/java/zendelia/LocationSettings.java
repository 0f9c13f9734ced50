package zendelia;

// SKELETON
public class LocationSettings {
}
