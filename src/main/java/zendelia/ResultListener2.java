/*
 * Receives either a PacketCodec result or the exception raised for a TileKey.
 */
package zendelia;

public interface ResultListener2 {
	public void onData(PacketCodec result);

	public void onError(TileKey key, Exception e);

}
