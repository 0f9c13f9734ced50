package com.valtevo.me.client_modules.shared.string_cache;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IStringCache;
import com.valtevo.me.client_modules.shared.gui.IStringWaiter;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches strings loaded over HTTP by ID. Each pending ID has at most one Job, IDs that failed for
 * good are kept in failedBuffer for the object's lifetime, and the cache is trimmed by dropping
 * the entry accessed least recently.
 */
public class StringCache implements IStringCache
{
	public static final int NO_CONNECTION_WAIT_DELAY = 10000;

	/**
	 * Limits how many idle agents are kept for reuse. Surplus agents are simply dropped, and the
	 * number of running agents is not limited.
	 */
	private static final int MAX_PULLER_POOL_SIZE    = 4;
	/**
	 * Each successful load adds one entry and then removes at most one, e.g. 51 entries drop back
	 * to 50.
	 */
	private static final int MAX_CACHED_STRINGS      = 50;

	private final PushPluginController ppc;

	private boolean              initiated;
	private IHttpRequestor       httpRequestor;
	private Hashtable            cachedStrings;
	private SingleCPUThread      executionThread;
	private Hashtable            jobQueue;
	private Vector               pullerPool;
	private Hashtable            failedBuffer;

	public StringCache(PushPluginController ppc)
	{
		this.initiated = false;
		this.cachedStrings = new Hashtable();
		this.jobQueue = new Hashtable();
		this.failedBuffer = new Hashtable();
		this.pullerPool = new Vector();
		this.ppc = ppc;
	}

	/**
	 * Requests the content of the string with the given ID.
	 * If the string is not cached, a load is queued and the given waiter, if any,
	 * is notified through <code>IStringWaiter.handleStringLoaded(int,String)</code>
	 * as soon as the content is loaded.
	 *
	 * Adding the same waiter twice for a pending load has no effect.
	 *
	 * IDs whose loading has failed are not requested again.
	 * @return the cached string, or null if the string has to be loaded first.
	 */
	public String getString(int ID, IStringWaiter optionalWaiter)
	{
		Integer boxedID;

		boxedID = new Integer(ID);
		// Before init() there is no execution thread, so queueJob() only stores the job and does
		// not start an agent.
		if (!this.initiated)
		{
			//If we are not initiated yet, we still queue the job
			queueJob(boxedID, optionalWaiter);

			//We still get null even nothing will actually be done.
			return null;
		}
		else
		{
			//Maybe have the string already...
			synchronized (this.cachedStrings)
			{
				if (this.cachedStrings.containsKey(boxedID))
				{
					CachedString ret;

					ret = (CachedString) this.cachedStrings.get(boxedID);
					// Refreshing the access time under the same lock as the trim keeps the
					// least-recently-used order consistent.
					ret.lastAccessTime = System.currentTimeMillis();
					return ret.getString();
				}

				queueJob(boxedID, optionalWaiter);
				return null;
			}
		}
	}

	private void queueJob(Integer boxedID, IStringWaiter optionalWaiter)
	{
		//Forget it if it is marked as permanently unavailable
		synchronized (this.failedBuffer)
		{
			if (this.failedBuffer.containsKey(boxedID))
			{
				if (CoreLog.canLogV())
					CoreLog.v("[StringCache] Aborted request for failed ID: " + boxedID.intValue());
				return;
			}
		}

		//Maybe try to put this job in the queue. Possibly overriding the old
		//waiter...
		synchronized (this.jobQueue)
		{
			if (this.jobQueue.containsKey(boxedID))
			{
				Job currentJob;

				//If there is already a job with the same ID in the queue,
				//only add the waiter.
				currentJob = (Job) this.jobQueue.get(boxedID);
				if (optionalWaiter != null)
					currentJob.addWaiter(optionalWaiter);
			}
			else
			{
				//There is no job with the same ID in the queue.
				//Create a new job.
				this.jobQueue.put(boxedID, new Job(boxedID, optionalWaiter));

				//Only execute if initiated. Before that, init() starts the agents
				//for all jobs queued so far.
				if (this.initiated)
				{
					//Cause one thread to process the job.
					this.executionThread.execute(getOrCreateAgent());
				}
			}
		}
	}

	/**
	 * Sets the HTTP requestor and the execution thread and starts agents
	 * for the jobs queued before this call.
	 */
	public void init(IStorageHandler storageHandler,
			         IHttpRequestor httpRequestor,
			         SingleCPUThread thread)
	{
		// Both must be set before the agents below run, because they use httpRequestor and
		// executionThread.
		this.httpRequestor = httpRequestor;
		this.executionThread = thread;

		//Cause all thread at the same time
		//There might be some strings be added before this call occurs
		synchronized (this.jobQueue)
		{
			for (int i = this.jobQueue.size(); i >= 0; i--)
				this.executionThread.execute(getOrCreateAgent());
		}

		// Set only after the queued jobs got their agents, so queueJob() does not also start
		// agents for them.
		this.initiated = true;
	}

