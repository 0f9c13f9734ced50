/*
 * Visits the channel tree below a root level by level, breadth first, handing each channel to an
 * IChannelChanger visitor. The visitor can stop the scan of a level by returning true. Every
 * traversal reuses the same two Vectors, one holding the level being visited and one gathering the
 * next level, and swaps them after each level. Each public helper sets up a visitor and runs
 * traverseChannels. Most helpers cache their visitor in a field and reset it before each run, so
 * results are read from that visitor afterwards.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import java.util.Hashtable;
import java.util.Vector;

public class ChannelTraverser {
	/**
	 * These two Vectors are swapped rather than reallocated, so no new lists are created per level
	 * or per call.
	 */
	private Vector tmpThisRound = new Vector();
	private Vector tmpNextRound = new Vector();
	
	private ActiveInHibernateFinder activeInHibernateFinder;
	private RequiredServiceCollector requiredServiceCollector;
	private ResultListenerRemover eventListenerRemover;
	private ResultSortingListenerRemover eventSortingListenerRemover;
	private PositionTrigger positionTrigger;
	private ResultStoreCollector resultStoreCollector;
	private ByFeedIDCollector byFeedIDFinder;

	/**
	 * Visitor interface to traverse CoreChannels.
	 *
	 */
	public interface IChannelChanger {
		/**
		 * Returning true ends the scan of the level now being visited. Returning false lets the
		 * traversal go on into the channel's children.
		 */
		public boolean processChannel(CoreChannel one);
	}
	
	/**
	 * Breadth-first channel hierarchy traverser. The root itself is not visited.
	 * @param root The root channel
	 * @param processor The visitor
	 */
	public synchronized void traverseChannels(CoreChannel root, IChannelChanger processor) {
		// Only the root's children are queued, so the root is never passed to the processor. A
		// null child array leaves the queue empty and nothing is visited.
		tmpThisRound.removeAllElements();
		CoreChannel[] nowChilds = (CoreChannel[])root.getChildChannels();
		if(nowChilds != null)
			for(int j = 0; j < nowChilds.length; j++)
				tmpThisRound.addElement(nowChilds[j]);
		
		while(tmpThisRound.size() > 0) {
			tmpNextRound.removeAllElements();
			for(int i = 0; i < tmpThisRound.size(); i++) {
				CoreChannel nowChannel = (CoreChannel)tmpThisRound.elementAt(i);
				
				// A true result clears this level and breaks out, so the level's remaining
				// channels and their children are not queued.
				if(processor.processChannel(nowChannel)) {
					tmpThisRound.removeAllElements();
					break;
				}
				
				nowChilds = (CoreChannel[])nowChannel.getChildChannels();
				if(nowChilds != null) {
					final int nowChilds_length = nowChilds.length;
					for(int j = 0; j < nowChilds_length; j++)
						tmpNextRound.addElement(nowChilds[j]);
				}
			}
			
			// The gathered children become the next level. The old list is cleared at the top of
			// the next pass before it is filled again.
			Vector tmp = tmpThisRound;
			tmpThisRound = tmpNextRound;
			tmpNextRound = tmp;
		}
	}
	
	/**
	 * Breadth-first hierarchy search comparing channel ids with the event's subscription id
	 * to find the originating parent channel. Re-uses already used temporary vectors.
	 * @param rootChannel The point on the hierarchy to start searching from.
	 * @param newPushEvent The event to find the parent channel for.
	 * @return The parent channel for the specified event. Null if no parent found
	 */
	public CoreChannel findParentChannel(CoreChannel rootChannel, IPushEvent newPushEvent) {
		// Unlike traverseChannels, this search also tests the root itself. It returns the first
		// channel, in breadth-first order, whose getID equals the event's subscription id.
		CoreChannel res = null;
		tmpThisRound.removeAllElements();
		tmpThisRound.addElement(rootChannel);
		final long eventSubID = newPushEvent.getSubscriptionId();
		
		while(tmpThisRound.size() > 0) {
			tmpNextRound.removeAllElements();
			for(int i = 0; i < tmpThisRound.size(); i++) {
				CoreChannel nowChannel = (CoreChannel)tmpThisRound.elementAt(i);

				if(nowChannel.getID() == eventSubID)
					return nowChannel;

				CoreChannel[] nowChilds = (CoreChannel[])nowChannel.getChildChannels();
				if(nowChilds != null)
					for(int j = 0; j < nowChilds.length; j++)
						tmpNextRound.addElement(nowChilds[j]);
			}
			
			Vector tmp = tmpThisRound;
			tmpThisRound = tmpNextRound;
			tmpNextRound = tmp;
		}
		
		// This is reached only when no channel matched, so the result is null.
		return res;
	}
	
	/**
	 * Calls emptyCashes on every descendant of rootService, but not on rootService itself.
	 */
	public void emptyCashes(CoreChannel rootService) {
		traverseChannels(rootService, new IChannelChanger() {
			public boolean processChannel(CoreChannel s) {
				s.emptyCashes();
			    return false;
			}
		});
	}
	
	private class PositionTrigger implements IChannelChanger {
		public boolean processChannel(CoreChannel s) {
		    s.triggerResorting();
		    return false;
		}
	}
	
	/**
	 * Stops at the first channel that reports isCurrentlyRequired(true). It records the hit in
	 * found for the caller to read.
	 */
	private class ActiveInHibernateFinder implements IChannelChanger {
		public boolean found = false;
		public boolean processChannel(CoreChannel s) {
			boolean result = false;
			
			if(s.isCurrentlyRequired(true)) {
				found = true;
				result = true;
			}
			
			return result;
		}
	}
	
	public boolean findActiveInHibernateChannel(CoreChannel rootChannel) {
		if(activeInHibernateFinder == null)
			activeInHibernateFinder = new ActiveInHibernateFinder();
		
		// The finder instance is reused, so found must be cleared, or a hit from an earlier call
		// would still be reported.
		activeInHibernateFinder.found = false;
		traverseChannels(rootChannel, activeInHibernateFinder);
		
		return activeInHibernateFinder.found;
	}
	
	/**
	 * The same Vector is returned on every call and is emptied by the next
	 * collectRequiredServices. A caller that keeps the result must copy it first.
	 */
	private class RequiredServiceCollector implements IChannelChanger {
		private Vector collector;
		private boolean inSleepMode;
		
		public void clearCollector() {
			if(collector == null)
				collector = new Vector();
		    collector.removeAllElements();
		}
		
		public Vector getCollectedServices() {
			return collector;
		}
		
		public void setSleepMode(boolean sleepMode) {
			inSleepMode = sleepMode;
		}
		
		public boolean processChannel(CoreChannel s) {
			if(s.isCurrentlyRequired(inSleepMode))
				collector.addElement(s);
			return false;
		}
	}
	
	/**
	 * sleeping is passed through to each channel's isCurrentlyRequired. Every matching descendant
	 * is added, in breadth-first order.
	 */
	public Vector collectRequiredServices(CoreChannel root, boolean sleeping) {
		if(requiredServiceCollector == null)
			requiredServiceCollector = new RequiredServiceCollector();
		requiredServiceCollector.setSleepMode(sleeping);
		requiredServiceCollector.clearCollector();
		traverseChannels(root, requiredServiceCollector);
		
		return requiredServiceCollector.getCollectedServices();
	}
	
	/**
	 * Removes the given object from the result listener multiplexer of every descendant below the
	 * root.
	 */
	private class ResultListenerRemover implements IChannelChanger {
		private Object toRemove;
		public void setToRemove(Object toRemove) {
			this.toRemove = toRemove;
		}
		public boolean processChannel(CoreChannel s) {
			s.getResultListenerMultiplexer().removeListener(toRemove);
			return false;
		}
	}
	
	public void removeResultListener(CoreChannel root, IEventListener toRemove) {
		if(eventListenerRemover == null)
			eventListenerRemover = new ResultListenerRemover();
		eventListenerRemover.setToRemove(toRemove);
		traverseChannels(root, eventListenerRemover);
	}
	
	private class ResultSortingListenerRemover implements IChannelChanger {
		private Object toRemove;
		public void setToRemove(Object toRemove) {
			this.toRemove = toRemove;
		}
		public boolean processChannel(CoreChannel s) {
			s.getSortingListenerMultiplexer().removeListener(toRemove);
			return false;
		}
	}
	
	public void removeEventSortingListener(CoreChannel root, Object toRemove) {
		if(eventSortingListenerRemover == null)
			eventSortingListenerRemover = new ResultSortingListenerRemover();
		eventSortingListenerRemover.setToRemove(toRemove);
		traverseChannels(root, eventSortingListenerRemover);
	}
		
	public void triggerPositionResorting(CoreChannel root) {
		if(positionTrigger == null)
			positionTrigger = new PositionTrigger();
		traverseChannels(root, positionTrigger);
	}
	
	/**
	 * reset clears the result of the previous search before a new feed id is looked up.
	 */
	private class ByFeedIDCollector implements IChannelChanger {
		public CoreChannel result = null;
		private long toFind = -123;
		public void reset(long nowToFind) {
			result = null;
			toFind = nowToFind;
		}
		public boolean processChannel(CoreChannel s) {
			boolean b = false;
			
			if(s.getFeedID() == toFind) {
				result = s;
				b = true;
			}
			
			return b;
		}
	}
	
	/**
	 * Returns the first descendant in breadth-first order whose getFeedID equals feedID, or null
	 * if none does. The root's own feed id is not checked.
	 */
	public CoreChannel findChannelWithFeedID(CoreChannel root, long feedID) {
		if(byFeedIDFinder == null)
			byFeedIDFinder = new ByFeedIDCollector();
		byFeedIDFinder.reset(feedID);
		traverseChannels(root, byFeedIDFinder);
		
		return byFeedIDFinder.result;
	}
	
	/**
	 * The Vector is shared across calls and is cleared by collectResultsToStore before each run.
	 * Earlier results handed out are therefore overwritten.
	 */
	private class ResultStoreCollector implements IChannelChanger {
		private Vector collector = new Vector();
		public void clear() {
			collector.removeAllElements();
		}
		public Vector getResults() {
			return collector;
		}
		public boolean processChannel(CoreChannel s) {
			Vector resultsToStore = s.getResultsToStore();
			// Each channel's results are copied from last to first. For example, a channel holding
			// [a, b, c] adds c, b, a, and channels follow one another in breadth-first order.
			for(int j = resultsToStore.size()-1; j >= 0; j--)
				collector.addElement(resultsToStore.elementAt(j));
			
			return false;
		}
	}
	
	public Vector collectResultsToStore(CoreChannel rootChannel) {
		if(resultStoreCollector == null)
			resultStoreCollector = new ResultStoreCollector();
		resultStoreCollector.clear();
		traverseChannels(rootChannel, resultStoreCollector);
		
		return resultStoreCollector.getResults();
	}
	
	/**
	 * A new instance is made per call because it carries the caller's own Hashtable and Vector.
	 * CoreChannel.getResultsWithIds fills the caller's Vector.
	 */
	private class ResultsWithIdsCollector implements IChannelChanger {
		private final Hashtable ids;
		private final Vector collector;
		public ResultsWithIdsCollector(Hashtable ids, Vector collector) {
			this.ids = ids;
			this.collector = collector;
		}
		public boolean processChannel(CoreChannel c) {
			c.getResultsWithIds(ids, collector);
			return false;
		}
	}
	
	public void collectResultsWithIds(CoreChannel rootChannel, Hashtable ids, Vector collector) {
		traverseChannels(rootChannel, new ResultsWithIdsCollector(ids, collector));
	}
}
