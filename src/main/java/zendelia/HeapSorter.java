/*
 * Sorts a Vector in place by heapsort through a VectorWrapper, in ascending order where the
 * comparator returns 1 for "greater". sort first builds a max-heap by sifting down every parent
 * from size / 2 - 1 to 0. It then repeatedly swaps the root to the shrinking end and sifts the new
 * root down. Vectors of zero or one element are left as they are.
 */
package zendelia;

import java.util.Vector;

public final class HeapSorter
{

    public static void sort(Vector vector, ItemComparator itemcomparator)
    {
        HeapSorter heapsorter = new HeapSorter(new VectorWrapper(vector), itemcomparator);
        for(int i = heapsorter.size / 2 - 1; i >= 0; i--)
            heapsorter.siftDown(i);

        while(heapsorter.size > 1) 
        {
            heapsorter.size--;
            heapsorter.swap(0, heapsorter.size);
            heapsorter.siftDown(0);
        }
    }

    private HeapSorter(VectorWrapper vectorwrapper, ItemComparator itemcomparator)
    {
        array = vectorwrapper;
        comparator = itemcomparator;
        size = vectorwrapper.size();
    }

    private void siftDown(int i)
    {
        for(int child = i * 2 + 1; child < size; child = child * 2 + 1)
        {
            // The right child is chosen only when it compares as 1 against the left one.
            if(child + 1 < size && comparator.compare(array.getElement(child + 1), array.getElement(child)) == 1)
                child++;
            int cmp = comparator.compare(array.getElement(i), array.getElement(child));
            // The parent stays when it compares equal or greater; any other result, including -1,
            // counts as smaller and causes a swap.
            if(cmp == 0 || cmp == 1)
                break;
            swap(i, child);
            i = child;
        }
    }

    private void swap(int i, int j)
    {
        Object obj = array.getElement(i);
        array.setElement(array.getElement(j), i);
        array.setElement(obj, j);
    }

    private VectorWrapper array;
    private ItemComparator comparator;
    private int size;
}
