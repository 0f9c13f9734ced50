/*
 * Checked exception that carries only a message describing the failure.
 */
package zendelia;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
