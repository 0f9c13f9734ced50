/*
 * Drives a queue of pending requests. runTasks clears the rerun flag and calls ensureInitialized
 * when nothing is queued. It then starts each request that is not yet pending on its own
 * TaskThread and drops expired requests, repeating the whole pass while something sets rerun
 * during it. The pendingRequests vector, currentTime and rerun are shared with the base class, and
 * onStart and onError are final no-ops.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AsyncTaskQueue extends TaskBase2
{
    protected AsyncTaskQueue(RequestFactory factory, DataSource connectionInfo, boolean limitTasks)
    {
        super(factory, connectionInfo, limitTasks);
    }


    @Override
    public final void onStart()
    {
    }


    @Override
    public final void onError(NBException ex)
    {
    }


    @Override
    protected final synchronized void runTasks()
    {
        // Cleared first so that only a rerun request raised during this pass causes the recursive
        // call below.
        this.rerun = false;

        if (this.pendingRequests.isEmpty())
        {
            ensureInitialized();
        }

        try
        {
            startPendingTasks();
        }
        catch (ServiceException se)
        {
            // ignored; expired requests are dropped by removeFinishedTasks
        }

        removeFinishedTasks();

        if (this.rerun)
        {
            runTasks();
        }
    }


    @Override
    protected final void removeFinishedTasks()
    {
        Vector remaining = this.pendingRequests;
        // Rebuilds the list instead of removing in place, so the enumeration over the old vector
        // is never disturbed; expired requests get onTimedOut and are left out.
        this.pendingRequests = new Vector();

        BaseRequest request = null;

        for (Enumeration items = remaining.elements(); items.hasMoreElements(); )
        {
            request = (BaseRequest) items.nextElement();

            if (request.isExpired(this.currentTime))
            {
                request.onTimedOut();
            }
            else
            {
                this.pendingRequests.addElement(request);
            }
        }
    }


    @Override
    protected final void startPendingTasks() throws ServiceException
    {
        BaseRequest request = null;
        TaskThread dataChannel = null;


        for (Enumeration items = this.pendingRequests.elements(); items.hasMoreElements(); )
        {
            request = (BaseRequest) items.nextElement();

            if (!request.isPending())
            {
                dataChannel = new TaskThread(this);

                try
                {
                    // markPending runs only after execute succeeds; on failure the request
                    // receives an NBException with code 2000 and is passed to failRequest.
                    request.execute(dataChannel);
                    request.markPending();
                }
                catch (Exception e)
                {
                    request.processResult(new NBException(2000, e));
                    failRequest(request);
                }

                // The thread is started even when execute threw.
                dataChannel.start();
            }
        }
    }
}
