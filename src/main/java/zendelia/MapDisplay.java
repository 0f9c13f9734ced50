package zendelia;

// SKELETON
public class MapDisplay {
}
