/*
 * An unchecked exception whose message is just the missing attribute's name.
 */
package zendelia;

/**
 * A reply node has no attribute of the asked name.
 */
public class EntryNotFoundException extends RuntimeException {

    public EntryNotFoundException(String name) {
        super(name);
    }
}
