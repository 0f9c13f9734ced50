/*
 * Converts a ClientSerialisable to and from an in-memory byte array. Any exception is logged at
 * level 7 and turned into a null or false result.
 */
package com.valtevo.trax.client.io;

import com.valtevo.trax.shared.io.logging.TraXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ClientUtil {

    public static byte[] writeClientSerialisable(ClientSerialisable ser) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The serialisor gets no input stream, so it can only write.
        ClientSerialisor s = new ClientSerialisor(null, new DataOutputStream(data));
        try {
            ser.serialize(s);
        } catch (Exception e) {
            TraXLog.log(7, "exception happened ", e);
            return null;
        }
        return data.toByteArray();
    }

    /**
     * ser is filled in place, and when false is returned it may be left partly filled.
     */
    public static boolean readSerialisable(byte[] bytes, ClientSerialisable ser) {
        ClientSerialisor s = new ClientSerialisor(
                new DataInputStream(
                        new ByteArrayInputStream(bytes)), null);
        boolean ok;
        try {
            ser.deserialize(s);
            ok = true;
        } catch (Exception e) {
            TraXLog.log(7, "exception happened ", e);
            ok = false;
        }
        return ok;
    }
}
