/*
 * Check-in row of an event: tri-state bytes for whether check-in is possible and done, a proximity
 * check, the overall count and the friends who checked in.
 */
package com.valtevo.me.client_modules.shared.gui.content;

import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;

/**
 * canCheckin: 0 loading, 1 yes, other no. isCheckedIn: 1 yes.
 */
public interface ICheckinContentBlock extends IContentBlock {

    public byte canCheckin();

    public byte isCheckedIn();

    /** whether the device is near enough to the event to check in */
    public boolean canCheckinNow();

    public int getOverallCheckinCount();

    public ICheckinInfo[] getFriendCheckins();
}
