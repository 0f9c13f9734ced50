/*
 * Adapts a subclass's throwing next() to Enumeration's check-then-take protocol by fetching one
 * element ahead.
 */
package zendelia;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration whose elements next() finds one at a time; next() throws
 * NoSuchElementException when there is none left.
 */
public abstract class FilteredEnumeration implements Enumeration {

    private Object pending;
    private boolean fetched;

    protected abstract Object next();

    public final boolean hasMoreElements() {
        // Only one element is buffered: repeated hasMoreElements calls reuse it rather than
        // calling next() again.
        if (!fetched) {
            try {
                pending = next();
                fetched = true;
            } catch (NoSuchElementException e) {
                // fetched stays false, so each later call tries next() again.
                return false;
            }
        }
        return true;
    }

    public final Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        // Clearing the flag makes the next check fetch a fresh element; a null from next() counts
        // as a real element.
        fetched = false;
        return pending;
    }
}
