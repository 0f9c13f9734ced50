/*
 * Never reports an element, and nextElement throws NoSuchElementException, as Enumeration requires
 * when none remain.
 */
package zendelia;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration of nothing.
 */
public final class EmptyEnumeration implements Enumeration {

    public final boolean hasMoreElements() {
        return false;
    }

    public final Object nextElement() {
        throw new NoSuchElementException();
    }
}
