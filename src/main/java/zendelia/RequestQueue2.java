/*
 * Two token queues guarded by this object's monitor: post files a token by priority, and take
 * prefers the high-priority queue. When nothing is queued, take returns IDLE_TOKEN instead of
 * null.
 */
package zendelia;

final class RequestQueue2
{

    final synchronized void post(int i, Token token)
    {
        enqueue(i, token);
    }

    final synchronized void cancel(BaseRequest basereq)
    {
        // Only the high-priority queue is searched.
        highPriority.remove(basereq);
    }

    final synchronized Token take()
    {
        try
        {
            // Waits at most one second, and only once; an interrupt is swallowed and the queues
            // are checked as usual.
            if(highPriority.size() == 0 && lowPriority.size() == 0)
                wait(1000L);
        }
        catch(InterruptedException ignored) { }
        Token token = null;
        if(highPriority.size() != 0)
            token = highPriority.poll();
        else if(lowPriority.size() != 0)
            token = lowPriority.poll();
        return token == null ? IDLE_TOKEN : token;
    }

    RequestQueue2()
    {
        highPriority = new EntryQueue(10);
        lowPriority = new EntryQueue(5);
    }

    private synchronized void enqueue(int priority, Token token)
    {
        boolean notify = false;
        // Priority 2 goes to the high queue and 3 or 4 to the low one; any other value drops the
        // token and wakes no one.
        if(priority == 2)
        {
            highPriority.add(token);
            notify = highPriority.size() != 0;
        } else
        if(priority == 3)
        {
            lowPriority.add(token);
            notify = true;
        } else
        if(priority == 4)
        {
            lowPriority.add(token);
            notify = true;
        }
        if(notify)
            notifyAll();
    }

    private static final IdleTask IDLE_TOKEN = new IdleTask();
    private EntryQueue highPriority;
    private EntryQueue lowPriority;

}
