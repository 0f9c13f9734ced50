/*
 * Row for an event one can attend: tri-state bytes for attending, counts per attend type and
 * friends' attend infos. Timing is given as millisecond date ranges and single dates.
 */
package com.valtevo.me.client_modules.shared.gui.content;

import com.valtevo.me.client_modules.shared.gui.social.IAttendInfo;

/**
 * An event one can attend. canAttend: 0 loading, 1 yes, other no. isAttended: 1 yes, 2 no, 3 maybe.
 */
public interface IEventContentBlock extends IContentBlock {

    public boolean hasTimingInfo();

    public byte canAttend();

    public byte isAttended();

    /** number of people with the given attend type */
    public int getAttendCount(byte attendType);

    public IAttendInfo[] getFriendAttendInfos();

    /** {start, end} pairs in ms */
    public long[][] getRanges();

    /** single dates in ms */
    public long[] getDates();
}
