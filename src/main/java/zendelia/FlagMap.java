package zendelia;

import java.util.Hashtable;

/**
 * Map to manage flags for usage with setFlag and
 * getFlag methods.
 */
public final class FlagMap implements BooleanConstants {
    private Hashtable flags = new Hashtable<>();

    /**
     * Set a flag to be a value, true or false. Every flag is
     * by default unset, false.
     * 
     * @param flagId    the flag identifier
     * @param flagValue the flag value
     */
    public final void setFlag(Integer flagId, boolean flagValue) {
        // Stores the shared TRUE and FALSE constants, so getFlag can compare by identity.
        flags.put(flagId, flagValue ? TRUE : FALSE);
    }

    /**
     * Get the current value of a flag, true or false. Flags are by default
     * unset, false.
     * 
     * @param flagId    the flag identifier
     * @return flag value
     */
    public final boolean getFlag(Integer flagId) {
        Boolean value = (Boolean)flags.get(flagId);
        // An unset flag reads as false; only the TRUE constant reads as true.
        return value != null && value == TRUE;
    }
}
