/*
 * Compares two Strings by String.compareTo; any other argument type throws ClassCastException.
 */
package zendelia;

/**
 * Orders strings, such as attribute names, by their natural order.
 */
public final class NodeComparator implements ItemComparator {

    public final int compare(Object left, Object right) {
        return ((String) left).compareTo((String) right);
    }
}
