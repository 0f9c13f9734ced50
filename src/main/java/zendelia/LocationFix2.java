package zendelia;

/**
 * Holds a GPS fix: position, time, heading, speed, sequence number and
 * related values. A value of -999 for latitude, longitude or heading means
 * that the value is not set.
 */
public final class LocationFix2 implements GpsFix2 {

	/**
	 * The constructor calls clear, which also sets latitude and longitude to -999, so a new fix
	 * starts with all three unset.
	 */
	private double heading = -999;
	private double latitude;
	private double longitude;
	private long time;
	private int sequence;
	private boolean sequenceSet;
	private double speed;
	private boolean speedSet;
	private long lastFixTime;
	private double altitude;
	private double climbRate;
	private double turnRate;
	private double verticalAccuracy;

	/**
	 * Sole constructor method.
	 */
	public LocationFix2() {
		super();
		clear();
	}

	@Override
	public final short getType() {
		return 2;
	}

	/**
	 * Sets the sequence number associated with this gps fix.
	 *
	 * @param val the sequence number of this gps fix.
	 */
	public final void setSequence(int val) {
		sequence = val;
		// sequenceSet lets a sequence of 0 be told apart from no sequence; clear resets both.
		sequenceSet = true;
	}

	/**
	 * Clears out the GpsFix2 values.
	 */
	public final void clear() {
		sequenceSet = false;
		speedSet = false;
		sequence = 0;
		heading = -999;
		// Latitude, longitude and heading return to -999; speed and the other numeric values
		// return to 0.
		latitude = -999;
		longitude = -999;
		speed = 0;
		time = 0;
		lastFixTime = 0;
		altitude = 0;
		climbRate = 0;
		turnRate = 0;
		verticalAccuracy = 0;
	}

	/**
	 * Sets the speed.
	 *
	 * @param speed The current speed
	 */
	public final void setSpeed(double speed) {
		this.speed = speed;
		// speedSet separates an explicit speed of 0 from an unset one, which getSpeed alone
		// cannot.
		speedSet = true;
	}

	/**
	 * Retrieves the speed set using <code>setSpeed</code>.
	 *
	 * @return The speed, or 0 if no speed has been set
	 */
	@Override
	public final double getSpeed() {
		return speed;
	}

	@Override
	public final double getHeading() {
		return heading;
	}

	@Override
	public final double getLatitude() {
		return latitude;
	}

	@Override
	public final double getLongitude() {
		return longitude;
	}

	/**
	 * Gets the time at which the GpsFix2 was valid.
	 */
	@Override
	public final long getTime() {
		return time;
	}

	@Override
	public double getClimbRate() {
		return climbRate;
	}

	@Override
	public double getTurnRate() {
		return turnRate;
	}

	@Override
	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}

	/**
	 * Sets the heading.
	 *
	 * @param val The heading of the GpsFix2
	 */
	public final void setHeading(double val) {
		// Setters do not validate, so passing -999 marks the value as unset again.
		heading = val;
	}

	/**
	 * Sets the latitude.
	 *
	 * @param val The latitude of the GpsFix2
	 */
	public final void setLatitude(double val) {
		latitude = val;
	}

	/**
	 * Sets the longitude.
	 *
	 * @param val The longitude of the GpsFix2
	 */
	public final void setLongitude(double val) {
		longitude = val;
	}

	/**
	 * Sets the time at which the GpsFix2 was valid.
	 */
	public final void setTime(long val) {
		time = val;
	}

	public void resetClimbRate(double altitude) {
		// The argument is not used; the rate is always set to 0.
		climbRate = 0;
	}

	public void resetTurnRate(double heading) {
		// The argument is not used; the rate is always set to 0.
		turnRate = 0;
	}

	public void setVerticalAccuracy(double accuracy) {
		verticalAccuracy = accuracy;
	}
}