	private Runnable getOrCreateAgent()
	{
		//Make sure no one gets the same pooled thread twice...
		synchronized (this.pullerPool)
		{
			StringPullAgent ret;

			if (this.pullerPool.isEmpty())
				ret = new StringPullAgent();
			else
			{
				// Takes agents from the end, so removal does not shift the other elements.
				ret = (StringPullAgent) this.pullerPool.lastElement();
				this.pullerPool.removeElementAt(this.pullerPool.size() - 1);
			}

			return ret;
		}
	}

	public void trimCacheIfNecessary()
	{
		if (this.cachedStrings.size() > MAX_CACHED_STRINGS &&
			this.cachedStrings.size() > 0)
		{
			synchronized (this.cachedStrings)
			{
				//Remove the string that not has been accessed for the longest time
				Enumeration elements;
				CachedString  currentOldest;
				long          oldestTime;

				elements = this.cachedStrings.elements();
				// There is at least one element here, because the size exceeded
				// MAX_CACHED_STRINGS.
				currentOldest = (CachedString) elements.nextElement();
				oldestTime = currentOldest.getLastAccessTime();

				while (elements.hasMoreElements())
				{
					CachedString current;
					long          time;

					current = (CachedString) elements.nextElement();
					time = current.getLastAccessTime();
					// With equal times, the entry found first is kept as the oldest.
					if (time < oldestTime)
					{
						currentOldest = current;
						oldestTime = time;
					}
				}

				//Drop this string!
				this.cachedStrings.remove(new Integer(currentOldest.getID()));
				if (CoreLog.canLogV())
					CoreLog.v("[StringCache] trimmed away string " + currentOldest.getString());
			}
		}
	}

	private class StringPullAgent implements Runnable
	{
		/**
		 * Entry point for queued threads...
		 */
		public void run()
		{
			Job job;

			if (CoreLog.canLogV())
				CoreLog.v("[StringCache] run!");

			//We have no access to the network yet.
			//Do wait until this is available.
			if (postponed())
				return;

			//Get the job from the queue.
			//If nothing hangs around, stop here!
			job = fetchJob();
			// Also serves as the null check, since instanceof is false for null.
			if (job instanceof Job)
			{
				if (CoreLog.canLogV())
					CoreLog.v("[StringCache] pulling " + job.pullID + " for " + job.waiter.size() + " waiters.");
				loadAndCacheString(job);
				repoolMe();
				job.waiter = null;
			}
			else
			{
				if (CoreLog.canLogV())
					CoreLog.v("[StringCache.Agent] Nothing left in the queue. Aborted.");
			}
		}

		/**
		 * Reschedules this agent and returns true if the network is not
		 * available yet.
		 * Return false if it can start working.
		 */
		private boolean postponed()
		{
			//Maybe the ppc has no internet connection access yet.
			//In that case we simply stuff back in the queue.
			if (!ppc.isNetworkAvailable())
			{
				executionThread.executeLater(this, NO_CONNECTION_WAIT_DELAY);
				return true;
			}
			else
				return false;
		}

		/**
		 * Returns the next job from the queue.
		 * Returns null if the queue is empty.
		 */
		private Job fetchJob()
		{
			Job ret;

			synchronized (jobQueue)
			{
				if (jobQueue.size() < 1)
					ret = null;
				else
				{
					Integer currentKey;

					// Takes whatever key the Hashtable enumerates first, so jobs are not processed
					// in request order.
					currentKey = (Integer) jobQueue.keys().nextElement();
					ret = (Job) jobQueue.get(currentKey);
					jobQueue.remove(currentKey);
				}
			}

			return ret;
		}

		/**
		 * Returns this object back to the pullerPool.
		 */
		private void repoolMe()
		{
			//Return this thread back to the possible agent pool
			synchronized (pullerPool)
			{
				if (pullerPool.size() < MAX_PULLER_POOL_SIZE)
					pullerPool.addElement(this);
			}
		}

