package zendelia;

// SKELETON
public class GeocodeParameters {
}
