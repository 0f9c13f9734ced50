package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The ShopStorageAdapter is responsible to store job lists and shop lists as well as important timestamp to the device to manage them
 * for later usage.
 *
 */
public class ShopStorageAdapter {

	/**
	 * A single byte that validVersion compares with the stored version key. Changing it makes
	 * every stored job list and shop list load as null. The timestamp keys are not checked against
	 * it.
	 */
	private static final byte STORAGE_VERSION[] = new byte[] { 13 };

	private static final boolean DEBUG = false;

	private ShopStorageAdapter() {

	}

	/**
	 * Write-method for a list of subscribe jobs to the storage.
	 * 
	 */
	public static void storeSubscribeJobs(ShopController shopController, IStorageHandler handler, Vector jobs) {
		store(handler, new StoreSubscribeJobsTask(shopController, jobs));
	}

	private static interface StoreTask {
		public void store(DataOutputStream out) throws IOException;

		public Object[] load(DataInputStream in) throws IOException;

		public String getStorageKey();

		/**
		 * Returns an empty array to indicate a load failure;
		 * 
		 * @return an empty array.
		 */
		public Object[] getEmptyResponse();
	}

	/**
	 * Write-method for a list of unsubscribe jobs to the storage.
	 * 
	 */
	public static void storeUnsubscribeJobs(ShopController sc, IStorageHandler handler, Vector jobs) {
		store(handler, new StoreUnsubscribeJobsTask(sc, jobs));
	}

	/**
	 * Reads the subscribejobs from the service provider and results them as a List.
	 * 
	 * @return an array of SubscribeJobs.
	 */
	public static SubscribeJob[] loadSubscribeJobs(ShopController shopController, IStorageHandler service) {
		// The cast holds only because both the task's load and its getEmptyResponse build
		// SubscribeJob arrays, not plain Object arrays. Null means nothing is stored or the
		// version does not match; an empty array means reading failed.
		final SubscribeJob[] ret = (SubscribeJob[]) load(shopController, service, new StoreSubscribeJobsTask(shopController));
		return ret;
	}

	/**
	 * Reads the unsubscribejobs from the service provider and results them as a List.
	 * 
	 * @return an array of UnsubscribeJobs.
	 */
	public static UnsubscribeJob[] loadUnsubscribeJobs(ShopController sc, IStorageHandler service) {
		// The cast relies on the task returning UnsubscribeJob arrays. It gives null when nothing
		// is stored and an empty array on a read failure.
		final UnsubscribeJob[] ret = (UnsubscribeJob[]) load(sc, service, new StoreUnsubscribeJobsTask(sc));
		return ret;
	}

