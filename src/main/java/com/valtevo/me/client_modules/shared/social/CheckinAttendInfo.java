/*
 * Holds one user's current check-in: place, comment, time stamp, time zone index and position. It
 * also keeps two tables keyed by event id, one of event ids with a check-in and one of Attendance
 * records. The two delta methods compare this instance with an older one through the shared
 * getDelta routine, each with its own change predicate, and fill tables the caller supplies.
 * loadFromStorage and writeToStorage share one binary layout headed by a version number. A stored
 * version other than the current one is skipped with a warning.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinAttendInfo;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckinAttendInfo implements ICheckinAttendInfo {
    /**
     * Decides whether a value stored under the same key in both the old and the new table counts
     * as changed.
     */
    private interface IChangedComparator {
        boolean changed(Object old, Object nu);
    }


    /**
     * Pairs an attendance state byte with the time stamp it was set at; equals and hashCode both
     * use the two fields.
     */
    public static class Attendance {
        private long timeStamp = 0;
        private byte attendanceState = 0;

        public Attendance(long timeStamp, byte attendance) {
            this.timeStamp = timeStamp;
            this.attendanceState = attendance;
        }

        /**
         * Leaves both the time stamp and the state at 0.
         */
        public Attendance() {

        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (int) attendanceState;
            // Folds the 64-bit time stamp into an int by xoring its high and low halves, which
            // keeps hashCode consistent with equals.
            result = prime * result
                    + (int) (timeStamp ^ (timeStamp >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Attendance other = (Attendance) obj;
            if (attendanceState != other.attendanceState) {
                return false;
            }
            if (timeStamp != other.timeStamp) {
                return false;
            }
            return true;
        }

        public void setTimeStamp(long utcTimeStamp) {
            this.timeStamp = utcTimeStamp;
        }

        public void setAttendanceState(byte b) {
            this.attendanceState = b;
        }
    }

    /**
     * Written first by writeToStorage; loadFromStorage reads nothing more when the stored value
     * differs.
     */
    private static final int SERIALIZATION_VERSION = 4;
    private int transactionID = 0;
    /**
     * Starts at -1, below any non-negative time stamp, so the check-in delta of a set instance
     * against a fresh one is always computed.
     */
    private long checkinTimeStamp = -1;
    private short timeZoneIndex;
    private String checkinPlaceId;
    private String checkinPlaceName;
    private String checkinComment;
    /**
     * Key and value are the same id string; writeToStorage writes the values, so the two must stay
     * equal.
     */
    private Hashtable checkinEventIds = new Hashtable(); //IDs -> IDs
    private Hashtable attendances = new Hashtable(); //IDs -> Attendance
    private Coord position;

    //the predicates for comparing
    private static IChangedComparator checkinChangeComparator = new IChangedComparator() {
        @Override
        public boolean changed(Object old, Object nu) {
            // Always false, so an id present in both tables is never reported as added; only new
            // ids count.
            return false;
        }
    };

    private static IChangedComparator attendanceChangeComparator = new IChangedComparator() {
        @Override
        public boolean changed(Object old, Object nu) {
            Attendance oldA = (Attendance) old;
            Attendance nuA = (Attendance) nu;

            // A new state counts only when it carries a strictly later time stamp. For example,
            // old (state 1, t=100) against new (state 2, t=90) is not a change, and neither is a
            // state change at an equal time stamp.
            return (oldA.attendanceState != nuA.attendanceState)
                    && (oldA.timeStamp < nuA.timeStamp);
        }
    };

    public boolean eventHasCheckIn(String eventId) {
        return checkinEventIds.containsKey(eventId);
    }

    public byte getAttendState(String eventId) {
        // Yields 0 for an unknown event, which is also the default state of an Attendance, so a 0
        // here does not prove the event has a record.
        return (!attendances.containsKey(eventId))
                ? 0
                : ((Attendance) attendances.get(eventId)).attendanceState;
    }

    public boolean eventHasAttendancy(String id) {
        return attendances.containsKey(id);
    }

    /**
     * When this check-in is older than the old one, both collectors are left untouched. For
     * example, this time 500 against old 700 adds nothing, while equal times do compute the delta.
     */
    public void getCheckinsDelta(CheckinAttendInfo oldInfo,
                                 Hashtable removedCollector, Hashtable addedCollector) {
        /** only a check-in that is not older than the old one counts */
        if (checkinTimeStamp >= oldInfo.checkinTimeStamp) {
            getDelta(checkinEventIds, oldInfo.checkinEventIds,
                    removedCollector, addedCollector, checkinChangeComparator);
        }
    }

    public void getAttendancesDelta(CheckinAttendInfo oldInfo,
                                    Hashtable removedCollector, Hashtable addedCollector) {
        getDelta(attendances, oldInfo.attendances, removedCollector, addedCollector, attendanceChangeComparator);
    }

    /**
     * calculates the deltas between two hashtables.
     * The removedCollector will contain all elements of the old hashtable
     * whose key is not anymore in the new hashtable.
     * The addedCollector will contain all elements of the new hashtable
     * whose key is new or whose value changed according to the comparator.
     */
    private static void getDelta(Hashtable nuSet, Hashtable oldSet,
                                 Hashtable removedCollector, Hashtable addedCollector,
                                 IChangedComparator changedComparator) {
        /** find out if there are new or changed elements */
        Enumeration myKeys = nuSet.keys();

        while (myKeys.hasMoreElements()) {
            Object nowKey = myKeys.nextElement();
            // True when the key already exists in the old table.
            boolean nuKeyAdded = oldSet.containsKey(nowKey);

            // A key goes to addedCollector when it is absent from the old table, or when it is
            // present and the comparator reports a change. Collectors are never cleared, so
            // existing entries with the same key are overwritten.
            if (!(nuKeyAdded && !changedComparator.changed(oldSet.get(nowKey),
                    nuSet.get(nowKey)))) {
                /** the element is new or changed */
                Object nowObject = nuSet.get(nowKey);
                addedCollector.put(nowKey, nowObject);
            }
        }

        /** find out if there are now missing old elements */
        Enumeration oldKeys = oldSet.keys();

        while (oldKeys.hasMoreElements()) {
            Object nowKey = oldKeys.nextElement();
            // Keys only in the old table go to removedCollector with their old value.
            boolean oldKeyRemoved = !nuSet.containsKey(nowKey);

            if (oldKeyRemoved) {
                removedCollector.put(nowKey, oldSet.get(nowKey));
            }
        }
    }

    public int getTransactionId() {
        return transactionID;
    }

    public void setTransactionID(int tid) {
        transactionID = tid;
    }

    public void setCheckinTimeStamp(long nuTimeStampUTC) {
        checkinTimeStamp = nuTimeStampUTC;
    }

    /** this is called by the deserialization */
    public void addCheckinEventID(String eventID) {
        // The same id given twice collapses into one entry.
        checkinEventIds.put(eventID, eventID);
    }

    /** this is called by the deserialization */
    public void addAttendance(String eventID, Attendance toAdd) {
        attendances.put(eventID, toAdd);
    }

    public Hashtable getCheckinIDs() {
        // Returns the live table, so changes made by the caller act on this object.
        return checkinEventIds;
    }

    public void clearCheckins() {
        // Clears only the check-in ids; attendances and the place fields stay as they are.
        checkinEventIds.clear();
    }

    @Override
    public String getUserCheckinPlaceId() {
        return checkinPlaceId;
    }

    @Override
    public String getUserCheckinPlaceName() {
        return checkinPlaceName;
    }

    public void setUserCheckinPlaceName(String nuPlaceName) {
        this.checkinPlaceName = nuPlaceName;
    }

    public void setUserCheckinPlaceId(String checkinPlaceId) {
        this.checkinPlaceId = checkinPlaceId;
    }

    public void setCheckinComment(String checkinComment) {
        this.checkinComment = checkinComment;
    }

    @Override
    public long getUserCheckinTimeStamp() {
        return checkinTimeStamp;
    }

    public void loadFromStorage(DataInputStream dIn) throws IOException {
        // The version comes first. On a mismatch the rest of the stream is left unread and every
        // field keeps its value.
        int streamVersion = Util.readInt(dIn);

        if (streamVersion != SERIALIZATION_VERSION) {
            if (CoreLog.canLogW()) {
                CoreLog.w("[CheckinAttendInfo] stored data is outdated, "
                        + "not read");
            }
        } else {
            // Fields are read in the order writeToStorage writes them. The tables are not cleared
            // first, so loading into a filled instance merges entries.
            transactionID = Util.readInt(dIn);
            checkinTimeStamp = Util.readLong(dIn);
            timeZoneIndex = Util.readShort(dIn);
            checkinPlaceId = Util.readShortLenString(dIn);
            checkinPlaceName = Util.readShortLenString(dIn);
            checkinComment = Util.readShortLenString(dIn);

            /** add all Attend checkin IDs */
            int checkinIdCount = (int) Util.readShort(dIn);

            for (int i = 0; i < checkinIdCount; i++) {
                addCheckinEventID(Util.readShortLenString(dIn));
            }

            /** add all Attendances */
            int attendancesCount = (int) Util.readShort(dIn);

            // Each attendance entry is the event id, then the state byte, then the long time
            // stamp.
            for (int i = 0; i < attendancesCount; i++) {
                String tmpEventId = Util.readShortLenString(dIn);
                byte tmpState = Util.readByte(dIn);
                long tmpTimeStamp = Util.readLong(dIn);
                Attendance nuAttendance = new Attendance(tmpTimeStamp, tmpState);
                addAttendance(tmpEventId, nuAttendance);
            }
        }
    }

    /** writes the same layout that loadFromStorage reads */
    public void writeToStorage(DataOutputStream dOut) throws IOException {
        Util.writeInt(dOut, SERIALIZATION_VERSION);
        Util.writeInt(dOut, transactionID);
        Util.writeLong(dOut, checkinTimeStamp);
        Util.writeShort(dOut, timeZoneIndex);
        // A null place id, name or comment is stored as an empty string instead.
        Util.writeShortLenString(dOut, (checkinPlaceId == null) ? ""
                : checkinPlaceId);
        Util.writeShortLenString(dOut, (checkinPlaceName == null) ? ""
                : checkinPlaceName);
        Util.writeShortLenString(dOut, (checkinComment == null) ? ""
                : checkinComment);

        /** add all Attend checkin IDs */
        Util.writeShort(dOut, (short) checkinEventIds.size());

        // The values are written, which equal the keys; the count before them is cast to short.
        Enumeration elements = checkinEventIds.elements();

        while (elements.hasMoreElements()) {
            Util.writeShortLenString(dOut, (String) elements.nextElement());
        }

        /** add all Attendances */
        Util.writeShort(dOut, (short) attendances.size());

        Enumeration elements1 = attendances.keys();

        while (elements1.hasMoreElements()) {
            String tmpEventId = (String) elements1.nextElement();
            Util.writeShortLenString(dOut, tmpEventId);

            Attendance tmpAttendance = (Attendance) attendances.get(tmpEventId);
            Util.writeByte(dOut, tmpAttendance.attendanceState);
            Util.writeLong(dOut, tmpAttendance.timeStamp);
        }
    }

    /**
     * Position is neither written nor read by the storage methods, so it lives in memory only.
     */
    public Coord getPosition() {
        return position;
    }

    public void setPosition(Coord coord) {
        position = coord;
    }

    public void setTimeZoneIndex(short nuIndex) {
        timeZoneIndex = nuIndex;
    }

    public short getTimeZoneIndex() {
        return timeZoneIndex;
    }

    @Override
    public String getUserCheckinComment() {
        return checkinComment;
    }
}
