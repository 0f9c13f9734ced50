package zendelia;

// SKELETON
public class TrackLayerController {
}
