/*
 * Navigation state contract. setRoute takes a route, and getters report delay, start and end road
 * info, distances, progress, command, bearing, heading, speed limit, guidance shape and elapsed
 * time. Flags report readiness, activity and off-route status.
 */
package zendelia;

public interface NavigationState {

	public void setRoute(TrafficIncident2 route);
	public double getTotalDelay();
	public RoadInfo getStart();
	public double getDistanceLeft();
	public RoadInfo getEnd();
	public boolean isOffRoute();
    public GeoPoint getStep();
	public double getProgress();
	public String getCommand();
	public double getDistance();
	public double getBearing();
	public double getSpeedLimit();
	public RouteShape getGuidance();
	public double getHeading();
	public long getElapsedTime();
	public boolean isReady();
	public boolean isActive();
	public void reset();   
}
