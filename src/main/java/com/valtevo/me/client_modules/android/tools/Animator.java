/*
 * Drives periodic animation callbacks from one background thread. Callers register IAnimatable
 * objects with a period through animateMe. On each pass, the thread loop calls animationStep on
 * every item whose period has passed since its last step, then waits for currentInterval, which
 * tracks the smallest registered period. The loop blocks on waitLock while nothing is registered,
 * and animateMe notifies that lock so new work starts at once. No step runs before start, and end
 * stops the loop and waits for the thread to finish.
 */
package com.valtevo.me.client_modules.android.tools;

import android.util.Log;

import java.util.ArrayList;

public class Animator {

	/** Stored by the animator thread: *JUST READ*. At the beginning of each "animation step" the animator stores
	 * the current time in milliseconds, so all animated objects can use the same step time. **/
	public static long CURRENT_STEP_TIME_MILLIS = System.currentTimeMillis();
	
	public final static int BASIC_INTERVAL = 25;	//The basic interval between animation steps, in milliseconds
	public final static int MAXIMUM_INTERVAL = 400;	//The longest we'll go between updates
	
	private static Animator instance;
	private long startTime;
	/**
	 * Loop flag read by threadMethod; end clears it so the thread exits after its current pass.
	 */
	private boolean animating;
	/**
	 * Wait length between passes; lowered by animateMe and recomputed by unanimateMe.
	 */
	private int currentInterval;
	/**
	 * Guarded by synchronizing on the list itself, both when items are added or removed and while
	 * the thread steps through it.
	 */
	private ArrayList<Animateable> animatables;
	private Thread animatorThread;
	private Object waitLock;
	
	
	private Animator() {
		animating = false;
		currentInterval = BASIC_INTERVAL;
		animatables = new ArrayList<Animateable>(10);
		animatorThread = new Thread(new Runnable() { public void run() { threadMethod(); }} );
		animatorThread.setPriority(Thread.NORM_PRIORITY + 1);
		waitLock = new Object();
	}
	public static Animator instance() {
		if(instance == null) instance = new Animator();
		return instance;
	}
	
	
	
	//Adds the animatable to the queue, or updates its periodicity if it is already animated
	public void animateMe(IAnimatable toAnimate, int waitMillis) {
		// Only ever lowers currentInterval: registering a 25 ms item while the interval is 400
		// makes it 25, but then adding a 100 ms item leaves it at 25.
		synchronized(animatables) {
			boolean previouslyAnimated = false;
			
			for(int i=animatables.size() - 1; i >= 0; i--) {
				if(animatables.get(i).animatable == toAnimate) {
					animatables.get(i).periodicity = waitMillis;
					previouslyAnimated = true;
					break;
				}
			}
			if(!previouslyAnimated) animatables.add(new Animateable(toAnimate, waitMillis));
			if(waitMillis < currentInterval) setCurrentInterval(waitMillis);
		}
		// Wakes the thread if it is waiting on an empty list or sitting out the current interval,
		// so the new period takes effect immediately.
		synchronized(waitLock) {
			waitLock.notifyAll();
		}
	}
	public void unanimateMe(IAnimatable toUnanimate) {
		synchronized(animatables) {
			boolean recomputeInterval = false;
			int i;
			for(i=0; i < animatables.size(); i++) {
				if(animatables.get(i).equals(toUnanimate)) {
					if(!recomputeInterval) {
						// The interval only needs recomputing if a removed item's period was the
						// one setting it.
						recomputeInterval = animatables.get(i).periodicity == currentInterval;
					}
					animatables.remove(i);
					// Steps back after a removal so the element that shifted into index i is also
					// checked.
					i--;
				}
			}
			if(recomputeInterval && animatables.size() > 0) {
				// The new interval is the smallest remaining period, capped at MAXIMUM_INTERVAL;
				// for example, periods 25 and 100 with the 25 removed give 100, and a lone 1000
				// gives 400.
				setCurrentInterval(Math.min(animatables.get(0).periodicity, MAXIMUM_INTERVAL));
				for(i=1; i < animatables.size(); i++) {
					if(animatables.get(i).periodicity < currentInterval) {
						setCurrentInterval(animatables.get(i).periodicity);
					}
				}
			} else if(recomputeInterval) {
				// Nothing is left, so the interval goes back to the maximum.
				setCurrentInterval(MAXIMUM_INTERVAL);
			}
		}
	}
	
	
	private void setCurrentInterval(int nuInterval) {
		currentInterval = nuInterval;
	}
	
