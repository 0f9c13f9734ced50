/*
 * Keeps one LoadedPicture per URL in a table guarded by the controller's lock. getPicture creates
 * the entry and queues it on the loader thread; the entry's run then fetches and decodes the
 * picture and tells its listeners. Entries asked for before init wait without being queued and are
 * queued when init runs. The table is held to MAX_PICTURES by dropping the entry with the oldest
 * lastAccess, and lowOnMemory drops every entry that has no listeners.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads pictures from URLs on a thread of their own and keeps them by URL. A picture that ships
 * with the plugin (IPackagePictureProvider.getPicture) is taken instead of loading it. Until a
 * picture has loaded, it shows the package's loading picture; after a failed load, its failed
 * picture. When more than MAX_PICTURES are kept, the least recently asked for go first.
 */
public class PictureController implements IPictureController {

	/**
	 * trim runs before each new entry goes in, so right after getPicture the table holds at most
	 * this many entries.
	 */
	private static final int MAX_PICTURES = 100;

	private final Hashtable pictures = new Hashtable();
	private IHttpRequestor httpRequestor;
	private IPictureFactory pictureFactory;
	private IPackagePictureProvider packagePictures;
	/**
	 * Null before init and after shutDown; getPicture then records new entries without queuing
	 * them.
	 */
	private SingleCPUThread loaderThread;

	public synchronized void init(IHttpRequestor httpRequestor, IPictureFactory pictureFactory, IPackagePictureProvider packagePictures) {
		this.httpRequestor = httpRequestor;
		this.pictureFactory = pictureFactory;
		this.packagePictures = packagePictures;
		this.loaderThread = new SingleCPUThread("PictureLoader");
		// Pictures asked for before init are loaded now.
		for (Enumeration e = pictures.elements(); e.hasMoreElements();) {
			// Finished entries, whether loaded or packaged, are skipped; only those still waiting
			// are fetched.
			LoadedPicture p = (LoadedPicture) e.nextElement();
			if (!p.finished) {
				loaderThread.execute(p);
			}
		}
	}

	public synchronized void shutDown() {
		if (loaderThread != null) {
			// Later getPicture calls still answer from the table, but they start no loads until
			// init runs again.
			loaderThread.shutDown();
			loaderThread = null;
		}
	}

	/** Forgets all pictures that nobody listens to. */
	public synchronized void lowOnMemory() {
		Vector keys = new Vector();
		for (Enumeration e = pictures.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			// An entry with listeners stays, so a screen that shows a picture keeps its object and
			// still hears when it loads.
			if (((LoadedPicture) pictures.get(key)).listeners.isEmpty()) {
				keys.addElement(key);
			}
		}
		for (int i = 0; i < keys.size(); i++) {
			pictures.remove(keys.elementAt(i));
		}
	}

	public ILoadedPicture getPicture(String url) {
		return getPicture(url, null);
	}

	public synchronized ILoadedPicture getPicture(String url, IPictureChangedListener listener) {
		// Lookup and insertion happen under the same lock, so two callers asking for a new URL at
		// once share one entry and one load.
		LoadedPicture p = (LoadedPicture) pictures.get(url);
		if (p == null) {
			p = new LoadedPicture(url);
			// A packaged picture is final at once: the entry is marked finished and is never
			// fetched.
			Object packaged = packagePictures == null ? null : packagePictures.getPicture(url);
			if (packaged != null) {
				p.picture = packaged;
				p.finished = true;
			} else if (loaderThread != null) {
				loaderThread.execute(p);
			}
			// Trimming before the put matters because the new entry's lastAccess is still 0 at
			// this point. Trimming after the put would pick the new entry itself as the oldest and
			// evict it.
			trim();
			pictures.put(url, p);
		}
		// Every request counts as use for trim's least-recently-used order, even one that only
		// adds a listener.
		p.lastAccess = System.currentTimeMillis();
		if (listener != null) {
			p.addPictureChangedListener(listener);
		}
		return p;
	}

	private void trim() {
		// Scans the whole table for each removal, and ties go to the first key the enumeration
		// yields. The evicted entry may still be loading or have listeners; a later getPicture for
		// its URL then starts a new load.
		while (pictures.size() >= MAX_PICTURES) {
			Object oldest = null;
			long oldestAccess = Long.MAX_VALUE;
			for (Enumeration e = pictures.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				LoadedPicture p = (LoadedPicture) pictures.get(key);
				if (p.lastAccess < oldestAccess) {
					oldestAccess = p.lastAccess;
					oldest = key;
				}
			}
			pictures.remove(oldest);
		}
	}

	private class LoadedPicture implements ILoadedPicture, Runnable {

		private final String url;
		private final Vector listeners = new Vector();
		/**
		 * volatile because run writes these on the loader thread while picture() and
		 * hasFinishedLoading read them on other threads.
		 */
		private volatile Object picture;
		private volatile boolean finished = false;
		private volatile boolean failed = false;
		/**
		 * Written only under the controller's lock in getPicture, and read in trim.
		 */
		private long lastAccess;

		LoadedPicture(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * A loaded picture counts only when it is finished and has not failed. Otherwise this
		 * returns the package's loading or failed picture, or null when there is no package
		 * provider.
		 */
		public Object picture() {
			if (finished && !failed) {
				return picture;
			}
			if (packagePictures == null) {
				return null;
			}
			return failed ? packagePictures.getLoadingFailedPicture() : packagePictures.getLoadingPicture();
		}

		public boolean hasFinishedLoading() {
			return finished;
		}

		public void addPictureChangedListener(IPictureChangedListener listener) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.addElement(listener);
				}
			}
		}

		public void removePictureChangedListener(IPictureChangedListener listener) {
			synchronized (listeners) {
				listeners.removeElement(listener);
			}
		}

		public void run() {
			Object loaded = null;
			try {
				byte[] data = httpRequestor.httpRequestRaw(url);
				if (data != null && data.length > 0) {
					loaded = pictureFactory.loadPicture(data);
				}
			} catch (Exception e) {
				CoreLog.w("[PictureController] loading " + url + " failed: " + e);
			}
			// picture and failed are written before the volatile finished, so a reader that sees
			// finished as true also sees the final picture and failure flag.
			picture = loaded;
			// Empty replies, decoder nulls and exceptions all end the same way: failed is true and
			// picture is null.
			failed = loaded == null;
			finished = true;
			IPictureChangedListener[] copy;
			// Listeners are copied under their lock and called outside it, so one may remove
			// itself in pictureChanged. The calls run on the thread that runs this job.
			synchronized (listeners) {
				copy = new IPictureChangedListener[listeners.size()];
				listeners.copyInto(copy);
			}
			for (int i = 0; i < copy.length; i++) {
				copy[i].pictureChanged(this);
			}
		}
	}
}
