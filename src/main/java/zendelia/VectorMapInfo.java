package zendelia;

// SKELETON
public class VectorMapInfo {
}
