package zendelia;

// SKELETON
public class LayerAnimation {
}
