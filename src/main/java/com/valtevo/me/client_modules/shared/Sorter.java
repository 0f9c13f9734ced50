package com.valtevo.me.client_modules.shared;

import java.util.Vector;

/**
 * Contains static methods for sorting Vectors according to self-made comparators.
 */
public class Sorter
{
  /**
   * Constructor
   */
  private Sorter()
  {}
  
  /**
   * Interface for a self-made comparator for objects.
   */
  public interface IComparator
  {
    /**
     * Compares the two given objects and returns -1 if a comes before b in the
     * desired sort order, 0 if a and b are equal in that order. Returns 1 if a
     * comes after b in the desired sort order.
     * @param a Object
     * @param b Object
     * @return -1, 0 or 1 depending on comparison results.
     */
    public byte aLargerB(Object a, Object b);
  }
  
  /**
   * Sorts and changes the input vector using the given comparator.
   * @param toSort Vector to sort. Replaced by sorted vector
   * @param comparator Comparator defining the sort order.
   * @return True if the vector was sorted, false if not or the comparator is <code>null</code>.
   */
  public static boolean bubbleSort( Vector toSort, IComparator comparator )
  {
    // A null comparator is wrapped as the first array entry, so the overload below leaves the
    // vector untouched and returns false.
    return bubbleSort( toSort, new IComparator[]{ comparator } );
  }
  
  /**
   * Sorts and changes the input vector. The first comparator defines the primary
   * sort order; the following comparators are used in turn to refine the order of
   * elements the previous ones consider equal.
   * @param toSort Vector to sort. Replaced by sorted vector
   * @param comparators Comparators used for sorting, in order of priority.
   * @return True if the vector was sorted, false if not or the first comparator is <code>null</code>.
   */
  public static boolean bubbleSort( Vector toSort, IComparator[] comparators )
  { boolean _rc_ = false;
    
    if( (comparators != null) && (comparators.length >= 1) && (comparators[ 0 ] != null) )
    { int i, j;
      Object a,b;
      int sortStart = 0;
      // With 0 or 1 elements sortEnd is at most 0 and no pass runs.
      int sortEnd = toSort.size() - 1;
      int lowestChange;
      int highestChange;
      byte rc;
      
      // A pass without a swap leaves sortStart at size(), which exceeds sortEnd and ends the loop.
      while( sortStart < sortEnd )
      {
        lowestChange = sortStart;
        highestChange = sortEnd;
        // bubble up; the next pass starts just before the first swap
        sortStart = toSort.size();
        for( i = lowestChange; i < highestChange; i++ )
        { a = toSort.elementAt(i);
          b = toSort.elementAt(i+1);
          
          rc = comparators[ 0 ].aLargerB( a, b );
          
          // Later comparators only break ties. The first non-zero result decides, and only its
          // sign is used.
          for( j = 1; (rc == 0) && (j < comparators.length); j++ )
          { rc = comparators[ j ].aLargerB( a, b );
          }// for( j )
          // Only a strictly positive result swaps, so elements that compare equal keep their
          // relative order.
          if( rc > 0 )
          {
            // The result is true only if at least one swap happened; an already ordered vector
            // yields false.
            _rc_ = true;
            
            a = toSort.elementAt(i);
            toSort.setElementAt( toSort.elementAt(i+1) , i );
            toSort.setElementAt(a, i + 1);
            
            if( i < sortStart )
            {
              // The element moved down to i may still be smaller than its left neighbour, so the
              // next pass starts one position earlier.
              sortStart = i - 1;
              if( sortStart < 0 )
              { sortStart = 0;
              }
            }
            else if( i > sortEnd )
            {
              sortEnd = i + 1;
            }
          }
        }// for( i )
      }
    }// if( comparator != null )
    
    return _rc_;
  }// bubbleSort()
  
}
