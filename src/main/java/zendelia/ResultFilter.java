/*
 * Lets callers test a CommandArgs value and keep it when accept returns true.
 */
package zendelia;

public interface ResultFilter
{
    public abstract boolean accept(CommandArgs commandargs);
}
