package zendelia;

import java.util.Vector;

/**
 * SearchOptions provides a common base class representing the various options which
 * can be applied towards a search.
 */

public abstract class SearchOptions
{
    protected String              scheme;
    /**
     * Never assigned in this class; setName, setCategory and setSortBy need a subclass to set it
     * first.
     */
    protected FilterList                    writer;
    /**
     * One shared zero-length array stands for "no state", so getState returns it rather than null.
     */
    private static final Object             emptyState = new byte[0];
    private boolean                         dirty;
    private boolean                         exactMatch;
    /**
     * Private and never reassigned, so getOffset always returns -1.
     */
    private int                         offset = -1;
    private boolean                         sorted;
    private BinaryPayload                           filter;
    private String                      language    = "en-US";
    private int                         maxResults  = 10;
    private Object                      state       = SearchOptions.emptyState;
    private byte                            searchStyle = (byte) 1;
    private GeoPoint2                    boundNorthWest;
    private GeoPoint2                    boundSouthEast;
    private GeoCoordinate                    origin;
    /**
     * Private and never reassigned, so getSearchFlags always returns 0.
     */
    private byte   flags = (byte) 0;
    private String  displayMode = "screen";
    
    {
        // Forcing the initialization of the bounds to null
        this.boundNorthWest = (GeoPoint2) null;
        this.boundSouthEast = (GeoPoint2) null;
    }

    /**
     * Construct a SearchOptions object with specified originating position.
     *
     * @param origin The originating position.
     *
     * @exception IllegalArgumentException If the parameter is null or neither an instance of
     * GpsFix2 nor an instance of GeoPoint2.
     */
    protected SearchOptions(GeoCoordinate origin)
    {
        // Only GpsFix2 or GeoPoint2 are accepted, and only at construction; setOrigin stores its
        // argument without this check.
        this.origin = origin;
        
        if (origin == null || ((origin instanceof GpsFix2) == false && (origin instanceof GeoPoint2) == false))
        {
            throw new IllegalArgumentException("Unknown position type");
        }
    }


    /**
     * Add a "name" filter with the specified input string.
     *
     * @param Name The string to search.
     */
    public final void setName(String Name)
    {
        this.writer.putFilter(new KeyValueAttribute("name", Name));
    }


    /**
     * Add a "category" filter with the specified category.
     *
     * @param Category The string to search.
     */
    public final void setCategory(String Category)
    {
        this.writer.addFilter(new KeyValueAttribute("category", Category));
    }


    /**
     * Set the sort by Information.
     *
     * @param sortBy The sort by Information
     */
    public final void setSortBy(String sortBy)
    {
        this.writer.putFilter(new KeyValueAttribute("sort-by", sortBy));
    }


    /**
     * Set the Display Mode Information. The default is "screen".
     *
     * @param mode The Display Mode Information
     */
    public final void setDisplayMode(String mode)
    {
        this.displayMode = mode;
    }


    /**
     * Get the DisplayMode Information.
     *
     * @return java.lang.String object representing the Display Mode Information.
     */
    public final String getDisplayMode()
    {
        return this.displayMode;
    }

