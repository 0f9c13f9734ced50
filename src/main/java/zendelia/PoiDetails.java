/*
 * Mutable holder for one point of interest: its id, tagline, icon, location and entrance payloads,
 * sponsored and enhanced flags, rating figures and an ordered list of key-value pairs. The pairs
 * are appended in order and read back either by index or by key.
 */
package zendelia;

import java.util.Vector;

public class PoiDetails
{
    private BinaryPayload entrance;
    private FormattedTextList icon;
    private boolean sponsored;
    private boolean enhancedPoi;
    private String tagline;
    private float averageRating;
    private int ratingsCount;
    /**
     * Starts false; hasRating reports it.
     */
    private boolean rated;
    private BinaryPayload location;
    private String poiId;


    public void markRated(boolean flag)
    {
        rated = true;
    }

    public void setEnhancedPOI(boolean flag)
    {
        enhancedPoi = flag;
    }

    public void setSponsored(boolean flag)
    {
        sponsored = flag;
    }

    public void setTagline(String tagline)
    {
        this.tagline = tagline;
    }

    public void setLocation(BinaryPayload statuspayload)
    {
        location = statuspayload;
    }

    public void setIcon(FormattedTextList icon)
    {
        this.icon = icon;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of the declared
     * exception, for any index outside 0 to getDataPairCount() - 1.
     */
    public KeyValueAttribute getDataPair(int index)
        throws IndexOutOfBoundsException
    {
        return (KeyValueAttribute)dataPairs.elementAt(index);
    }

    public void setRatingsCount(int ratingsCount)
    {
        this.ratingsCount = ratingsCount;
    }

    public void setAverageRating(float f)
    {
        averageRating = f;
    }

    public void setEntrance(BinaryPayload statuspayload)
    {
        entrance = statuspayload;
    }

    public BinaryPayload getLocation()
    {
        return location;
    }

    /**
     * Duplicates are kept, and getDataValue returns the earliest pair with a matching key.
     */
    public void addDataPair(KeyValueAttribute keyvaluePair)
    {
        dataPairs.addElement(keyvaluePair);
    }

    public float getAverageRating()
    {
        return averageRating;
    }

    public int getDataPairCount()
    {
        return dataPairs.size();
    }

    /**
     * Keys match ignoring case, so a pair added as "Hours" is found by "hours". The first match
     * wins, and null comes back when none matches, including for a null key.
     */
    public String getDataValue(String key)
    {
        int size = dataPairs.size();
        for(int index = 0; index < size; index++)
        {
            KeyValueAttribute keyvaluePair = (KeyValueAttribute)dataPairs.elementAt(index);
            if(keyvaluePair.getKey().equalsIgnoreCase(key))
                return keyvaluePair.getValue();
        }

        return null;
    }

    public String getID()
    {
        return poiId;
    }

    public int getRatingsCount()
    {
        return ratingsCount;
    }

    public String getTagline()
    {
        return tagline;
    }

    public boolean hasRating()
    {
        return rated;
    }

    public boolean isEnhancedPOI()
    {
        return enhancedPoi;
    }

    public boolean isSponsored()
    {
        return sponsored;
    }

    public FormattedTextList getIcon()
    {
        return icon;
    }

    public BinaryPayload getEntrance()
    {
        return entrance;
    }

    public void setID(String s)
    {
        poiId = s;
    }

    public PoiDetails()
    {
        // The list starts with room for one pair and grows as pairs are added.
        dataPairs = new Vector(1);
    }

    private Vector dataPairs;
}
