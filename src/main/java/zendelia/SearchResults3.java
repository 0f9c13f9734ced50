package zendelia;

import java.util.Vector;

/**
 * Keeps ZoomedLayer results in insertion order in a Vector and returns them by index. setTag and
 * setFlag write the result and finished fields inherited from SearchResults.
 */
public final class SearchResults3 extends SearchResults
{

  public SearchResults3()
  {
    results = new Vector();
  }

  @Override
  public final ZoomedLayer getResult(int i)
    throws IndexOutOfBoundsException
  {
    return (ZoomedLayer)results.elementAt(i);
  }

  public final void addResult(ZoomedLayer zoomedlayer)
  {
    results.addElement(zoomedlayer);
  }

  final void setTag(Object obj)
  {
    result = obj;
  }

  @Override
  public final int getResultCount()
  {
    return results != null ? results.size() : 0;
  }

  final void setFlag(boolean flag)
  {
    finished = flag;
  }

  private Vector results;
}
