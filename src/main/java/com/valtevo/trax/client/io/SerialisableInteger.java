/*
 * Wraps an int so it can pass through ClientSerialisor. Equality and hash depend only on the
 * value, so two instances holding the same int match as Hashtable keys.
 */
package com.valtevo.trax.client.io;

import java.io.IOException;

public class SerialisableInteger implements ClientSerialisable {
    private int intValue;

    public SerialisableInteger(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Leaves intValue at 0 until it is set.
     */
    public SerialisableInteger() {
    }

    public void deserialize(ClientSerialisor s) throws IOException {
        s.readSerialisableInteger(this);
    }

    public void serialize(ClientSerialisor s) throws IOException {
        s.writeSerialisableInteger(this);
    }

    public boolean equals(Object o) {
        return o instanceof SerialisableInteger && ((SerialisableInteger)o).intValue == intValue;
    }

    public int hashCode() {
        return intValue;
    }

    public void v1SkipAware() {}

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
