package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds a set of named instruction sets. Sets can be registered until the registry is frozen.
 */
public final class IsetRegistry {

    private Hashtable isets;
    private boolean frozen;

    public IsetRegistry() {

        isets = new Hashtable();
        frozen = false;
    }

    /**
     * Associates an instruction "fileSet" identifier string to an instruction set.
     *
     * @param key a key used to identify the instruction set to be saved in the registry
     * @param fileSet a value identifying a named instruction set
     * @param valueSource provides values for resolving instructions associated with fileSet
     */
    public final void register( String key, String fileSet, ValueSource valueSource ) {

        // Once frozen, no set can be added, so freeze() sets the root element of every held set
        // exactly once.
        if ( frozen ) {
            throw new IllegalStateException( "isets is final" );
        }
        // A duplicate key is rejected rather than replacing the earlier set. A null key makes
        // Hashtable throw NullPointerException.
        if ( isets.containsKey( key ) ) {
            throw new IllegalArgumentException( "dup iset key, " + key );
        }
        isets.put( key, new InstructionSetHolder( fileSet, valueSource ) );
    }

    /**
     * Provides an API for the retrieval of a previously registered instruction set.
     *
     * @param key the key used to identify the instruction set
     * @return instruction set resolver corresponding to "fileSet"
     */
    public final GuidanceInstructionResolver get( String key ) {

        // An unknown key throws instead of returning null. A key may be read before freeze(), but
        // its resolver has no root element set yet.
        InstructionSetHolder rv = ( InstructionSetHolder ) isets.get( key );
        if ( rv == null ) {
            throw new IllegalArgumentException( "no such iset, " + key );
        }
        return rv.resolver;
    }

    /**
     * Freezes the registry and sets the root element of each registered instruction set.
     */
    public final void freeze() {

        if ( frozen ) {
            throw new IllegalStateException( "isets is final" );
        }
        // The flag is set before the loop, so a second freeze() always throws.
        frozen = true;

        Enumeration ie = isets.elements();
        while ( ie.hasMoreElements() ) {
            InstructionSetHolder h = ( InstructionSetHolder ) ie.nextElement();
            h.resolver.setRootElement( h.fileSet );
        }
    }
}
