/*
 * Holds a name, URL, thumbnail, optional star rating and a FilterList of attributes, and getFilter
 * looks a name up in those attributes.
 */
package zendelia;

public final class PoiMetadata
{
    private StarRating rating;
    private FormattedTextList thumbnail;
    private FilterList attributes;
    private String name;
    private String url;

    public final void setRating(StarRating newRating)
    {
        rating = newRating;
    }

    public final void setThumbnail(FormattedTextList formattedList)
    {
        thumbnail = formattedList;
    }

    public final void setAttributes(FilterList capabilitySet)
    {
        attributes = capabilitySet;
    }

    public final void addAttributes(FilterList capabilitySet)
    {
        // The first list passed in becomes the attributes object itself; later calls hand their
        // filters to that same object's addAllFilters.
        if(attributes == null)
            attributes = capabilitySet;
        else
            attributes.addAllFilters(capabilitySet);
    }

    public final FilterList getAttributes()
    {
        return attributes;
    }

    public final String getFilter(String name)
    {
        // Null when no attributes were set.
        return attributes == null ? null : attributes.getValue(name);
    }

    /**
     * Reads the rating directly, so callers check hasRating first; with no rating this throws
     * NullPointerException, and so does getRatingStar.
     */
    public final String getMPAARating()
    {
        return rating.getLabel();
    }

    public final String getName()
    {
        return name;
    }

    public final int getRatingStar()
    {
        return rating.getStar();
    }

    public final String getUrl()
    {
        return url;
    }

    public final FormattedTextList getThumbnail()
    {
        return thumbnail;
    }

    public final boolean hasRating()
    {
        return rating != null;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }
}
