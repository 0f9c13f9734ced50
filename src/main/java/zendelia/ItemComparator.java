/*
 * A sorting callback over untyped items, which the sorters call pairwise.
 */
package zendelia;

/**
 * Orders two items for the sorters: negative, zero or positive as the first sorts before, with or
 * after the second.
 */
public interface ItemComparator {

    int compare(Object left, Object right);
}
