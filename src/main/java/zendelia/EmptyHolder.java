/*
 * Declares a class with no members beyond the implicit constructor.
 */
package zendelia;

public class EmptyHolder {
}
