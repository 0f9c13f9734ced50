package zendelia;

// SKELETON
public class MapSource {
}
