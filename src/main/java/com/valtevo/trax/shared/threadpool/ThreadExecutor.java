/*
 * SingleCPUThread implements this; its execute queues the task with zero delay.
 */
package com.valtevo.trax.shared.threadpool;

/**
 * Runs tasks on a thread of its own.
 */
public interface ThreadExecutor {

	void execute(Runnable task);
}
