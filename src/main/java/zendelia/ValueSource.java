/*
 * Supplies one value on demand, returned as a plain Object.
 */
package zendelia;

public interface ValueSource {
   Object getValue();
}
