package zendelia;

import java.util.Vector;

/**
 * <p>
 * Specifies a time period during which certain activity is scheduled to occur.
 * </p>
 */
public final class TimeWindow {

	/**
	 * Setters store values without checks, so a start after the end, or allDay together with
	 * explicit times, is kept as given.
	 */
	private boolean allDay;
	private long startTime;
	private long endTime;
	private int utcOffset;
	private boolean indeterminateTime;
	private boolean flagged;
	/**
	 * Details keep insertion order, so index 0 is the first one added.
	 */
	private Vector performanceDetails;

	/**
	 * The constructor. Sets up local variables.
	 */
	public TimeWindow() {
		// All flags are false and all times and the offset are 0 until set.
		super();

		// The vector starts with capacity one and grows on demand.
		performanceDetails = new Vector(1);
	}

	/**
	 * Set whether the time window represents all day.
	 *
	 * @param val <code>true</code> if the time window represents all day
	 */
	public final void setAllDay(boolean val) {
		allDay = val;
	}

	/**
	 * Set whether the time window is indeterminate.
	 *
	 * @param val <code>true</code> if the time window is indeterminate
	 */
	public final void setIndeterminateTime(boolean val) {
		indeterminateTime = val;
	}

	/**
	 * Set whether the time window is flagged.
	 *
	 * @param val <code>true</code> if the time window is flagged
	 */
	public final void setFlagged(boolean val) {
		flagged = val;
	}

	/**
	 * Sets the end time of the window.
	 *
	 * @param val the end time as a <code>long</code>
	 */
	public final void setEndTime(long val) {
		endTime = val;
	}

	/**
	 * Sets the UTC offset of the window.
	 *
	 * @param val the UTC offset as a <code>int</code>
	 */
	public final void setUtcOffset(int val) {
		utcOffset = val;
	}

	/**
	 * Gets the performance detail at <code>index</code>.
	 *
	 * @param index the index of the detail to get
	 * @return the requested detail as a <code>KeyValueAttribute</code>
	 * @throws IndexOutOfBoundsException if index &lt; 0 || index &gt;= {@link #getPerformanceDetailsCount()}
	 */
	public final KeyValueAttribute getPerformanceDetail(int index)
			throws IndexOutOfBoundsException {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of the declared
		// exception.
		return (KeyValueAttribute) performanceDetails.elementAt(index);
	}

	/**
	 * Adds a performance detail to the window.
	 *
	 * @param detail the detail to add
	 */
	public final void addPerformanceDetail(KeyValueAttribute detail) {
		// Null is stored unchanged and later returned as null by getPerformanceDetail.
		performanceDetails.addElement(detail);
	}

	/**
	 * Gets the end time of the window.
	 *
	 * @return the end time
	 */
	public final long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the number of performance details associated with the window.
	 *
	 * @return the number of performance details
	 */
	public final int getPerformanceDetailsCount() {
		return performanceDetails.size();
	}

	/**
	 * Gets the start time of the window.
	 *
	 * @return the start time
	 */
	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Gets the UTC offset of the window.
	 *
	 * @return the offset
	 */
	public final int getUtcOffset() {
		return utcOffset;
	}

	/**
	 * Returns whether the window represents all day.
	 *
	 * @return <code>true</code> if the window represents all day
	 */
	public final boolean isAllDay() {
		return allDay;
	}

	/**
	 * Returns whether this time window is indeterminate.
	 *
	 * @return <code>true</code> if the time is indeterminate
	 */
	public final boolean isIndeterminateTime() {
		return indeterminateTime;
	}

	/**
	 * Returns whether the window is flagged.
	 *
	 * @return <code>true</code> if the window is flagged
	 */
	public final boolean isFlagged() {
		return flagged;
	}

	/**
	 * Sets the start time of the window.
	 *
	 * @param val the start time as a <code>long</code>
	 */
	public final void setStartTime(long val) {
		startTime = val;
	}

}
