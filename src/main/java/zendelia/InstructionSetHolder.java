/*
 * Pairs a required value source with a new, separate resolver. The resolver has no root until
 * setRootElement is called on it, and the identifier argument is not stored.
 */
package zendelia;

final class InstructionSetHolder {

    public ValueSource fileSet;
    public GuidanceInstructionResolver resolver;

    InstructionSetHolder(String identifier, ValueSource fileSetValue) {
        if (fileSetValue == null) {
            throw new IllegalArgumentException("fileset is null.");
        }

        this.fileSet = fileSetValue;
        resolver = new GuidanceInstructionResolver();
    }
}