	public void start() {
		if(!animating) {
			animating = true;
			startTime = System.currentTimeMillis();
			// A thread object can be started only once, so a finished thread is replaced by a new
			// one.
			if(animatorThread.getState() == Thread.State.TERMINATED) animatorThread = new Thread(new Runnable() { public void run() { threadMethod(); }} );
			
			for(int i=0; i < animatables.size(); i++) {
				// Steps are timed relative to the new startTime, so lastActivity is reset to make
				// every item measure from zero again.
				animatables.get(i).lastActivity = 0;
			}
			try { animatorThread.start(); }
				catch(IllegalThreadStateException err) { Log.e("Valtevo[Animator]", "Illegal thread state in Animator caught!"); }
		}
	}
	
	public void end() { 
		if(animating) {
			animating = false;
			try {
				IAnimatable dummyAnimatable = new IAnimatable() {
					@Override
					public void animationStep() {
						// Do nothing.
					}
				};
				// Registering a dummy item wakes a thread blocked on the empty list, letting it
				// see that animating is false and leave its loop before join; the dummy is removed
				// afterwards.
				animateMe(dummyAnimatable, 10000);
				animatorThread.join();
				unanimateMe(dummyAnimatable);
			} catch(InterruptedException err) {}
		}
	}
	
	
	private void threadMethod() {
		long timeSinceStart;
		
		while(animating) {
			// The shared step time is set once per pass, before any item runs, so all steps in one
			// pass see the same value.
			CURRENT_STEP_TIME_MILLIS = System.currentTimeMillis();
			timeSinceStart = CURRENT_STEP_TIME_MILLIS - startTime;
			synchronized(waitLock) {
				if(animatables.size() <= 0) {
					// Blocks until animateMe notifies, instead of spinning while nothing is
					// registered.
					try { waitLock.wait(); } catch(InterruptedException err) {}
				}
			}
			synchronized(animatables) {
				for(int i=0; i < animatables.size(); i++) {
					// An exception from one item is printed, and the loop moves on to the
					// remaining items.
					try { animatables.get(i).activate(timeSinceStart); }
						catch(Exception e) {
							System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
							System.err.println("~ Exception in Animator function: ~~~~~~~~~~");
							e.printStackTrace();
						}
				}
			}
			// A timed wait rather than a sleep, so a notify from animateMe can cut the pause
			// short.
			try { synchronized(waitLock) { waitLock.wait(currentInterval); } } catch(InterruptedException err) {
			}
		}
	}
	
	
	
	
	
	
	private class Animateable {
		public IAnimatable animatable;
		public int periodicity;
		private long lastActivity;
		
		public Animateable(IAnimatable toAnimate, int periodicity) {
			animatable = toAnimate;
			this.periodicity = periodicity;
			lastActivity = 0;
		}
		
		public void activate(long timeSinceStart) {
			// For example, with period 100 and the last step at 0, a pass at 75 ms does nothing; a
			// pass at 110 runs the step, and the next step needs 210 or later.
			if((timeSinceStart - lastActivity) >= periodicity) {
				lastActivity = timeSinceStart;
				animatable.animationStep();
			}
		}
		
		/**
		 * Compares against the wrapped object by identity; unanimateMe uses this overload to find
		 * entries.
		 */
		public boolean equals(IAnimatable toCompare) {
			return toCompare == animatable;
		}
	}

}
