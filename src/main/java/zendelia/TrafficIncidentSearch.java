/*
 * Search options for the traffic-incident scheme around a location, written by AllFilter.
 */
package zendelia;

public final class TrafficIncidentSearch extends SearchOptions
{
   public TrafficIncidentSearch(GeoCoordinate location)
   {
      super(location);

      scheme = "traffic-incident";
      writer = new AllFilter();
   }
}
