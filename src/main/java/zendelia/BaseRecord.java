/*
 * Holds an int count that subclasses inherit; the constructor sets it to 3.
 */
package zendelia;

public class BaseRecord {
    int count;

    public BaseRecord(final int count) {
        this.count = 3;
    }
}