	/**
	 * Reads an Object[] array via the task and results them as an Object[] array.
	 * 
	 * @return an array or null if read failed or if the serialization version in the store is invalid.
	 */
	private static Object[] load(final ShopController sc, IStorageHandler service, StoreTask task) {
		final byte[] data = service == null ? null : service.read(task.getStorageKey());
		Object[] ret = null;
		if (data != null && validVersion(service)) {
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try {
				if (!validVersion(service)) {
					ret = null;
				} else {
					ret = task.load(in);
				}
			} catch (final Exception e) {
				CoreLog.log((byte) 3, "[ShopStorageAdapter] load failed: IOException! " + e);
				e.printStackTrace();
				ret = task.getEmptyResponse();
			} finally {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}

		return ret;

	}

	/**
	 * store a certain object by using a store-task.
	 * 
	 */
	private static void store(IStorageHandler handler, StoreTask task) {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(byteStream);
		try {
			// The version key is written before the task's data, and it stays written if the task
			// then fails. The handler must not be null here, because writeVersion calls it
			// directly.
			ShopStorageAdapter.writeVersion(handler);
			task.store(out);
			byteStream.flush();
			final String key = task.getStorageKey();
			handler.store(key, byteStream.toByteArray());
		} catch (final IOException e) {
			CoreLog.log((byte) 3, "[ShopStorageAdapter]  IOException!" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads and returns the backintime to the last entering of a channel.
	 * 
	 */
	public static long loadLastChannelStoreEntering(IStorageHandler service) {
		return readLong(service, STORAGE_KEY_LAST_ENTER);
	}

	/**
	 * For the storage of the time of the last enter into a channel-store.
	 * 
	 * @param lastEntering
	 *            the backintime in epoch-format to the last entering. 0 indicates, that no entering happened so far.
	 */
	public static void storeLastChannelStoreEntering(IStorageHandler handler, long lastEntering) {
		writeLong(handler, STORAGE_KEY_LAST_ENTER, lastEntering);
	}

	/**
	 * Reads the backintime to the last update for a store.
	 * 
	 */
	public static long loadLastChannelStoreUpdate(IStorageHandler service) {
		return readLong(service, STORAGE_KEY_LAST_UPDATE);
	}

	/**
	 * Stores the lastUpdate-Time.
	 * 
	 * @param lastUpdate
	 *            the backintime to the last store update in seconds.
	 */
	public static void storeLastChannelStoreUpdate(IStorageHandler handler, long lastUpdate) {
		writeLong(handler, STORAGE_KEY_LAST_UPDATE, lastUpdate);
	}

	/**
	 * Reads the timestamp of a certain key from the StorageHandler.<br>
	 * Indicates a corrupted or missing storage by returning <code>0</code>.
	 */
	private static long readLong(final IStorageHandler store, final String key) {
		// Zero doubles as "missing". A null store, no entry, an empty entry and a read error all
		// return 0.
		long ret = 0;
		final byte[] rawBytes = store == null ? null : store.read(key);
		if (rawBytes != null && rawBytes.length >= 1) {
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(rawBytes));
			try {
				ret = Util.readLong(in);
			} catch (final IOException e) {
				if (CoreLog.canLogW()) {
					CoreLog.w("[ShopStorageAdapter] IOexception when loading last store entering. aborted.");
				}
			} finally {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Writes a long value to the storage with the key <code>key</code>. Nothing is written if a fault happened.
	 * 
	 * @param l
	 *            the value to be stored.
	 */
	private static void writeLong(final IStorageHandler handler, final String key, final long l) {
		final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(byteOut);

		try {
			// The handler must not be null. On an IOException nothing is stored, so the earlier
			// value under the key is kept.
			Util.writeLong(out, l);
			out.flush();
			handler.store(key, byteOut.toByteArray());

		} catch (final IOException e) {
			if (CoreLog.canLogW()) {
				CoreLog.w("[ShopStorageAdapter] IOexception when writing last store entering. aborted.");
			}
		} finally {
			try {
				out.close();
			} catch (final IOException e) {
			}
		}
	}

	/**
	 * Stores a full shoplist. If the list is part of a channelstore, you should store the time of this state using either
	 * {@link ShopStorageAdapter#storeLastChannelStoreUpdate(IStorageHandler, long)} or
	 * {@link ShopStorageAdapter#storeLastChannelStoreEntering(IStorageHandler, long)} .
	 * 
	 */
	public static void storeShopList(IStorageHandler service, ShopList list) {
		if (service != null) {
			// The version key is written even when list is null, so a later loadShopList passes
			// the version check.
			writeVersion(service);
		}
		if (service != null && list != null) {
			try {
				service.store(buildListStorageKey(list.getID()), CoreSerialisor.serializableAsBytes(list));
				if (CoreLog.canLogV()) {
					CoreLog.v("[ShopStorageAdapter] stored successfully list " + list);
				}
			} catch (final IOException e) {
				if (CoreLog.canLogE()) {
					CoreLog.e("[ShopStorageAdapter] storing of shoplist failed");
				}
			}
		}
	}

	/**
	 * Creates the list storage key for a certain channel id.
	 * 
	 */
	private static String buildListStorageKey(long id) {
		// The id is appended with no separator. For example, id 42 gives "...shop.list42" and id
		// -7 gives "...shop.list-7".
		return STORAGE_KEY_LIST + id;
	}

	/**
	 * Reads a shoplist from the storage and creates a new ShopList object containing this list.
	 * 
	 * @return the new shoplist or <code>null</code> if the version is invalid or nothing is stored for the id.
	 */
	public static ShopList loadShopList(ShopController sc, IStorageHandler service, long id) {
		ShopList ret;
		if (!validVersion(service)) {
			ret = null;
		} else {
			final byte[] rawBytes = service == null ? null : service.read(buildListStorageKey(id));
			if (rawBytes == null) {
				ret = null;
			} else {
				final CoreSerialisor byteArraySerialisor = CoreSerialisor.getByteArraySerialisor(rawBytes);
				ret = new ShopList(sc);
				try {
					ret.deserialize(byteArraySerialisor);
					if (CoreLog.canLogV()) {
						CoreLog.v("[ShopStorageAdapter] loaded successfully list " + id);
					}
				} catch (final Throwable e) {
					if (CoreLog.canLogE()) {
						CoreLog.e("[ShopStorageAdapter] loading of shoplist " + id + " failed: " + e);
					}
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Stores the current version to the storage.
	 * 
	 */
	public static void writeVersion(IStorageHandler handler) {
		handler.store(ShopStorageAdapter.STORAGE_KEY_VERSION, STORAGE_VERSION);
	}

	/**
	 * Compares a certain store-version with the actual version stored at the first position of the STORAGE_VERSION byte
	 * array.
	 * 
	 */
	public static boolean validVersion(IStorageHandler service) {
		if (service == null) {
			return false;
		}
		final byte[] got = service.read(ShopStorageAdapter.STORAGE_KEY_VERSION);
		// The stored version must be exactly one byte equal to STORAGE_VERSION[0]. A missing key
		// or a null service counts as invalid.
		return got != null && got.length == STORAGE_VERSION.length && got[0] == STORAGE_VERSION[0];
	}

	private static class StoreSubscribeJobsTask implements StoreTask {
		private final Vector jobs;
		private ShopController shopController;

		/**
		 * @param shopController
		 * @param jobs
		 *            A vector containing the subscribe-jobs that are to be stored.
		 */
		public StoreSubscribeJobsTask(ShopController shopController, Vector jobs) {
			this.jobs = jobs;
			this.shopController = shopController;
		}

		/**
		 * This constructor leaves jobs null, so such a task may be used for load only, never for
		 * store.
		 */
		public StoreSubscribeJobsTask(ShopController controller) {
			this(controller, null);
		}

		/**
		 * {@inheritDoc}
		 */
		public void store(DataOutputStream out) throws IOException {
			// Layout is a short count, then per job a long id, a short deck position and a long
			// sequence id, 18 bytes each. For example, 3 jobs take 2 + 3*18 = 56 bytes. The count
			// is read back as a signed short, so a list of more than 32767 jobs reloads as an
			// empty array.
			out.writeShort(jobs.size());
			// written back to front; load() fills its array in the same order
			for (int i = jobs.size() - 1; i >= 0; i--) {
				SubscribeJob currentJob = (SubscribeJob) jobs.elementAt(i);
				out.writeLong(currentJob.getToSubscribeID());
				out.writeShort(currentJob.getTargetDeckPosition());
				out.writeLong(currentJob.getSequenceID());
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public String getStorageKey() {
			return STORAGE_KEY_SUBSCRIBE_JOBS;
		}

		/**
		 * {@inheritDoc}
		 */
		public Object[] load(DataInputStream in) throws IOException {
			final SubscribeJob ret[] = new SubscribeJob[in.readShort()];
			for (int i = ret.length - 1; i >= 0; i--) {
				// Java evaluates the arguments left to right, so the reads follow the write order
				// of long, short, long.
				ret[i] = new SubscribeJob(shopController, in.readLong(), in.readShort(), in.readLong());
			}
			return ret;
		}

		public Object[] getEmptyResponse() {
			return new SubscribeJob[0];
		}

	}

	private static class StoreUnsubscribeJobsTask implements StoreTask {
		private final ShopController shopController;
		private final Vector jobs;

		public StoreUnsubscribeJobsTask(ShopController sc, Vector jobs) {
			this.shopController = sc;
			this.jobs = jobs;
		}

		public StoreUnsubscribeJobsTask(ShopController sc) {
			this(sc, null);
		}

		/**
		 * {@inheritDoc}
		 */
		public void store(DataOutputStream out) throws IOException {
			// Per job this writes a long id, a long sequence id and a one-byte reason, 17 bytes
			// each. For example, 2 jobs take 2 + 2*17 = 36 bytes. Only the low eight bits of the
			// reason are written.
			out.writeShort(jobs.size());
			// written back to front; load() fills its array in the same order
			for (int i = jobs.size() - 1; i >= 0; i--) {
				out.writeLong(((UnsubscribeJob) jobs.elementAt(i)).getToUnsubscribeID());
				out.writeLong(((UnsubscribeJob) jobs.elementAt(i)).getSequenceID());
				out.writeByte(((UnsubscribeJob) jobs.elementAt(i)).getUnsubscribeReason());
			}
		}

		public String getStorageKey() {
			return STORAGE_KEY_UNSUBSCRIBE_JOBS;
		}

		public Object[] load(DataInputStream in) throws IOException {
			final UnsubscribeJob ret[] = new UnsubscribeJob[in.readShort()];
			for (int i = ret.length - 1; i >= 0; i--) {
				// Left-to-right argument evaluation makes the reads follow the write order of
				// long, long, byte.
				ret[i] = new UnsubscribeJob(shopController, in.readLong(), in.readLong(), in.readByte());
			}
			return ret;
		}

		public Object[] getEmptyResponse() {
			return new UnsubscribeJob[0];
		}
	}

	public static final String	STORAGE_KEY_LAST_ENTER	= "com.valtevo.me.client_modules.shared.shop.last_enter";

	public static final String	STORAGE_KEY_LAST_UPDATE	= "com.valtevo.me.client_modules.shared.shop.last_update";

	public static final String	STORAGE_KEY_LIST		= "com.valtevo.me.client_modules.shared.shop.list";

	public static final String	STORAGE_KEY_SUBSCRIBE_JOBS	= "com.valtevo.me.client_modules.shared.shop.subscribe_job";

	public static final String	STORAGE_KEY_UNSUBSCRIBE_JOBS	= "com.valtevo.me.client_modules.shared.shop.unsubscribe_job";

	/**
	 * The key identifying the version of the storaged list. this value can be loaded or stored using the IStorageHandler. it
	 * increases if the format of a job or list changes. this will cause all already loaded values to be declared as invalid and the
	 * application starts from scratch.
	 */
	public static final String	STORAGE_KEY_VERSION		= "com.valtevo.me.client_modules.shared.shop.vsn";
}
