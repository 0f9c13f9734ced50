package zendelia;

// SKELETON
public class LocationListener2 {
}
