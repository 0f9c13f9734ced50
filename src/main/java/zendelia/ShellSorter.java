/*
 * Sorts a VectorWrapper in place with gapped insertion passes. For each gap taken from a GeoMath
 * sequence built from the list size, it runs one insertion pass over the whole list, holding an
 * item aside while larger-or-equal predecessors shift up by the gap.
 */
package zendelia;

public final class ShellSorter {
   private VectorWrapper list;
   private ItemComparator comparator;
   private GeoMath gaps;

   private ShellSorter(VectorWrapper list, ItemComparator comparator, GeoMath gaps) {
      this.list = list;
      this.comparator = comparator;
      this.gaps = gaps;
   }

   public static void sort(VectorWrapper items, ItemComparator comparator) {
      GeoMath gapSequence = new GeoMath(items.size());
      ShellSorter sorter = new ShellSorter(items, comparator, gapSequence);

      while(!sorter.gaps.isAtEnd()) {
         int gap = sorter.gaps.next();

         for(int i = 0; i < sorter.list.size(); ++i) {
            Object item = sorter.list.getElement(i);

            Object previous;
            int j;
            // The condition compares less than or equal, so equal items are moved past each other
            // and the order of ties is not kept. When the loop stops, j is the slot for the held
            // item.
            for(j = i; j >= gap && sorter.comparator.compare(item, previous = sorter.list.getElement(j - gap)) <= 0; j -= gap) {
               sorter.list.setElement(previous, j);
            }

            sorter.list.setElement(item, j);
         }
      }

   }
}
