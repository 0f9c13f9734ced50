package zendelia;

public abstract class ActionTask extends BaseTask
{

    protected ActionTask()
    {
    }

    public abstract void execute(EventSearchQuery context)
        throws IllegalStateException;

    /** An action task takes the options of its own kind of search. */
    public final void execute(SearchOptions search) throws IllegalStateException {
        execute((EventSearchQuery) search);
    }
}
