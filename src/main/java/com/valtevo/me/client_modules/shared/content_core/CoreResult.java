package com.valtevo.me.client_modules.shared.content_core;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.shared.events.EventPresentation;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A user event bound to a subscription, with a cached distance to the latest position and lock
 * bits that decide whether it is kept and stored.
 */
public class CoreResult extends ClientUserEvent implements ICoreSerialisable {

	/** if the accuracy estimation is below this value, the plain distance is shown; otherwise a range or an approximate value. */
	private static final float ACCURACY_THRESHOLD_FOR_WITHIN = 100f;

	private long subscriptionID;

	/** the subscription ID as Long object. */
	private Long subscriptionIDobject; 

	/** bit set of reasons why this subscription should be kept. */
	private byte keepLocks;

	/** remember the content'ish ID so that we can check if a user event has changed. */
	private int contentCode = 0;

	/* ----- transient stuff below ----- */
	private int distanceID = Integer.MIN_VALUE;
	private float currentDistance = 0;
	// tmpDistanceString is cached so that not all items in the scene have to re-compute their strings when the position changes. 
	private String tmpDistanceString = "";
	private float tmpDistanceAccuracy = 0;
	private boolean outdated;
	private IPositionCache positionCache;


	public CoreResult(IPositionCache cache) {
		super();
		this.keepLocks = 0;
		this.outdated = false;
		this.positionCache = cache;
	}

	public CoreResult(ClientUserEvent ue, long id, IPositionCache cache) {
		this(cache);

		setSubscriptionId(id);
		setPresentation(new EventPresentation());
		setAnchor(ue.getAnchor());

		setId(ue.getId());
		setOnDelete(ue.getOnDelete());
		setOnExecute(ue.getOnExecute());
		setOnReceive(ue.getOnReceive());
		setOnShowDetails(ue.getOnShowDetails());
		setEasterEgg(ue.isEasterEgg());
		setAdditionalSortingIndices(ue.getAdditionalSortingIndices());
		// A non-positive trigger distance leaves this result's own value unchanged.
		if (ue.getTriggerDistanceMeters() > 0) {
			setTriggerDistanceMeters(ue.getTriggerDistanceMeters());
		}
		setEventType(ue.getEventType());
		setAccesTokenWithResolver(ue.getAccesTokenWithResolver());
		setContentSnippet(ue.getContentSnippet());
		setContentBlockList(ue.getContentBlockList());
		setExtensionData(ue.getExtensionData());

		this.keepLocks = 0;

		if (ue.getPresentation() != null) {
			getPresentation().setHeadline(ue.getPresentation().getHeadline());
			getPresentation().setDesc(ue.getPresentation().getDesc());
			String iconUrl = ue.getPresentation().getIconUrl();
			// The presentation is a new object filled field by field; a null icon URL becomes "".
			getPresentation().setIconUrl( iconUrl == null ? "" : iconUrl);
			getPresentation().setLayout(ue.getPresentation().getLayout());
		} else {
			getPresentation().setHeadline("");
			getPresentation().setDesc("");
			getPresentation().setIconUrl("");
		}
		this.contentCode = ue.hashCode();
	}

	/** checks if all of the given lock bits are set */
	public boolean hasKeepLocks(byte locks) {
		// Passing 0 always returns true. With keepLocks 0b101, 0b001 matches and 0b011 does not.
		return (this.keepLocks & locks) == locks;
	}
	public boolean hasKeepLocks() {
		return this.keepLocks != 0;
	}

	public void setKeepLocks(byte locks) {
		this.keepLocks |= locks;
	}

	public byte getKeepLocks() {
		return this.keepLocks;
	}

	public void clearKeepLocks(byte locks) {
		this.keepLocks &= ~locks;
	}
	
	protected void setSubscriptionId(long id) {
		this.subscriptionID = id;
		// Keeps the boxed copy in step with the primitive, so the ID is only set here.
		this.subscriptionIDobject = new Long(this.subscriptionID);
	}

	/** determines whether the content of the core result is equal to the passed UserEvent. */
	public boolean contentEquals(ClientUserEvent currentUE) {
		return currentUE.equals(this);
	}

	/** drops the cached distance string to save memory for a longer sleep phase. */
	public void freeMemoryForSleepMode() {
		this.distanceID = -1; // invalidates the cached distance
		// After this, getDistanceText returns null until a recompute with a known position
		// rebuilds the string.
		this.tmpDistanceString = null;
	}

	/** return the current distance from the given position */
	public float getCurrentDistance() {
		// Without a position cache this returns the last computed distance, 0 if none was
		// computed.
		if (this.positionCache != null && this.positionCache.getLastPositionID() != this.distanceID) {
			recomputeDistance();
		}
		return this.currentDistance;
	}

	/** returns a code identifying the content, used to detect content changes. */
	public int getContentIdentificationCode() {
		return this.contentCode;
	}

	@Override
	public void setAnchor (PointAnchor anchor) {
		// When the cached distance is current, decrementing makes distanceID differ from the
		// position ID, so the next getCurrentDistance recomputes.
		this.distanceID--; // make sure that distance is being recomputed
		super.setAnchor(anchor);
	}