		private void loadAndCacheString(Job job)
		{
			StringBuffer       urlBuilder;

			urlBuilder = new StringBuffer(StringProvider.instance().getURL((byte) 37));
			// Builds e.g. <base>?id=42&language=<code>&traxUsername=<name>.
			urlBuilder.append('?').append("id").append('=').append(job.pullID.intValue());
			urlBuilder.append('&').append("language").append('=').append(DefaultOptions.LANGUAGE_CODE);
			urlBuilder.append('&').append("traxUsername").append('=').append(ppc.getUserName());

			try
			{
				String[] serverResponse;

				serverResponse = httpRequestor.httpRequestGET(urlBuilder.toString());
				// A null or empty response drops the job without marking it as failed, so a later
				// getString() can queue this ID again.
				if (serverResponse != null && serverResponse.length >= 1)
				{
					StringBuffer       concatanator;
					JSONObject         responseJSON;

					// The response lines are joined with no separator before parsing, e.g. {"a":
					// and 1} become {"a":1}.
					concatanator = new StringBuffer(serverResponse[0]);
					for (int i = 1, length = serverResponse.length; i < length; i++)
						concatanator.append(serverResponse[i]);

					responseJSON = new JSONObject(concatanator.toString());
					// A missing "resp-succ" key makes getBoolean throw a JSONException, which also
					// marks the ID as failed.
					if (!responseJSON.getBoolean("resp-succ") || !responseJSON.has("strng"))
					{
						/*
						 * The valid response would always have contained the string or a fail status entry.
						 */

						if (CoreLog.canLogW())
							CoreLog.w("[StringCache] Loading of string " + job.pullID.intValue() + " was not successful. Marked as failed.");
						markJobAsFailed(job);
						return;
					}

					final int    jobID;
					final String nuContent;
					final CachedString nuCachedString;

					jobID = job.pullID;
					nuContent = responseJSON.getString("strng");
					nuCachedString = new CachedString(jobID, nuContent, System.currentTimeMillis());

					//Place the received string into the cache
					synchronized (cachedStrings)
					{
						cachedStrings.put(job.pullID, nuCachedString);
					}

					if (CoreLog.canLogV())
						CoreLog.v("[StringCache] pulling " + job.pullID + " complete: " + nuContent);

					//Try to notify all waiters
					synchronized (jobQueue)
					{
						// Walks backwards, so the waiter added last is notified first.
						for (int i = job.waiter.size() - 1; i >= 0; i--)
							((IStringWaiter) job.waiter.elementAt(i)).handleStringLoaded(jobID, nuContent);
					}

					trimCacheIfNecessary();
				}
				else
				{
					/*
					 * The server gave no usable response. The job is dropped
					 * without being marked as failed.
					 */

					CoreLog.e("[StringCache] Invalid server response for string " + job.pullID.intValue() + "! Aborted.");
				}
			}
			catch (IOException ex)
			{
				/*
				 * Some network error occured while calling the URL.
				 * Reschedule the call for a later attempt.
				 */

				if (CoreLog.canLogW())
				{
					CoreLog.w("[StringCache] Loading of string " + job.pullID.intValue() + " failed with IOException: " + ex.getMessage() + ". Rescheduled.");
					ex.printStackTrace();
				}
				synchronized (jobQueue)
				{
					Job queued;

					queued = (Job) jobQueue.get(job.pullID);
					if (queued == null)
					{
						queued = new Job(job.pullID, null);
						jobQueue.put(job.pullID, queued);
					}
					for (int i = 0; i < job.waiter.size(); i++)
						queued.addWaiter((IStringWaiter) job.waiter.elementAt(i));
				}
				// Uses the same delay in milliseconds as postponed(), so a reschedule waits 10
				// seconds.
				executionThread.executeLater(this, NO_CONNECTION_WAIT_DELAY);
			}
			catch (JSONException ex)
			{
				/*
				 * Something was wrong with the response JSON. Reschedulen makes no sense.
				 */

				if (CoreLog.canLogW())
				{
					CoreLog.w("[StringCache] Loading of string " + job.pullID.intValue() + " failed with JSONException: "+  ex.getMessage() + ". Marked as failed.");
					ex.printStackTrace();
				}
				// A malformed response is treated as permanent, so this ID is never requested
				// again.
				markJobAsFailed(job);
			}
		}

		/**
		 * Notifies the cache that the given job is not likely to succeed any time later.
		 * The job won't be isseud again in future.
		 */
		private void markJobAsFailed(Job job)
		{
			synchronized (failedBuffer)
			{
				// Used as a set, where only the presence of the key is checked.
				failedBuffer.put(job.pullID, job.pullID);
			}
		}
	}

	/**
	 * lastAccessTime is not final because getString() updates it on every cache hit.
	 */
	private static class CachedString
	{
		private final int ID;
		private String    string;
		private long      lastAccessTime;

		public CachedString(int ID, String string, long currentTimeMillis)
		{
			this.ID = ID;
			this.string = string;
			this.lastAccessTime = currentTimeMillis;
		}

		public int getID()
		{
			return this.ID;
		}

		public String getString()
		{
			return this.string;
		}

		public long getLastAccessTime()
		{
			return lastAccessTime;
		}
	}

	/**
	 * Holds one pending load and its distinct, non-null waiters.
	 */
	private static class Job
	{
		public Vector  waiter;
		public Integer pullID;

		public Job(Integer id, IStringWaiter optionalWaiter)
		{
			this.waiter = new Vector();
			this.pullID = id;
			if (optionalWaiter != null)
				this.waiter.addElement(optionalWaiter);
		}

		public void addWaiter(IStringWaiter nuWaiter)
		{
			if (!this.waiter.contains(nuWaiter))
				this.waiter.addElement(nuWaiter);
			else
			{
				if (CoreLog.canLogV())
					CoreLog.v("[StringCache] rejected already registered waiter for " + this.pullID.intValue());
			}
		}
	}
}
