package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.trax.client.positiontrack.PositionListener;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.Semaphor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Vector;

/**
 * The ShopWorker processes the shop jobs added to it in the order they were enqueued.<br>
 * A job that failed to load is rescheduled with a delay. When a job has been finished, the next job is taken from the
 * "pending"-list.
 * 
 */
public class ShopWorker implements PositionListener {
	private static final int IO_RESCHEDULE_DELAY = 3000;

	private static final int WAIT_FOR_CONNECTION_RETRY_INTERVAL = 5000;

	private static final int INIT_WAIT_SLEEP = 500;

	private static final boolean DEBUG = true;

	/**
	 * if we got shutdown?
	 */
	private boolean shutdown = false;

	/**
	 * A sum of all jobs that are to be loaded.
	 */
	private Vector jobs;

	/**
	 * these jobs are planned to end up in the worker-queue again but with a delay that is determined by
	 * {@linkplain #IO_RESCHEDULE_DELAY}. if something happens so that all jobs are cancelled, they have to be cleaned from here as
	 * well in order to avoid a possible rescheduling of already cancelled jobs.
	 * 
	 */
	private Vector procrastinatedJobs;

	/**
	 * Sends the http requests of the jobs.
	 * 
	 */
	private IHttpRequestor requestor;

	/**
	 * If the worker has no job to process, it will be blocked via this semaphor.
	 * 
	 */
	private Semaphor waitSemaphor;

	/**
	 * Blocks the Scheduler until the first position of the current session is known to allow the proper creation of job-urls.
	 * 
	 */
	private Semaphor firstPositionLock;

	/**
	 * the thread, that maintains the Scheduler.
	 */
	private Thread workerThread;

	private final ShopController shopController;

	/**
	 * Creates a new ShopWorker and initialises it with according values.
	 * 
	 */
	public ShopWorker(ShopController shopController) {
		this.shopController = shopController;
		jobs = new Vector();
		procrastinatedJobs = new Vector();
		waitSemaphor = new Semaphor();
		firstPositionLock = new Semaphor();
	}

	public void init(IHttpRequestor requestor, SingleCPUThread procrastinator) {
		this.requestor = requestor;
		this.procrastinator = procrastinator;
	}

	/**
	 * Starts the Scheduler thread, if it is not running yet.
	 * 
	 */
	private void startThreadIfNecessary() {
		if (workerThread == null) {
			workerThread = new Thread(new Scheduler(this));
			workerThread.start();
		}
	}

	protected void addJob(ShopJob job, boolean enqueueAsHead) {
		startThreadIfNecessary();

		synchronized (jobs) {
			// A job that is already queued is never added twice. With enqueueAsHead it moves to
			// the front; otherwise it keeps its place and its loading state.
			if (jobs.contains(job)) {
				if (enqueueAsHead) {
					jobs.removeElement(job);
					jobs.insertElementAt(job, 0);
				}
			} else {
				job.setLoadingState((byte) 1);
				if (enqueueAsHead) {
					jobs.insertElementAt(job, 0);
				} else {
					jobs.addElement(job);
				}
			}
		}

		waitSemaphor.notifyAllS();
	}

	/**
	 * Adds all unknown jobs from the array <code>nuJobs</code> into the job-list managed by the ShopWorker.<br>
	 * This method is used to load a list of jobs from the storage and process them in the same way, they have been created (in case
	 * of a subscribejob if previous unsubscribejobs where done etc.)<br>
	 * The method does the same thing as {@linkplain #addJob(ShopJob, boolean)} but for an array of jobs. a
	 * call to this method expects that the jobs have been loaded in a way that they are in the proper order to be processed and does
	 * not plan to sort them again.
	 * 
	 * @param nuJobs
	 *            the array containing the jobs to be enqueued.
	 */
	protected void addJobs(ShopJob[] nuJobs, boolean enqueueAsHead) {
		startThreadIfNecessary();
		synchronized (jobs) {
			// With enqueueAsHead each job goes to index i, so the array keeps its own order ahead
			// of the older jobs. For example, [a, b] added to [x] gives [a, b, x].
			for (int i = 0; i < nuJobs.length; i++) {
				final ShopJob currentNewJob = nuJobs[i];
				if (jobs.contains(currentNewJob)) {
					if (enqueueAsHead) {
						jobs.removeElement(currentNewJob);
						jobs.insertElementAt(currentNewJob, i);
					}
				} else {
					nuJobs[i].setLoadingState((byte) 1);
					if (enqueueAsHead) {
						jobs.insertElementAt(currentNewJob, i);
					} else {
						jobs.addElement(nuJobs[i]);
					}
				}
			}
		}
		waitSemaphor.notifyAllS();
	}

