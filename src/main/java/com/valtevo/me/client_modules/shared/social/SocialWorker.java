package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStateListener;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.threadpool.Semaphor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Vector;

/**
 * This class queues social jobs and executes them on a background thread.
 */
public class SocialWorker implements ISocialStateListener {

    /** sleep time used if connection problems occur */
    private static final int WAIT_FOR_CONNECTION_RETRY_INTERVAL = 5000;
    /** sleep time for waiting that main interface is initiated. */
    private static final int INIT_WAIT_SLEEP = 1000;
    /** a job failed due to IOException, scheduled again after some time. */
    private static final int IO_EXCEPTION_RETRY_DELAY = 3000;

    /** signals that the worker thread should be aborted */
    private boolean shutdown = false;

    /** all facebook jobs that are still to be processed. */
    private Vector jobs = new Vector();

    /** used to wait until jobs are available */
    private Semaphor waitSemaphor = new Semaphor();
    // used to wait until connection is established.
    private Semaphor waitJobLock = new Semaphor();

    /** the requestor used for the http connections */
    private IHttpRequestor requestor;

    /** the scheduler executing this worker's delayed jobs */
    private SingleCPUThread procrastinator;

    /** the thread running the scheduler */
    private Thread workerThread;

    /** the current job being executed */
    private SocialJob currentJob;
    /** true if the worker has already noticed the connection to facebook */
    private boolean wasConnectedToFacebook = false;
    /** the social controller on whose behalf this worker is executing jobs */
    private SocialController socialController;
    /** true if the worker has already noticed that the app ID was fetched */
    private boolean hadFetchedAppId = false;

    public SocialWorker(SocialController socialController) {
        this.socialController = socialController;
    }

    public void init(IHttpRequestor requestor, SingleCPUThread coreCPUThread) {
        this.requestor = requestor;
        this.procrastinator = coreCPUThread;
    }

    /**
     * The thread is started lazily on the first addJob.
     */
    private void startThreadIfNecessary() {
        if (workerThread == null) {
            workerThread = new Thread(new Scheduler(this));
            workerThread.start();
        }
    }

    /**
     * init must have run first, or procrastinator is still null.
     */
    protected void addJobLater(SocialJob job, int delay) {
        procrastinator.executeLater(new Procrastination(job), delay);
    }

    /**
     * Enqueues a job to be performed by the social worker.
     */
    public void addJob(SocialJob job, boolean enqueueAsHead) {
        startThreadIfNecessary();
        synchronized (jobs) {
            // Duplicates are found with contains (equals). A queued job is never added twice and
            // is not pre-executed again; with enqueueAsHead it moves to the front.
            if (jobs.contains(job)) {
                if (enqueueAsHead) {
                    // move the job to the head of the queue
                    jobs.removeElement(job);
                    jobs.insertElementAt(job, 0);
                }
            }
            else {
                if (enqueueAsHead) {
                    // handle as important
                    jobs.insertElementAt(job, 0);
                }
                else {
                    // just add it
                    jobs.addElement(job);
                }
                // Runs only for jobs new to the queue, inside the jobs lock. A retried job was
                // removed when taken, so re-adding it runs this again.
                job.preExecuteIfNecessary();
            }
        }
        waitSemaphor.notifyAllS(); // working thread check jobs
        // Wakes both waits: the empty-queue wait and the wait for connection or app ID.
        waitJobLock.notifyAllS(); // wake the worker waiting for connection/ app id
    }

    public void shutDown() {
        // shutdown is never reset, so a thread started by a later addJob leaves its loop at once.
        shutdown = true;
        waitSemaphor.notifyAllS();
        waitJobLock.notifyAllS();
        if (workerThread != null) {
            try {
                // Interrupting breaks the sleeps in the init and network wait loops.
                workerThread.interrupt();
            }
            catch (IllegalThreadStateException e) {}
            workerThread = null;
        }
    }

    /**
     * Appends queued jobs tail first, then the running job last. v is not cleared.
     */
    public void getAllJobs(Vector v) {
        synchronized (jobs) {
            for (int i = jobs.size() - 1; i >= 0; i--) {
                v.addElement(jobs.elementAt(i));
            }
            final SocialJob currentJobCopy = currentJob;
            if (currentJobCopy != null) {
                v.addElement(currentJobCopy);
            }
        }
    }

    // ------------------------------------------------------------------------

    public void waitForConnectionToFacebookOrAppId() {
        // Forgets a remembered connection or app ID once lost, so regaining it counts as a new
        // transition. Example: true while now disconnected becomes false.
        wasConnectedToFacebook &= connectedToFb();
        hadFetchedAppId &= hasAppId();

        // Registered before the checks so that a state change during them still calls notifyAllS.
        socialController.addStatusListener(this); // waiting for connection state changes
        boolean exit = false;
        // Returns at once only on a fresh transition to app ID fetched or to connected. Otherwise
        // it waits for socialStateChanged, addJob or shutDown.
        if (hasAppId() && !hadFetchedAppId) {
            hadFetchedAppId = true;
            exit = true;
        }

        if (connectedToFb() && !wasConnectedToFacebook) {
            wasConnectedToFacebook = true;
            exit = true; // not longer waiting, connection established
        }

        if (!exit) { // wait for a state change or a new job
            synchronized (waitJobLock) {
                try {
                    waitJobLock.waitS();
                }
                catch (InterruptedException e) {}
            }
        }
    
        socialController.removeStatusListener(this);
    }

