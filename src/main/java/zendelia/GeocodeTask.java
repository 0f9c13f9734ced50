package zendelia;

// SKELETON
public class GeocodeTask {
}
