/*
 * Runs every task on one daemon thread, named by the caller, through a scheduled executor with a
 * single core thread. execute is executeLater with zero delay, and each task is wrapped in a Guard
 * before it is scheduled. Once shutDown has run, the isShutdown checks drop later tasks without an
 * error.
 */
package com.valtevo.trax.shared.threadpool;

import com.valtevo.trax.shared.io.logging.TraXLog;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs tasks in turn: at once, after a delay, or periodically. A task that
 * throws is logged and does not stop the thread or its own next period.
 */
public class SingleCPUThread implements ThreadExecutor {

	/**
	 * With one core thread, tasks never overlap; they run in the order their delays expire.
	 */
	private final ScheduledThreadPoolExecutor worker;

	public SingleCPUThread(final String name) {
		worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				// A daemon thread does not keep the JVM alive while tasks are still waiting.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void execute(Runnable task) {
		executeLater(task, 0);
	}

	public void executeLater(Runnable task, long delayMillis) {
		// Without this check, schedule on a shut-down executor throws RejectedExecutionException.
		if (!worker.isShutdown())
			worker.schedule(new Guard(task), delayMillis, TimeUnit.MILLISECONDS);
	}

	public void addPeriodicTask(Runnable task, int periodMillis) {
		// Fixed delay means the first run waits periodMillis, and each later run starts
		// periodMillis after the previous run ends.
		if (!worker.isShutdown())
			worker.scheduleWithFixedDelay(new Guard(task), periodMillis, periodMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Drops pending and periodic tasks and ends the thread.
	 */
	public void shutDown() {
		worker.shutdownNow();
	}

	private static class Guard implements Runnable {
		private final Runnable task;

		Guard(Runnable task) {
			this.task = task;
		}

		public void run() {
			try {
				task.run();
			} catch (Throwable t) {
				// The task's own toString identifies it in the log.
				TraXLog.log(7, "[SingleCPUThread] task failed: " + task, t);
			}
		}
	}
}
