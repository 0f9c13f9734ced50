/*
 * Shared state of the position providers. Trying means the platform source runs, reporting means
 * fixes reach the position listener, and startReporting always starts trying first. Subclasses
 * implement the three do-hooks and feed fixes into newPositionFix. That method records each fix
 * and notifies the listeners, either directly or through the given thread executor.
 */
package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.threadpool.ThreadExecutor;

/**
 * Base of the providers: keeps the trying/reporting state, the last fix and the listeners.
 * Subclasses start and stop the platform source and pass each fix to newPositionFix.
 */
public abstract class GenericPositionProvider implements PositionProvider {

	private final ThreadExecutor threadExecutor;
	private PositionListener listener;
	private PositionProviderHotListener hotListener;
	private volatile PositionUpdate lastFix;
	/**
	 * Read and written only inside the synchronized start and stop methods, so it needs no
	 * volatile.
	 */
	private boolean trying;
	/**
	 * Volatile because startReporting and stopReporting change it without the lock while fixes are
	 * delivered on another thread.
	 */
	private volatile boolean reporting;

	/**
	 * @param threadExecutor the thread that fixes are handed on from, or null for the caller's
	 */
	protected GenericPositionProvider(ThreadExecutor threadExecutor) {
		this.threadExecutor = threadExecutor;
	}

	protected abstract void doStartTrying();

	protected abstract void doStopTrying();

	protected abstract boolean doIsHot(int age);

	public synchronized void startTrying() {
		// The flag makes repeated calls harmless: the subclass hook runs once per start.
		if (!trying) {
			trying = true;
			doStartTrying();
		}
	}

	/**
	 * Also stops reporting.
	 */
	public synchronized void stopTrying() {
		reporting = false;
		if (trying) {
			trying = false;
			doStopTrying();
		}
	}

	public void startReporting() {
		startTrying();
		// Set after startTrying returns, so this call leaves the provider both trying and
		// reporting.
		reporting = true;
	}

	public void stopReporting() {
		reporting = false;
	}

	/**
	 * The source judges itself; age is the timeout of its type in milliseconds.
	 */
	public boolean isHot(int age) {
		return doIsHot(age);
	}

	public void reReportLastFix() {
		PositionUpdate last = lastFix;
		if (last != null && listener != null)
			listener.newPositionFix(last);
	}

	public void setPositionListener(PositionListener listener) {
		this.listener = listener;
	}

	public void setHotListener(PositionProviderHotListener listener) {
		this.hotListener = listener;
	}

	public PositionUpdate getLastKnownPosition() {
		return lastFix;
	}

	/**
	 * Called by the subclass with each fix: remembers it, tells the hot listener, and passes it on
	 * while reporting. Runs on the client's thread, where the position manager keeps its state.
	 */
	protected void newPositionFix(final PositionUpdate pu) {
		Runnable deliver = new Runnable() {
			public void run() {
				// Stored on the delivering thread, so with an executor getLastKnownPosition can
				// still return the previous fix until this task runs.
				lastFix = pu;
				if (hotListener != null)
					hotListener.positionProviderIsHot(GenericPositionProvider.this);
				if (reporting && listener != null)
					listener.newPositionFix(pu);
			}
		};
		if (threadExecutor != null)
			threadExecutor.execute(deliver);
		else
			deliver.run();
	}
}
