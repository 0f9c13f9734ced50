package zendelia;

/**
 * An attribute value does not have the form its reader expects.
 */
public class MalformedDataException extends RuntimeException {

    public MalformedDataException(String message) {
        super(message);
    }
}