    // --- ISocialStateListener impl -------------------------------------------

    /** notifies when we are connected to fb, hence the worker may start it's work queue. */
    @Override
    public void socialStateChanged(ISocialStatus nuStatus) {
        // && binds tighter than ||: (!wasConnected && connected) || (!hadFetched && hasAppId).
        if (!wasConnectedToFacebook && connectedToFb() || (!hadFetchedAppId && hasAppId())) {
            waitJobLock.notifyAllS();
        }
    }

    private boolean hasAppId() {
        return ((SocialStatus) socialController.getStatus()).hasFetchedAppId();
    }

    private boolean connectedToFb() {
        // Only Facebook state 2 counts as connected.
        return socialController.getStatus().getFacebookState() == 2;
    }

    // ------------------------------------------------------------------------

    private class Scheduler implements Runnable {

        private final SocialWorker socialWorker;

        public Scheduler(SocialWorker worker) {
            this.socialWorker = worker;
        }

        @Override
        public void run() {
            // With the module inactive the thread returns at once and queued jobs are never
            // processed.
            if (DefaultOptions.ACTIVATE_FACEBOOK_MODULE) {

                final PushPluginController ppc =
                        (PushPluginController) PushPluginController.instance();

                // wait until component is initialized.
                while (!shutdown && requestor == null) {
                    try {
                        Thread.sleep(INIT_WAIT_SLEEP);
                    }
                    catch (InterruptedException ignore) {}
                }

                while (!shutdown) {
                    // Unlocked size check only to decide whether to wait; it is checked again
                    // under the lock.
                    if (jobs.size() <= 0) {
                        try {
                            waitSemaphor.waitS();
                        }
                        catch (InterruptedException ignore) {}
                    }
                    synchronized (jobs) {
                        if (!shutdown && jobs.size() > 0) {
                            // test if the job can be executed now
                            boolean facebookConnected = connectedToFb();
                            boolean hasAppId = hasAppId();
                            if (!facebookConnected || !hasAppId) {
                                // not connected or no app id, pick a job that doesn't need it
                                final int l = jobs.size();
                                currentJob = null;
                                SocialJob tmpJob;
                                // Takes the first job in queue order whose needs are met now. The
                                // rest keep their order. If none fits, currentJob stays null.
                                for (int i = 0; i < l; i++) {
                                    tmpJob = (SocialJob) jobs.elementAt(i);
                                    if (!(!facebookConnected && tmpJob.needsFbConnection()) &&
                                            !(!hasAppId && tmpJob.needsAppId())) {
                                        // use this job, even if not connected        
                                        currentJob = (SocialJob) jobs.elementAt(i);
                                        jobs.removeElementAt(i);
                                        break; // currentJob set
                                    }
                                }
                            }
                            else {
                                // is connected to facebook
                                currentJob = (SocialJob) jobs.elementAt(0);
                                jobs.removeElementAt(0);
                            }
                        }
                        else {
                            // Releases the lock and rechecks shutdown.
                            continue;
                        }
                    }
                    if (currentJob == null) {
                        // no job can be executed atm
                        waitForConnectionToFacebookOrAppId();
                    }
                    else {
                        // wait until connected
                        while (!shutdown && !ppc.isNetworkAvailable()) {
                            try {
                                Thread.sleep(WAIT_FOR_CONNECTION_RETRY_INTERVAL);
                            }
                            catch (InterruptedException ignore) {}
                        }
                        // When shouldProcessNow returns false, this loop does not re-queue the
                        // job; it receives the worker and scheduler.
                        if (!shutdown && currentJob.shouldProcessNow(socialWorker, 
                                SocialWorker.this.procrastinator)) {
                            try {
                                currentJob.process(socialWorker, requestor);
                                if (CoreLog.canLogV()) {
                                    CoreLog.v("[SocialWorker] Job done: " + currentJob);
                                }
                                // Cleared only on success.
                                currentJob = null; // job done
                            }
                            catch (IOException e) {
                                // re execute, later
                                if (CoreLog.canLogW()) {
                                    CoreLog.w("[SocialWorker] IOException during loading of "
                                            + currentJob + ": " + e.getMessage() + ". rescheduled.");
                                }
                                // On IOException the job is re-added at the tail after 3000 ms.
                                procrastinator.executeLater(
                                        new Procrastination(currentJob), IO_EXCEPTION_RETRY_DELAY);
                            }
                        }
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Wrapper used to reschedule failed Jobs after some delay.
     */
    private class Procrastination implements Runnable {

        private final SocialJob job;

        public Procrastination(SocialJob jobForLater) {
            this.job = jobForLater;
        }

        @Override
        public void run() {
            if (CoreLog.canLogV()) {
                CoreLog.v("[SocialWorker] executing procrastinated job: " + job);
            }
            // Re-added at the tail, not the head.
            addJob(job, false);
        }

    }

}