	/** recomputes the distance from the UEs anchor and the current position. also updates displayed string. */
	private void recomputeDistance() {
		if (this.getAnchor() != null && this.positionCache != null) {
			Coord currentPos = this.positionCache.getLatestPosition();
			if (currentPos != null) {
				boolean positionChanged = this.positionCache.getLastPositionID() != this.distanceID;
				if (positionChanged) {
					this.distanceID = this.positionCache.getLastPositionID();
					this.currentDistance = (float) WGS84.getInstance().getDistance(currentPos, this.getAnchor().getPoint());
				}
				// The text also depends on accuracy, so it is rebuilt when only the accuracy
				// changed.
				if (positionChanged || this.tmpDistanceAccuracy != this.positionCache.getLatestPositionAccuracy()) {
					this.tmpDistanceString = buildDistanceText();
				}
			}
		}
	}

	/** get the metersToString formated distance text */
	public String getDistanceText() {
		getCurrentDistance();
		return this.tmpDistanceString;
	}

	public boolean isOutdated() {
		return this.outdated;
	}

	public void setOutdated(boolean outdated) {
		this.outdated = outdated;
	}

	private String buildDistanceText() {
		if (this.positionCache == null) {
			return "";
		} else {
			this.tmpDistanceAccuracy = this.positionCache.getLatestPositionAccuracy();
			if (this.tmpDistanceAccuracy < ACCURACY_THRESHOLD_FOR_WITHIN) {
				return Utilities.metersToString(this.currentDistance, !DefaultOptions.USE_METRIC_SYSTEM);
			} else {
				// Example with the threshold of 100: distance 500 and accuracy 150 give 350 to
				// 650. Distance 200 and accuracy 150 give dmin 50, so only the upper bound 350 is
				// shown, after a provider prefix.
				float dmin = this.currentDistance - this.tmpDistanceAccuracy;
				float dmax = this.currentDistance + this.tmpDistanceAccuracy;
				if (dmin <= ACCURACY_THRESHOLD_FOR_WITHIN) {
					return StringProvider.instance().getString((short) 51) + Utilities.metersToString(dmax, !DefaultOptions.USE_METRIC_SYSTEM);
				} else {
					// Both bounds are formatted against dmax and share one suffix. If they render
					// the same, one value is shown with the prefix.
					String s1 = Utilities.metersToString(dmin, !DefaultOptions.USE_METRIC_SYSTEM, dmax);
					String s2 = Utilities.metersToString(dmax, !DefaultOptions.USE_METRIC_SYSTEM, dmax);
					String suff = Utilities.getScopeString(dmax, !DefaultOptions.USE_METRIC_SYSTEM);
					if (s1.equals(s2)) {
						return StringProvider.instance().getString((short) 51) + s1 + suff;
					} else {
						return s1 + " - " + s2 + suff;
					}
				}
			}
		}
	}

	public long getSubscriptionId() {
		return this.subscriptionID;
	}

	public Long getSubscriptionIDobject() {
		return this.subscriptionIDobject;
	}

	/** copies all values, but the subscription-related! */
	public void adoptValues(ClientUserEvent newUE) {
		setAnchor(newUE.getAnchor());		
		setOnDelete(newUE.getOnDelete());
		setOnExecute(newUE.getOnExecute());
		setOnReceive(newUE.getOnReceive());
		setOnShowDetails(newUE.getOnShowDetails());
		setPresentation(newUE.getPresentation());
		setEasterEgg(newUE.isEasterEgg());
		setAdditionalSortingIndices(newUE.getAdditionalSortingIndices());
		if (newUE.getTriggerDistanceMeters() > 0) {
			setTriggerDistanceMeters(newUE.getTriggerDistanceMeters());
		}
		setEventType(newUE.getEventType());
		setAccesTokenWithResolver(newUE.getAccesTokenWithResolver());
		setContentSnippet(newUE.getContentSnippet());
		setContentBlockList(newUE.getContentBlockList());
		setExtensionData(newUE.getExtensionData());

		this.contentCode = newUE.hashCode();
		this.distanceID--; // triggers recomputation

	}

	public boolean isToBeStored() {
		return this.keepLocks != 0;
	}

	@Override
	public void deserialize(CoreSerialisor s) throws IOException {
		deserialize(s.getPBSerialisor());
		DataInputStream in = s.getIn();
		setSubscriptionId(in.readLong());
		setTriggerDistanceMeters(in.readInt());
		this.keepLocks = in.readByte();
		// Taken after all fields are restored, so it is the hashCode of the loaded content, as the
		// constructor and adoptValues take it from the source event.
		this.contentCode = super.hashCode();
	}

	@Override
	public void serialize(CoreSerialisor s) throws IOException {
		DataOutputStream out = s.getOut();
		// The type short comes first because loadResults reads it to choose what to build, and
		// deserialize starts after it. The field order below must match deserialize.
		out.writeShort (getType());
		serialize(s.getPBSerialisor());
		out.writeLong(this.subscriptionID);
		out.writeInt(getTriggerDistanceMeters());
		out.writeByte(this.keepLocks);
	}

	/**
	 * Type written ahead of each serialised result; a subclass returns its own value.
	 */
	protected int getType() {
		return 0;
	}




}