    /**
     * Set the maximum number of results to be returned.
     *
     * @param maxResults The maximum number of results.
     */
    public final void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }


    /**
     * Set the search style.
     *
     * <p> Valid search styles are 1 (search), 2 and 3 (search more). For styles 2 and 3
     * the state of the previous search is taken from <code>proxObject</code> and the
     * display mode is set to "more".
     *
     * @param searchStyle The kind of search request that will be embedded inside this options object.
     * @param proxObject A previous search containing the results to be considered
     * for the "Search more" requests.
     *
     * @exception IllegalArgumentException If the searchStyle parameter is not among
     * the accepted values or if <code>proxObject</code> is null for styles 2 and 3.
     */
    public final void setSearchStyle(byte searchStyle, SearchResults6 proxObject)
    {
        // Only styles 1, 2 and 3 are accepted. The range is checked before anything is stored, so
        // an unknown style leaves the object untouched.
        if (searchStyle != 1 && searchStyle != 3
                && searchStyle != 2)
        {
            throw new IllegalArgumentException("Unknown search style");
        }

        // Stored before the proxObject check, so a null proxObject for styles 2 and 3 throws with
        // the new style already set.
        this.searchStyle = searchStyle;

        if (searchStyle == 3
                || searchStyle == 2)
        {
            if (proxObject == null)
            {
                throw new IllegalArgumentException("ProxPOIInformation cannot be null.");
            }
            else
            {
                // A previous search without a result falls back to the shared empty state.
                this.state = proxObject.getResult();

                if (this.state == null)
                {
                    // no state available
                    this.state = SearchOptions.emptyState;
                }

                // Replaces any mode set through setDisplayMode. Switching back to style 1 later
                // does not restore it.
                this.displayMode = "more";
            }
        }
        else
        {
            // Style 1 always discards state carried over from an earlier "more" search.
            this.state = SearchOptions.emptyState;
        }
    }


    /** 
     * Set the originating position.
     *
     * @param origin A position describing the
     * position with respect to which the searches are
     * performed.
     */
    public final void setOrigin(GeoCoordinate origin)
    {
        this.origin = origin;
    }


    /**
     * Set the bounds for the search operation.
     *
     * @param boundNorthWest the Northwest corner of the bounds box
     * @param boundSouthEast the Southeast corner of the bounds box
     */
    public final void setBounds(GeoPoint2 boundNorthWest, GeoPoint2 boundSouthEast)
    {
        // The corners are stored as given, with no null or ordering check.
        this.boundNorthWest = boundNorthWest;
        this.boundSouthEast = boundSouthEast;
    }


    /**
     * Set the flags to be applied to this search. The dirty flag is always cleared.
     *
     * @param dirtyFlag not used
     * @param exactMatch the exact match flag
     * @param sorted the sorted flag
     */
    public final void setFlags(boolean dirtyFlag, boolean exactMatch, boolean sorted)
    {
        // The first argument is ignored, so isDirty always returns false.
        this.dirty = false;
        this.exactMatch = exactMatch;
        this.sorted = sorted;
    }


    /**
     * Set filter for this search.
     *
     * @param filter the new filter
     */
    public final void setFilter(BinaryPayload filter)
    {
        this.filter = filter;
    }


    /**
     * Set the language for this search.
     *
     * @param language Specify the preferred language.
     */
    public final void setLanguage(java.lang.String language)
    {
        this.language = language;
    }


    /**
     * Get the offset value of this object.
     *
     * @return the offset
     */
    public final int getOffset()
    {
        return this.offset;
    }


    /**
     * Get the Maximum number of results requested for this object.
     *
     * @return int representing the  value set.
     */
    public final int getMaxResults()
    {
        return this.maxResults;
    }


    /**
     * Get the originating position.
     *
     * @return GpsFix2 or GeoPoint2 object.
     */
    public final GeoCoordinate getOrigin()
    {
        return this.origin;
    }


    /**
     * Get the whole-page size.
     *
     * @return always 0
     */
    public final int getPageSize()
    {
        return 0;
    }


    /**
     * Get search styles.
     *
     * @return the search style.
     */
    public final byte getSearchStyle()
    {
        return this.searchStyle;
    }


    /**
     * Get the search operation flags.
     *
     * @return Search operation flags.
     */
    public final byte getSearchFlags()
    {
        return this.flags;
    }
    
    /**
     * Get the requested route IDs.
     *
     * @return always null
     */
    public final byte[] getRouteID()
    {
    	return null;
       
    }


    /**
     * Get the search state of this object.
     *
     * @return object representing the cookie 
     */
    public final Object getState()
    {
        return this.state;
    }


    /**
     * Get the payload writer.
     */
    public final FilterList getWriter()
    {
        return this.writer;
    }


    /**
     * Get the Northwest corner of the search bounds, or null if not set.
     */
    public final GeoPoint2 getBoundNorthWest()
    {
        return this.boundNorthWest;
    }


    /**
     * Get the Southeast corner of the search bounds, or null if not set.
     */
    public final GeoPoint2 getBoundSouthEast()
    {
        return this.boundSouthEast;
    }


    /**
     * Get the dirty flag for the search operation request.
     * 
     * @return  True is the dirty flag was set. False otherwise;
     */
    public final boolean isDirty()
    {
        return this.dirty;
    }


    /**
     * Get the exact search flag for this operation.
     */
    public final boolean isExactMatch()
    {
        return this.exactMatch;
    }


    /**
     * Get the sorted flag for the search operation request.
     *
     * @return True is the sorted flag was set. False otherwise;
     */
    public final boolean isSorted()
    {
        return this.sorted;
    }
    
    /**
     * Get the list of route attributes.
     *
     * @return always null
     */
    public final Vector getRouteList()
    {
    	return null;
        
    }



    /**
     * Get the search Radius associated to this search
     *
     * @return always 0
     */
    public final int getRadius()
    {
        return 0;
    }


    /**
     * Get value of SearchBox attribute associated with the search.
     *
     * @return always 0
     */
    public final int getDistance()
    {
        return 0;
    }


    /**
     * Get the search filter associated with this search. If the filter value is not set
     * this method will return null.
     *
     * @return The search filter set by the application or null.
     */
    public final BinaryPayload getFilter()
    {
        return filter;
    }


    /**
     * Get the display format specified in this object.
     *
     * @return always null
     */
    public final String getFormat()
    {
        return null;
    }


    /**
     * Get the language.
     *
     * @return String representing the language currently set.
     */
    public final String getLanguage()
    {
        return this.language;
    }


    /**
     * Get the Search scheme from current SearchOptions instance.
     *
     * @return The SearchOptions's search scheme.
     */
    public final String getScheme()
    {
        return this.scheme;
    }


    /**
     * Get the width of the bitmap to be returned in this search.
     *
     * @return always 0
     */
    public final int getWidth()
    {
        return 0;
    }


    /**
     * Checks to see if this object is a route search.
     *
     * @return always false
     */
    public final boolean isRouteSearch()
    {
        return false;
    }
}
