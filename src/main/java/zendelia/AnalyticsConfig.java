/*
 * Keeps ten integer settings in values, indexed in parallel with NAMES, so a new setting needs an
 * entry at the same index in both arrays and in the defaults. fromReply fills the values from a
 * reply node, and toBytes and fromBytes store them as ten big-endian ints in that order. equals
 * and hashCode look only at the values. The pending Vector is attached by the upload query and
 * replaced by clearPending.
 */
package zendelia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * How analytics are recorded and uploaded, as the server sets it with each upload's answer:
 * intervals in seconds, sizes in bytes, ages in minutes, speeds in m/s, distances in meters;
 * 0 switches a kind of record off. The records that the answer acknowledges are pending deletion.
 */
public final class AnalyticsConfig {

    /**
     * The getters read fixed indices, so this order must match both the getters and the defaults.
     */
    private static final String[] NAMES = { "upload-interval", "max-data-size", "max-record-age", "scan-recording",
            "max-scan-speed", "min-scan-distance", "min-scan-interval", "search-events", "custom-events",
            "flagged-upload-delay" };

    /**
     * Every new config starts with these; fromReply and fromBytes overwrite only the indices they
     * find.
     */
    private int[] values = { 3600, 10000, 1440, 1, 50, 100, 60, 1, 1, 0 };
    private Vector pending = new Vector();

    public final int getUploadInterval() {
        return values[0];
    }

    public final int getMaxDataSize() {
        return values[1];
    }

    public final int getMaxRecordAge() {
        return values[2];
    }

    public final int getScanRecording() {
        return values[3];
    }

    public final int getMaxScanSpeed() {
        return values[4];
    }

    public final int getMinScanDistance() {
        return values[5];
    }

    public final int getMinScanInterval() {
        return values[6];
    }

    public final int getSearchEvents() {
        return values[7];
    }

    public final int getCustomEvents() {
        return values[8];
    }

    public final int getFlaggedUploadDelay() {
        return values[9];
    }

    /** The records the server received, to be deleted here. */
    public final Vector getPendingRecords() {
        // Returns the Vector itself, not a copy, so callers see and can change the same list.
        return pending;
    }

    final void setPendingRecords(Vector records) {
        pending = records;
    }

    public final void clearPending(Object unused) {
        // Replaces the list rather than emptying it: the argument is ignored, and a Vector a
        // caller obtained earlier keeps its records.
        pending = new Vector();
    }

    /** Reads the values a reply's "analytics-config" node holds; absent ones keep their defaults. */
    static AnalyticsConfig fromReply(TreeNode node) {
        AnalyticsConfig config = new AnalyticsConfig();
        for (int i = 0; i < NAMES.length; i++) {
            // An absent attribute keeps its default, so a node holding only upload-interval=600
            // gives 600 plus the other nine defaults.
            if (node.hasAttribute(NAMES[i])) {
                config.values[i] = IntAttribute.readIntAttribute(node, NAMES[i]);
            }
        }
        return config;
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            // The flush makes sure every int has reached the byte array, which always holds 40
            // bytes (ten ints of four bytes each).
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream does no real I/O, so this only turns the declared checked
            // exception into StoreException.
            throw new StoreException(e);
        }
    }

    public static AnalyticsConfig fromBytes(byte[] data) {
        AnalyticsConfig config = new AnalyticsConfig();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < config.values.length; i++) {
                // readInt throws EOFException when fewer than four bytes remain; with 12 bytes,
                // values 0 to 2 are read and the fourth read ends the loop.
                config.values[i] = in.readInt();
            }
        } catch (IOException e) {
            // a short record keeps the remaining defaults
        }
        return config;
    }

    public final boolean equals(Object other) {
        // Pending records are not compared, so configs with the same ten values are equal whatever
        // they have pending.
        return other instanceof AnalyticsConfig && java.util.Arrays.equals(values, ((AnalyticsConfig) other).values);
    }

    public final int hashCode() {
        return java.util.Arrays.hashCode(values);
    }

    public final String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            text.append(NAMES[i]).append('=').append(values[i]).append(' ');
        }
        // trim removes the space after the last name=value pair.
        return text.toString().trim();
    }
}
