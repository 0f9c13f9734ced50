/*
 * Declares no members; it is an empty final class.
 */
package zendelia;

public final class Constants2 {
}
