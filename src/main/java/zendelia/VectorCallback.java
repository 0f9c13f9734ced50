package zendelia;

import java.util.Vector;

/**
 * Callback that receives one Vector per call.
 */
public interface VectorCallback {
    void accept(Vector p0);
}
