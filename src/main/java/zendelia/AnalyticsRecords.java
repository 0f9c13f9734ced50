/*
 * Creates typed StoredRecords and stamps each one with a class-wide increasing id and a GPS-epoch
 * time. Every record is kept in a synchronized Vector, which the upload query copies when it
 * receives this object as its event. All create methods go through newRecord, which stores the
 * record before the caller fills in its fields. The applied config is only stored and returned
 * here.
 */
package zendelia;

import java.util.Vector;

/**
 * The analytics records kept for upload, and how each kind of record is made.
 */
public final class AnalyticsRecords extends RequestEvent {

    /**
     * Shared by all instances; nextId pre-increments it, so after setLastId(41) the next record
     * gets id 42.
     */
    private static int lastId;

    private Vector records = new Vector();
    private AnalyticsConfig config;

    /** Seconds since the GPS epoch. */
    public static long currentTime() {
        return RequestAdapter.getGpsServerTimeFromJavaTime(System.currentTimeMillis());
    }

    public static synchronized void setLastId(int id) {
        lastId = id;
    }

    /**
     * Static synchronized methods lock the class, so concurrent calls from any instances never
     * receive the same id.
     */
    private static synchronized int nextId() {
        return ++lastId;
    }

    /** A new record, kept with the others until it is uploaded. */
    private StoredRecord newRecord(int type, long timestamp, long sequence) {
        // A timestamp of 0 means now; the sequence is passed through unchanged, and callers give
        // an event id or 0.
        StoredRecord record = new StoredRecord(nextId(), type, timestamp == 0L ? currentTime() : timestamp, sequence);
        add(record);
        return record;
    }

    public final synchronized Vector getRecords() {
        // Returns the live Vector; AnalyticsUploadQuery.onEvent copies it before sending.
        return records;
    }

    public final synchronized void add(StoredRecord record) {
        records.addElement(record);
    }

    public final synchronized void remove(StoredRecord record) {
        records.removeElement(record);
    }

    /** The configuration the records are uploaded under. */
    public final void applyConfig(AnalyticsConfig config) {
        this.config = config;
    }

    public final AnalyticsConfig getConfig() {
        return config;
    }

    /** A GPS fix with the Wi-Fi access points seen there (wifi-probes-event). */
    public final StoredRecord createLocationRecord(GpsFix2 fix, WifiAccessPoint[] accessPoints) {
        StoredRecord record = newRecord(RecordTypes.LOCATION, 0L, 0L);
        record.setLocation(new GeoPoint3(fix.getLatitude(), fix.getLongitude()));
        StringBuilder macs = new StringBuilder();
        // A null array gives an empty access-points value; null entries are skipped without
        // leaving an empty slot between commas.
        for (int i = 0; accessPoints != null && i < accessPoints.length; i++) {
            if (accessPoints[i] != null) {
                // Each point becomes bssid/id, with commas only between points, so two points give
                // "A/1,B/2".
                macs.append(macs.length() == 0 ? "" : ",").append(accessPoints[i].getBssid()).append('/')
                        .append(accessPoints[i].getId());
            }
        }
        record.put("access-points", macs.toString());
        return record;
    }

    /** A search (search-query-event) with its scheme and filter values. */
    public final StoredRecord createSearchRecord(FilterList filters, String scheme) {
        StoredRecord record = newRecord(RecordTypes.SEARCH, 0L, 0L);
        record.put("scheme", scheme);
        // A null filter list stores only the scheme; each filter is stored under its own key with
        // a "filter-" prefix.
        for (int i = 0; filters != null && i < filters.getFilterCount(); i++) {
            KeyValueAttribute filter = filters.getFilter(i);
            record.put("filter-" + filter.getKey(), filter.getValue());
        }
        return record;
    }

    /** A numbered value (map-event). */
    public final StoredRecord createValueRecord(long timestamp, int eventId, int number, float value) {
        // The event id is stored as the record's sequence.
        StoredRecord record = newRecord(RecordTypes.VALUE, timestamp, eventId);
        record.put("number", String.valueOf(number));
        record.put("value", String.valueOf(value));
        return record;
    }

    /** A named value (route-state-event). */
    public final StoredRecord createNamedValueRecord(long timestamp, int eventId, int recordId, String name, int field,
            float value) {
        StoredRecord record = newRecord(RecordTypes.NAMED_VALUE, timestamp, eventId);
        record.put("name", name);
        record.put("record", String.valueOf(recordId));
        record.put("field", String.valueOf(field));
        record.put("value", String.valueOf(value));
        return record;
    }

    /** A trip between two points (route-request-event). */
    public final StoredRecord createPairRecord(Waypoint from, Waypoint to, long timestamp, String label) {
        StoredRecord record = newRecord(RecordTypes.PAIR, timestamp, 0L);
        // Points are stored as latitude,longitude,name text; both from and to must be non-null.
        record.put("from", from.latitude + "," + from.longitude + "," + from.name);
        record.put("to", to.latitude + "," + to.longitude + "," + to.name);
        record.put("label", label);
        return record;
    }
}
