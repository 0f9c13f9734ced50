/*
 * A map pin whose Place is built from a traffic incident; a field keeps the incident itself
 * reachable within the package.
 */
package zendelia;

import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Place;

public final class TrafficIncidentPin extends Pin
{
    public TrafficIncidentPin(int style,TrafficIncident2 trafficincident)
    {
        super(style,new Place(trafficincident));
        incident = trafficincident;
    }    
    
    TrafficIncident2 incident;
}
