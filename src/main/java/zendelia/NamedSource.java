/*
 * A final BaseSource that only forwards its string argument to the base constructor.
 */
package zendelia;

public final class NamedSource extends BaseSource
{

    public NamedSource(String s)
    {
        super(s);
    }

}
