/*
 * The social state of one event as the GUI reads it. It covers likability, the like state and
 * count, and the comments loaded so far with a flag for more. It also covers check-in and
 * attendance availability, with the overall check-in count and friends' check-ins.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * What is known socially about an event: likes, comments, check-ins and attendance.
 * canCheckin/canAttend: 0 loading, 1 yes, other no. isCheckedIn: 1 yes.
 */
public interface ISocialInfo {

    public boolean isLikable();

    /** 0 while unknown */
    public byte getLikeState();

    public int getLikeCountOverall();

    public IEventComment[] getComments();

    public boolean hasMoreComments();

    public byte canCheckin();

    public byte isCheckedIn();

    public int getOverallCheckinCount();

    public ICheckinInfo[] getFriendCheckins();

    public byte canAttend();
}
