package zendelia;

public abstract class ActionTask extends BaseTask
{

    protected ActionTask()
    {
    }

    public abstract void execute(EventSearchQuery context)
        throws IllegalStateException;
}
