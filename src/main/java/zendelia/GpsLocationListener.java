package zendelia;

// SKELETON
public class GpsLocationListener {
}