	/**
	 * shuts down this worker-instance and removes all references.
	 * 
	 */
	public void shutDown() {
		shutdown = true;
		// The flag is set before waking the waiters, so the scheduler loops see it and exit. The
		// interrupt also cuts short sleeps and position waits.
		waitSemaphor.notifyAllS();
		if (workerThread != null) {
			try {
				workerThread.interrupt();
			} catch (final IllegalThreadStateException e) {
			}
			workerThread = null;
		}
		// After this, delayed jobs can no longer be re-queued. They stay in procrastinatedJobs,
		// where getAllJobs still reports them.
		procrastinator = null;
	}

	public void getAllJobs(Vector v) {
		// The lock order is jobs, then procrastinatedJobs, matching Procrastinator.run; reversing
		// it in one place could deadlock. The result lists queued jobs back to front, then delayed
		// jobs back to front, then the job in progress.
		synchronized (jobs) {
			int i;
			for (i = jobs.size() - 1; i >= 0; i--) {
				v.addElement(jobs.elementAt(i));
			}
			synchronized (procrastinatedJobs) {
				for (i = procrastinatedJobs.size() - 1; i >= 0; i--) {
					v.addElement(procrastinatedJobs.elementAt(i));
				}
			}
			final ShopJob currentJobCopy = currentJob;
			if (currentJobCopy != null) {
				v.addElement(currentJobCopy);
			}
		}
	}

	public void waitForFirstPosition() {
		final PushPluginController ppc = shopController.getPluginController();
		// block until position
		while (!shutdown) {
			final Coord latestPosition = ppc.getLatestPosition();
			// A fix with X or Y exactly 0 counts as no position yet.
			if (latestPosition != null && latestPosition.getX() != 0 && latestPosition.getY() != 0) {
				break;
			}
			// The listener is registered before waiting so that newPositionFix can release the
			// lock. It is removed after each wake, and the position is checked again.
			ppc.addInternalLocationListener(this);
			synchronized (firstPositionLock) {
				try {
					firstPositionLock.waitS();
				} catch (final InterruptedException e) {
				}
			}
			ppc.removeInternalLocationListener(this);
			CoreLog.w("[ShopWorker] Waiting for first position! rescheduled.");
		}
	}

	/**
	 * The Scheduler-thread.<br>
	 * This is the class, that runs the actual loading and works on the job-list. It can be removed and restored with the
	 * start-method.
	 * 
	 */
	private class Scheduler implements Runnable {

		/**
		 * the worker handed to the processed jobs.
		 */
		private final ShopWorker	shopWorker;

		public Scheduler(ShopWorker shopWorker) {
			this.shopWorker = shopWorker;
		}

