/*
 * Constants for a few record type indexes, plus one flag per event name.
 */
package zendelia;

/**
 * The analytics record types (the indexes of AnalyticsEvents.eventNames) and which of them are
 * flagged: uploaded soon after they are recorded rather than at the upload interval.
 */
public final class RecordTypes {

    public static final int SEARCH = 1;
    public static final int VALUE = 3;
    public static final int NAMED_VALUE = 9;
    public static final int PAIR = 7;
    public static final int LOCATION = 13;

    /**
     * Every entry starts false, so a type is unflagged until its entry is set; index it with the
     * constants, for example flagged[SEARCH].
     */
    public static final boolean[] flagged = new boolean[AnalyticsEvents.eventNames.length];

    private RecordTypes() {
    }
}
