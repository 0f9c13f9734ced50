/*
 * Queues records from any thread and delivers them one at a time on the owner's main thread. post
 * routes each record by type code into one of five sources: a LatestRequestQueue created with 50
 * for type 3, a single pending-task slot for type 2, a small queue (5) for type 10, a bulk queue
 * (10) for type 11, and a general task queue (10) for every other code. After queuing it wakes
 * waiting threads and, when the source asks, posts itself to the main thread, where run takes one
 * record and dispatches it by its count field. All queue access happens under the instance lock.
 */
package zendelia;

final class EventDispatcher implements Runnable {
    private LatestRequestQueue eventQueue;
    private BaseQueue smallQueue;
    private BaseQueue bulkQueue;
    private TaskBase pendingTask;
    private MainThreadRunner owner;
    private BaseRecord currentEvent;
    private BaseQueue taskQueue;

    EventDispatcher(MainThreadRunner owner) {
        this.owner = owner;
        this.eventQueue = new LatestRequestQueue(50);
        this.taskQueue = new BaseQueue(10);
        this.smallQueue = new BaseQueue(5);
        this.bulkQueue = new BaseQueue(10);
    }

    /**
     * schedule decides whether this dispatcher is posted to the main thread. For type 2 the slot
     * overwrites any earlier task, and a post is made only when the slot was empty, because a
     * filled slot already had a run posted for it. For the queues, the boolean returned by add
     * decides.
     */
    private synchronized void enqueue(int type, BaseRecord record) {
        boolean notify;
        boolean schedule;
        if(type == 2) {
            schedule = this.pendingTask == null;
            this.pendingTask = (TaskBase)record;
            notify = true;
        } else if(type == 3) {
            // For type 3, waiting threads are woken only if the event queue holds something after
            // the add.
            schedule = this.eventQueue.add(record);
            if(this.eventQueue.size() != 0) {
                notify = true;
            } else {
                notify = false;
            }
        } else if(type == 10) {
            schedule = this.smallQueue.add(record);
            notify = true;
        } else if(type == 11) {
            schedule = this.bulkQueue.add(record);
            notify = true;
        } else {
            schedule = this.taskQueue.add(record);
            notify = true;
        }

        if(notify) {
            this.notifyAll();
        }

        if(schedule) {
            this.owner.postToMainThread(this);
        }

    }

    final synchronized void post(int type, BaseRecord record) {
        this.enqueue(type, record);
    }

    @Override
    public final void run() {
        BaseRecord baseRecord = null;
        // Sources are checked in a fixed order: event queue, pending task, task queue, small
        // queue, then bulk queue. Only one record is taken per run.
        synchronized(this) {
            if(this.eventQueue.size() != 0) {
                baseRecord = this.eventQueue.next();
            } else if(this.pendingTask != null) {
                baseRecord = this.pendingTask;
                this.pendingTask = null;
            } else if(this.taskQueue.size() != 0) {
                baseRecord = this.taskQueue.next();
            } else if(this.smallQueue.size() != 0) {
                baseRecord = this.smallQueue.next();
            } else if(this.bulkQueue.size() != 0) {
                baseRecord = this.bulkQueue.next();
            }
        }

        // The record is dispatched outside the lock, so other threads can post while a listener or
        // task runs.
        this.currentEvent = baseRecord;
        if(this.currentEvent == null) {
            return;
        }
        // count serves as a kind tag here: 3 passes the RequestState's request, status, error,
        // progress and data to its listener, and 5 runs the TaskBase's runnable on this thread;
        // any other value is dequeued and then dropped.
        switch(this.currentEvent.count) {
            case 3:
                RequestState requestState = (RequestState)this.currentEvent;
                requestState.listener.onResult(requestState.request, requestState.status, requestState.error, requestState.progress, requestState.data);
                break;
            case 5:
                ((TaskBase)this.currentEvent).getRunnable().run();
                break;
            default:
                break;
        }

    }
}
