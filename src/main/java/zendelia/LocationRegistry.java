package zendelia;

// SKELETON
public class LocationRegistry {
}
