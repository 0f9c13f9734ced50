/*
 * Builds one route maneuver from a parsed TreeNode: its scalar attributes, point, road infos,
 * cross streets and traffic regions, with the regions kept sorted by sort key. A later
 * updateTrafficFlow call fills the regions from a TrafficFlowTable and derives fast time, slow
 * time, delay and delay percent. Once these are nonzero, the time getters prefer them to the plain
 * distance / speed estimate. A separate list of traffic incidents is kept ordered by length and
 * can be cleared.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Vector;

public final class Maneuver2 implements NavigationState
{

	private GeoPoint point;
	/**
	 * Starts true. A road info that has country info overwrites it with its isCountryUnknown
	 * result, so whichever of current and turn road info comes later among the children decides.
	 */
	private boolean roadInfoFlag = true;
	private double distanceFromStart;
	private double distance;
	private double speed;
	private double heading;
	private RouteShape polyline;
	private double fastTime;
	private double slowTime;
	private double totalDelay;
	private double delayPercent;
	private String command;
	/**
	 * Kept ordered by TrafficRegion sort key through addTrafficRegion.
	 */
	private Vector trafficRegions;
	/**
	 * Stays null until the first setRoute call and is kept ordered by incident length.
	 */
	private Vector pendingEvents;
	private RoadInfo currentRoadInfo;
	private RoadInfo turnRoadInfo;
	/**
	 * Flat pairs: each cross street adds its name and then its progress as a Float, so element 2k
	 * is a name and element 2k+1 is its progress.
	 */
	private Vector crossStreets;
	private boolean	stackAdvise;
	private int	maneuverIndex;

	/**
	 * Reads the attributes first, then walks the children once, matching names without regard to
	 * case; children with other names are ignored. A missing polyline attribute gives an empty
	 * RouteShape.
	 */
	public Maneuver2(TreeNode node, double distanceFromStart, int maneuverIndex) {
		this.maneuverIndex = maneuverIndex;
		this.distanceFromStart = distanceFromStart;
		this.polyline = node.hasAttribute("polyline") ? new RouteShape(node.getAttribute("polyline")) : new RouteShape();
		this.distance = LogChannel.readFloat(node, "distance");
		this.speed = LogChannel.readFloat(node, "speed");
		this.heading = LogChannel.readFloat(node, "current-heading");
		LogChannel.readFloat(node, "max-instruction-distance");
		this.command = FieldCodec.readString(node, "command");
		this.trafficRegions = new Vector();
		this.crossStreets = new Vector();
		Enumeration children = node.getChildren();

		while(children.hasMoreElements()) {
			TreeNode child = (TreeNode)children.nextElement();
			String name = child.getName();
			if(name.equalsIgnoreCase("point")) {
				this.point = new GeoPoint(child);
			} else if(name.equalsIgnoreCase("current-roadinfo")) {
				this.currentRoadInfo = new RoadInfo(child);
				if (this.currentRoadInfo.getCountryInfo() != null) {
					roadInfoFlag = this.currentRoadInfo.isCountryUnknown();
				}
			} else if(name.equalsIgnoreCase("turn-roadinfo")) {
				this.turnRoadInfo = new RoadInfo(child);
				if(turnRoadInfo.getCountryInfo() != null){
					roadInfoFlag = this.turnRoadInfo.isCountryUnknown();
				}
			} else if(name.equalsIgnoreCase("intersection-roadinfo")) {
				new RoadInfo(child);
			} else if(name.equalsIgnoreCase("stack-advise")) {
				// Set as soon as any stack-advise child appears, whatever the child contains.
				this.stackAdvise = true;
			} else if(name.equalsIgnoreCase("turn-map")) {
				new MapViewConfig(child);
			} else if(name.equalsIgnoreCase("cross-street")) {
				this.crossStreets.addElement(FieldCodec.readString(child,"name"));
				// Progress is narrowed to float before boxing, so it keeps only float precision.
				this.crossStreets.addElement(new Float((float)LogChannel.readFloat(child,"progress")));
			} else if(name.equalsIgnoreCase("traffic-region")) {
				// Each region is given this maneuver's start distance and index.
				this.addTrafficRegion(new TrafficRegion(child, this.distanceFromStart, this.maneuverIndex));
			}
		}

		// With no turn-roadinfo child, a RoadInfo built from a null node is used, so getEnd does
		// not return null.
		if(turnRoadInfo == null)
			turnRoadInfo = new RoadInfo(null);
	}

	public final boolean isActive() {
		return roadInfoFlag;
	}

	public final RoadInfo getStart() {
		return this.currentRoadInfo;
	}

	public final RoadInfo getEnd() {
		return this.turnRoadInfo;
	}

	/**
	 * Returns the maneuver's distance from the start of the trip.
	 */
	public final double getHeading() {
		return this.distanceFromStart;
	}

	/**
	 * Returns the speed attribute.
	 */
	public final double getDistanceLeft() {
		return this.speed;
	}

	/**
	 * Returns the current-heading attribute.
	 */
	public final double getSpeedLimit() {
		return this.heading;
	}

	public final double getBearing() {
		// Uses the traffic-based fastTime unless the command is DT.U or fastTime is still zero;
		// otherwise it falls back to distance / speed. Example: distance 500, speed 10 and
		// fastTime 0 give 50.
		return this.isDtUCommand() | this.fastTime == 0.0D?this.getTime():this.fastTime;
	}

	public final double getProgress() {
		// Same choice as getBearing, but using slowTime.
		return this.isDtUCommand() | this.slowTime == 0.0D?this.getTime():this.slowTime;
	}

	public final long getElapsedTime() {
		// Divides the delay by 60 and rounds half up. Example: 89 gives 1 (remainder 29) and 90
		// gives 2 (remainder 30).
		long minutes = (long)(this.totalDelay / 60.0D);
		return this.totalDelay % 60.0D >= 30.0D?minutes + 1L:minutes;
	}

	public final String getCommand() {
		return this.command;
	}

	public final double getDistance() {
		return this.distance;
	}

	public final double getTotalDelay() {
		return this.totalDelay;
	}

	/**
	 * Pairs regions by position only up to the shorter list. Where paired regions are equal, it
	 * copies the current speed and delay value from the other maneuver.
	 */
	final void copyTrafficFlowFrom(Maneuver2 other) {
		int otherCount = other.trafficRegions.size();
		int count = this.trafficRegions.size();
		int index = 0;

		while(index < otherCount && index < count) {
			TrafficRegion otherRegion = (TrafficRegion)other.trafficRegions.elementAt(index);
			TrafficRegion region = (TrafficRegion)this.trafficRegions.elementAt(index);
			if(region.equals(otherRegion)) {
				region.setCurrentSpeed(otherRegion.getCurrentSpeed());
				region.setDelayValue(otherRegion.getDelayValue());
			}
			++index;
		}

	}

	/**
	 * Inserts the event before the first one with a strictly greater length, so events of equal
	 * length keep their arrival order. Example: existing lengths 3 and 5 plus a new 5 give 3, 5,
	 * new 5.
	 */
	public final void setRoute(TrafficIncident2 event) {
		if(this.pendingEvents == null) {
			this.pendingEvents = new Vector();
		}

		int count = this.pendingEvents.size();
		boolean inserted = false;

		for(int index = 0; index < count; ++index) {
			TrafficIncident2 trafficEvent = (TrafficIncident2)this.pendingEvents.elementAt(index);
			if(event.getLength() < trafficEvent.getLength()) {
				this.pendingEvents.insertElementAt(event, index);
				inserted = true;
				break;
			}
		}

		if(!inserted) {
			this.pendingEvents.addElement(event);
		}

	}

	public final boolean isOffRoute() {
		return this.stackAdvise;
	}

	public final GeoPoint getStep() {
		return this.point;
	}

	/**
	 * Clears only the incident list; traffic regions and the derived times are kept.
	 */
	public final void reset() {
		if(this.pendingEvents != null) {
			this.pendingEvents.removeAllElements();
		}

	}

	public final boolean isReady() {
		// True for commands that start with DT. except exactly DT.U.
		return !this.isDtUCommand() && this.command.startsWith("DT.");
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Maneuver-" + this.maneuverIndex + ",")
			.append("distanceFromStartOfTrip=" + this.distanceFromStart + ",")
			.append("distance=" + this.distance + ",")
			.append("speed=" + this.speed + ",")
			.append("currentHeading=" + this.heading + "\n")
			.append("DataPolyLine=" + this.polyline);

		return buffer.toString();
	}

	public final TrafficRegion getTrafficRegion(int index) {
		return (TrafficRegion)this.trafficRegions.elementAt(index);
	}

	public final int getTrafficRegionCount() {
		return this.trafficRegions != null?this.trafficRegions.size():0;
	}

	private double getTime() {
		// A zero speed gives 0 instead of dividing by zero.
		return this.speed != 0.0D?this.distance / this.speed:0.0D;
	}

	private boolean isDtUCommand() {
		return "DT.U".equals(this.command);
	}

	public final RouteShape getGuidance() {
		return this.polyline;
	}

	/**
	 * Does nothing for a null table. Otherwise it zeroes the four derived values and walks every
	 * region, copying flow data when the table has some for that region's location. It adds length
	 * / speed to fastTime and length / free-flow speed to slowTime, skipping any region where
	 * either speed is zero.
	 */
	public final void updateTrafficFlow(TrafficFlowTable table) {
		if(table != null) {
			int count = this.trafficRegions.size();
			this.fastTime = 0.0D;
			this.slowTime = 0.0D;
			this.totalDelay = 0.0D;
			this.delayPercent = 0.0D;
			if(Debug.DEBUG) {
				DebugLog.logMessage("Updating traffic Flow for " + this.maneuverIndex, 1024L, (byte) 8);
			}

			for(int index = 0; index < count; ++index) {
				// Default color code for traffic logging, replaced by the first character of the
				// flow's color when that text is non-empty.
				char colorCode = 85;
				TrafficRegion region = (TrafficRegion)this.trafficRegions.elementAt(index);
				TrafficFlow flow = table.getFlow(region.getLocation());
				if(flow != null) {
					region.setColor(flow.getColor());
					region.setFreeFlowSpeed(flow.getFreeFlowSpeed());
					region.setSpeed(flow.getSpeed());
					region.updateDelay();
					region.setVersion(flow.getVersion());
					region.setType(flow.getType());
					if(Debug.DEBUG) {
						DebugLog.logMessage(flow.toString(), 1024L, (byte) 8);
					}

					if(Debug.TRAFFIC_LOGGING) {
						String color = flow.getColor();
						if(color != null && color.length() > 0) {
							colorCode = color.charAt(0);
						}

						NbiLogger.logTrafficFlow2(flow.getDescription(), flow.getLocation(), colorCode, flow.getSpeed(), flow.getFreeFlowSpeed());
					}
				}

				// A region with no flow in this table still counts if it already carries both
				// speeds from earlier.
				if(region.getSpeed() != 0.0D && region.getFreeFlowSpeed() != 0.0D) {
					this.fastTime += (double)region.getLength() / region.getSpeed();
					this.slowTime += (double)region.getLength() / region.getFreeFlowSpeed();
				}
			}

			// A delay is recorded only when fastTime exceeds slowTime. The percent is set only
			// when slowTime is positive and the delay is at least 60, and it is capped at 100.
			// Example: fast 300 and slow 200 give a delay of 100 and a percent of 50.
			if(this.fastTime > this.slowTime) {
				this.totalDelay = this.fastTime - this.slowTime;
				if(this.slowTime > 0.0D && this.totalDelay >= 60.0D) {
					this.delayPercent = this.totalDelay * 100.0D / this.slowTime;
					if(this.delayPercent > 100.0D) {
						this.delayPercent = 100.0D;
					}
				}
			}
		}

	}

	// Keeps the regions sorted by their sort key.
	private void addTrafficRegion(TrafficRegion region) {
		int count = this.trafficRegions.size();

		for(int index = 0; index < count; ++index) {
			TrafficRegion existing = (TrafficRegion)this.trafficRegions.elementAt(index);
			// A strict less-than keeps regions with equal keys in arrival order; the traffic log
			// line is written only for regions appended at the end.
			if(region.getSortKey() < existing.getSortKey()) {
				this.trafficRegions.insertElementAt(region, index);
				return;
			}
		}

		this.trafficRegions.addElement(region);
		if(Debug.TRAFFIC_LOGGING) {
			NbiLogger.logTrafficRegion(this.maneuverIndex, region.getStartDistance(), region.getLength(), region.getLocation());
		}

	}


}
