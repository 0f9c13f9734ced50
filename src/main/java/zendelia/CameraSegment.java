package zendelia;

// SKELETON
public class CameraSegment {
}
