/*
 * Holds an ordered, named list of key/value filter attributes in a Vector. addFilter appends even
 * when the key is already present, while putFilter replaces the first entry that has the same key.
 * Lookups and removals scan from the front and act only on the first match, so when keys repeat,
 * getValue and indexOf never see the later entries.
 */
package zendelia;

import java.util.Vector;

public abstract class FilterList {
  protected String   name;
  protected Vector filters = new Vector();

  public final KeyValueAttribute getFilter(int i)
    throws IndexOutOfBoundsException
  {
      return (KeyValueAttribute)filters.elementAt(i);
  }

  protected final boolean removeFilterByKey(String s) {
    for(int i = 0; i < filters.size(); i++)
      if(((KeyValueAttribute)filters.elementAt(i)).getKey().equals(s))
      {
          filters.removeElementAt(i);
          return true;
      }

      return false;
  }

  public final void addFilter(KeyValueAttribute kvpair) {
     filters.addElement(kvpair);
  }

  /**
   * Copies references, so both lists then share the same attribute objects.
   */
  public final void addAllFilters(FilterList filterlist) {
      int size = filterlist.filters.size();
      for(int i = 0; i < size; i++)
          addFilter(filterlist.getFilter(i));

  }

  /**
   * Replacement keeps the position: keys [a, b] with put b=x give [a, b=x], while put c appends at
   * the end.
   */
  public final void putFilter(KeyValueAttribute attribute) {
    int pos = indexOf(attribute.getKey());
    if(pos == -1)
      addFilter(attribute);
    else
      filters.setElementAt(attribute, pos);
  }

  public final void addUserSource(byte c) {
      putFilter( new KeyValueAttribute("source", "user"));
  }

  /**
   * Both key and value must be equal, and only the first such entry is removed.
   */
  protected final boolean removeMatchingFilter(KeyValueAttribute attribute) {
    for(int i = 0; i < filters.size(); i++)
      if(((KeyValueAttribute)filters.elementAt(i)).getKey().equals(attribute.getKey())
          && ((KeyValueAttribute)filters.elementAt(i)).getValue().equals(attribute.getValue()))
      {
          filters.removeElementAt(i);
          return true;
      }

      return false;
  }

  public final int getFilterCount(){
      return filters.size();
  }

  public final String getValue(String s) {
    for(int i = 0; i < filters.size(); i++)
    {
      KeyValueAttribute p = (KeyValueAttribute)filters.elementAt(i);
      if(p.getKey().equals(s))
        return p.getValue();
    }

    return null;
  }

  public final String getName() {
      return name;
  }

  protected final int indexOf(String s) {
    for(int i = 0; i < filters.size(); i++) {
      if(((KeyValueAttribute)filters.elementAt(i)).getKey().equals(s))
        return i;
    }
    return -1;
  }
}
