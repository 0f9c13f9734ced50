/*
 * Checked exception that carries no message or state of its own.
 */
package zendelia;

public class RetryException extends Exception {
}
