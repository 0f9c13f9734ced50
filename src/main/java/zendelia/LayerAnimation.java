package zendelia;

/**
 * The animation of a layer; the map's layers have none.
 */
public class LayerAnimation {
}
