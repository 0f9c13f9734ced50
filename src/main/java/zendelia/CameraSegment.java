package zendelia;

/**
 * A speed camera of a route: where it is and the speed it checks.
 */
public class CameraSegment {
}
