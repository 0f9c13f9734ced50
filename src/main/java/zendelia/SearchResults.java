package zendelia;

/**
 * The base class for search result objects.
 */
public abstract class SearchResults extends SearchResults6
{
    /**
     * Default constructor.
     */
    protected SearchResults()
    {
    }


    /**
     * Get the total number of this search result.
     *
     * @return The number of total search results.
     */
    public abstract int getResultCount();


    /**
     * Get the specified search result object.
     *
     * @param index The index of interested search result.
     *
     * @return ZoomedLayer search result at the specified index.
     *
     * @throws IndexOutOfBoundsException When the index parameter
     * is does not point to a valid Object instance.
     */
    public abstract ZoomedLayer getResult(int index) throws IndexOutOfBoundsException;

}
