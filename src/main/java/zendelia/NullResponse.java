/*
 * Holds nothing; its constructor accepts a LocationSource and discards it.
 */
package zendelia;

public final class NullResponse {
	public NullResponse(LocationSource paramLocationSource) {
	}
}
