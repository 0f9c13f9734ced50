/*
 * Holds a record's fixed fields and a map of named string values, written by toBytes and read back
 * by fromBytes. The byte layout is id, type, timestamp and sequence, then the value count, then
 * that many name and value strings in modified UTF-8. storeId is not part of the layout, so it
 * must be set again after reading.
 */
package zendelia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One analytics record: its type (an AnalyticsEvents index), id, GPS time stamp, sequence and
 * named values, and the id of the store record it is kept in.
 */
public final class StoredRecord {

    private int id;
    /**
     * The id of the store record that holds these bytes; it is 0 until setStoreId is called.
     */
    private int storeId;
    private int recordType;
    private long timestamp;
    private long sequence;
    private Hashtable values = new Hashtable();

    StoredRecord(int id, int recordType, long timestamp, long sequence) {
        this.id = id;
        this.recordType = recordType;
        this.timestamp = timestamp;
        this.sequence = sequence;
    }

    public final int getId() {
        return id;
    }

    public final int getStoreId() {
        return storeId;
    }

    public final void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public final byte getRecordType() {
        // The type is kept as an int but returned narrowed to a byte.
        return (byte) recordType;
    }

    /** Seconds since the GPS epoch. */
    public final long getTimestamp() {
        return timestamp;
    }

    public final long getSequence() {
        return sequence;
    }

    final void put(String name, String value) {
        // Null values are skipped, so a name either is absent or maps to a string; get returns
        // null for an absent name.
        if (value != null) {
            values.put(name, value);
        }
    }

    public final String get(String name) {
        return (String) values.get(name);
    }

    public final void setDisplayMode(String mode) {
        put("display-mode", mode);
    }

    public final void setFilter(BinaryPayload filter) {
        // A null filter leaves the record without a "filter" value.
        if (filter != null) {
            put("filter", filter.getText());
        }
    }

    public final void setLocation(GeoPoint3 location) {
        // The coordinates are stored as decimal strings made by String.valueOf.
        put("lat", String.valueOf(location.latitude));
        put("lon", String.valueOf(location.longitude));
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The header takes 4 + 4 + 8 + 8 + 4 = 28 bytes. Each string then takes 2 length bytes
            // plus its encoded bytes, so one "lat" to "1.0" pair adds 10 bytes, for 38 bytes in
            // all.
            out.writeInt(id);
            out.writeInt(recordType);
            out.writeLong(timestamp);
            out.writeLong(sequence);
            out.writeInt(values.size());
            // Hashtable order is unspecified, so the order of pairs in the bytes may vary;
            // fromBytes does not depend on that order.
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                out.writeUTF(name);
                out.writeUTF((String) values.get(name));
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }

    /** Null when the bytes hold no record. */
    public static StoredRecord fromBytes(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Java evaluates arguments left to right, which matches the order toBytes wrote the
            // fields in.
            StoredRecord record = new StoredRecord(in.readInt(), in.readInt(), in.readLong(), in.readLong());
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                record.values.put(in.readUTF(), in.readUTF());
            }
            return record;
        } catch (IOException e) {
            // Bytes that end early raise EOFException, which is an IOException, so truncated data
            // gives null.
            return null;
        }
    }
}