		public void run() {
			final PushPluginController ppc = shopController.getPluginController();

			// wait until this component is ready
			while (!shutdown && requestor == null) {
				try {
					Thread.sleep(INIT_WAIT_SLEEP);
				} catch (final InterruptedException e) {
				}
			}

			while (!shutdown) {
				if (jobs.size() <= 0) {
					try {
						waitSemaphor.waitS();
					} catch (final InterruptedException e1) {
						// this should only happen if we are not going to continue
						// anyway.
					}
				}

				waitForFirstPosition();
				while (!shutdown && !ppc.isNetworkAvailable()) {
					// Wait with loading until there is a network connection, otherwise the
					// job could be cut off while in loading state.
					try {
						Thread.sleep(WAIT_FOR_CONNECTION_RETRY_INTERVAL);
					} catch (final InterruptedException e) {
					}
				}

				if (shutdown) {
					continue;
				}

				synchronized (jobs) {
					// Checked again under the lock, since the semaphore may wake with nothing
					// queued.
					if (shutdown || jobs.size() <= 0) {
						continue;
					}

					// The job is held in a field so that getAllJobs can report it while it is out
					// of the queue.
					currentJob = (ShopJob) jobs.elementAt(0);
					jobs.removeElementAt(0);
				}

				// A job whose tryLoadingNow returns false is taken off the queue here and not
				// re-added.
				if (currentJob.tryLoadingNow()) {
					// Starts as the basic url, so the log below names a url even if
					// createProcessUrl throws.
					String jobUrl = currentJob.getBasicUrl();
					try {
						jobUrl = currentJob.createProcessUrl();
						// A missing url becomes an IOException, so the job takes the same delayed
						// retry path.
						if (jobUrl == null || jobUrl.equals("")) {
							throw new IOException("[ShopWorker] Creation of url for job " + currentJob + " failed.");
						}
						final JSONObject update = loadJob(jobUrl);
						if (ppc.getNonceProvider().checkForInvalidNonce(update)) {
							if (CoreLog.canLogW()) {
								CoreLog.w("[ShopWorker] Invalid nonce, rescheduling job.");
							}
							synchronized (jobs) {
								// Re-queued at the tail with no delay.
								jobs.addElement(currentJob);
							}
						} else {
							currentJob.process(shopWorker, update);
							CoreLog.w("[ShopWorker] :) job done: " + currentJob);
						}
						currentJob = null;
					} catch (final IOException ioe) {
						// IOExecption while loading the page or timeout.
						CoreLog.log((byte) 2, "[ShopWorker] IOException during loading of " + jobUrl + ": " + ioe.getMessage()
								+ ". rescheduling with delay.");
						rescheduleWithDelay(currentJob, IO_RESCHEDULE_DELAY);
					} catch (final JSONException e) {
						final JSONException je = e;
						if (CoreLog.canLogW()) {
							CoreLog.w("[ShopWorker] JasonException during loading of " + jobUrl + ": " + je.getMessage() + ". rescheduled.");
						}
						rescheduleWithDelay(currentJob, IO_RESCHEDULE_DELAY);
					}
				}
				currentJob = null;
			}
		}

		private JSONObject loadJob(String url) throws IOException, JSONException {
			final String[] response = requestor.httpRequestGET(url);
			if (response == null) {
				throw new IOException("[ShopWorker] response was null. Interpreted as IOException.");
			}
			final StringBuffer concatinator = new StringBuffer();
			for (int i = 0; i < response.length; i++) {
				// The response parts are joined with no separator before parsing.
				concatinator.append(response[i]);
			}
			final JSONObject nuObj = new JSONObject(concatinator.toString());
			return nuObj;
		}
	}

	private SingleCPUThread procrastinator;

	private ShopJob currentJob;

	/**
	 * If a job should be rescheduled with a delay (e.g. in case of an IOException after downloading), this method shall be used.
	 * 
	 * @param job
	 *            the job to rescheduled.
	 * @param delay
	 *            the delay handed to the procrastinator thread.
	 */
	public void rescheduleWithDelay(ShopJob job, int delay) {
		synchronized (procrastinatedJobs) {
			// The job is kept here until the Procrastinator moves it back, so getAllJobs still
			// sees it in the meantime.
			procrastinatedJobs.add(job);
		}
		final SingleCPUThread procrastinatorCopy = procrastinator;
		// The procrastinator is null before init and after shutDown; the job then stays only in
		// procrastinatedJobs.
		if (procrastinatorCopy != null) {
			procrastinatorCopy.executeLater(new Procrastinator(job), delay);
		}
	}

	private class Procrastinator implements Runnable {
		private final ShopJob job;

		public Procrastinator(ShopJob job) {
			this.job = job;
		}

		public void run() {
			if (CoreLog.canLogV()) {
				CoreLog.v("[ShopWorker]");
			}
			synchronized (jobs) {
				jobs.add(job);
				synchronized (procrastinatedJobs) {
					procrastinatedJobs.remove(job);
				}
			}
			waitSemaphor.notifyAllS();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void newPositionFix(PositionUpdate pu) {
		firstPositionLock.notifyAllS();
	}
}
