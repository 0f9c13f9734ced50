/*
 * Callback that receives one MapSource to process per call.
 */
package zendelia;

public interface ItemCallback {
    void process(MapSource p0);
}
