package zendelia;

// SKELETON
public class LayerUpdater {
}
