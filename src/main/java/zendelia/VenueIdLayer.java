/*
 * Venue layer that keys its venues by "venue-id".
 */
package zendelia;

public final class VenueIdLayer extends VenueLayer
{

    public VenueIdLayer()
    {
    }

    @Override
    protected final String getVenueKey()
    {
        return "venue-id";
    }
}
