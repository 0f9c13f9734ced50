package com.valtevo.trax.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.threadpool.ReusableObjects;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;

/**
 * 
 * This implementation reads/writes data by key to an sqlite DB (default), to the internal storage or to the SD card.<br>
 * Must be created before usage via {@link #init(Context)}. After usage must be destroyed {@link #shutDown()}.
 * Both methods should be placed into the (re-)start and close methods of your android logic.
 * 
 */
public class AndroidStorageHandler extends SQLiteOpenHelper implements IStorageHandler {
	/**
	 * Column positions follow the order in the CREATE TABLE of onCreate. A query with null columns
	 * returns both in that order, so reordering the table breaks getBlob(COLUMN_INDEX_DATA).
	 */
	private static final int COLUMN_INDEX_KEY = 0;
	private static final int COLUMN_INDEX_DATA = 1;
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_BIN_DATA = "data";
	private static final String DB_NAME = "valtevo_me_DB";
	private static final String DATA_TABLE = "data_table";
	/**
	 * Set by init and cleared by shutDown. instance() returns null outside that window.
	 */
	private static AndroidStorageHandler instance;
	/** Samsung Galaxy S device name, always uses the internal storage */
	private static final String DEVICE_SAMSUNG_GT_I9000 = "GT-I9000";
	/** SD Card sub-directory */
	public static final String SD_CARD_DIRECTORY = "valtevo/";

	private Context context;

	/**
	 * Creates the {@link IStorageHandler} if not yet created and creates the SD card base directory.
	 * 
	 * @param context
	 *            the context of the associated application
	 * @return the storage handler
	 */
	public static AndroidStorageHandler init(Context context) {
		// Repeat calls return the first handler and ignore the new context. The SD directory is
		// only attempted on the first call.
		if (instance != null) return instance;

		// database version 2
		instance = new AndroidStorageHandler(context, DB_NAME, null, 2);

		// create SD card base directory
		final File sdCardDir = new File(Environment.getExternalStorageDirectory(), SD_CARD_DIRECTORY);
		// mkdir creates only the last path level and its result is ignored. If the directory stays
		// missing, SD writes throw inside storeOnSdCard, and that returns false.
		if (!sdCardDir.exists()) sdCardDir.mkdir();

		return instance;
	}

	/**
	 * @return the {@link IStorageHandler} instance, or {@code null} if the storage wasn't initialized using
	 *         {@link #init(Context)}.
	 */
	public static AndroidStorageHandler instance() {
		return instance;
	}

	private AndroidStorageHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The application context is held instead of the caller's, so the static instance does not
		// keep the caller's context alive.
		super(context.getApplicationContext(), name, factory, version);
		this.context = context.getApplicationContext();
	}

	/**
	 * Destroys the {@link AndroidStorageHandler}.
	 * Shouldn't be used anymore after this method was called.
	 */
	public static void shutDown() {
		// A second call, or a call before init, does nothing.
		if (instance != null) {
			instance.close();
			instance.context = null;
			instance = null;
		}
	}

	@Override
	public byte[] read(String key) {
		return read(key, (byte) 0);
	}

	@Override
	public boolean store(String key, byte[] data) {
		return store(key, data, (byte) 0);
	}

	@Override
	public void reset() {
		// Clears all three backends whatever the device. resetSQL opens the database, creating it
		// if needed.
		resetSQL();
		resetSdCard();
		resetInternalStorage();
	}

	/**
	 * @param storageHint
	 *            1 = internal storage, 2 = SD card, anything else = SQL (internal storage on Galaxy S)
	 */
	@Override
	public byte[] read(String key, byte storageHint) {
		byte [] result;

		switch (storageHint) {
		case 1:
			result = readFromInternal(key);
			break;
		case 2:
			result = readFromSdCard(key);
			break;
		default:
			// Only the default hint is redirected here. Hints 1 and 2 are honoured on read even on
			// the DEVICE_SAMSUNG_GT_I9000 device.
			result = isDeviceSamsungGalaxyS() ? readFromInternal(key) : readFromSQL(key);
			break;
		}

		return result;
	}

	/**
	 * @param storageHint
	 *            1 = internal storage, 2 = SD card, anything else = SQL; Galaxy S always uses the internal storage
	 */
	@Override
	public boolean store(String key, byte[] data, byte storageHint) {
		boolean result;

		// On the DEVICE_SAMSUNG_GT_I9000 device every hint, including 2, goes to internal storage.
		// Data stored there with hint 2 is therefore found only by reading with hint 1 or the
		// default.
		if (isDeviceSamsungGalaxyS()) result = storeToInternal(key, data);
		else
		switch (storageHint) {
		case 1:
			result = storeToInternal(key, data);
			break;
		case 2:
			result = storeOnSdCard(key, data);
			break;
		default:
			result = storeInSQL(key, data);
			break;
		}

		return result;
	}

	private boolean isDeviceSamsungGalaxyS() {
		return Build.DEVICE.equals(DEVICE_SAMSUNG_GT_I9000);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DATA_TABLE + " (" + COLUMN_KEY + " TEXT, " + COLUMN_BIN_DATA + " BLOB);");
	}

	/**
	 * Synchronized like storeInSQL and resetSQL, so a read never falls between the delete and the
	 * insert of a store.
	 */
	private synchronized byte[] readFromSQL(String key) {
		Cursor c = null;
		try {
			final SQLiteDatabase dataBase = getWritableDatabase();
			c = dataBase.query(DATA_TABLE, null, COLUMN_KEY + "=?", new String[] { key }, null, null, null);
			// No row means absent. More than one row for a key is also reported as absent rather
			// than picking one. storeInSQL never creates duplicates because it deletes first.
			if (c.getCount() <= 0 || c.getCount() > 1) {
				c.close();
				return null;
			}
			c.moveToFirst();
			final byte[] ret = c.getBlob(COLUMN_INDEX_DATA);
			c.close();
			return ret;
		} catch (SQLException e) {
			System.err.println("[AndroidStorageHandler] SQLite error when reading " + key);
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) c.close();
		}
	}

	private synchronized boolean storeInSQL(String key, byte[] data) {
		try {
			final SQLiteDatabase dataBase = getWritableDatabase();
			// Deleting first keeps at most one row per key. Null or empty data leaves the key
			// deleted, so a later read returns null.
			dataBase.beginTransaction();
			try {
				dataBase.delete(DATA_TABLE, COLUMN_KEY + "=?", new String[] { key });
				if (data != null && data.length > 0) {
					final ContentValues values = new ContentValues();
					values.put(COLUMN_KEY, key);
					values.put(COLUMN_BIN_DATA, data);
					if (dataBase.insert(DATA_TABLE, COLUMN_KEY, values) == -1) return false;
				}
				dataBase.setTransactionSuccessful();
			} finally {
				dataBase.endTransaction();
			}
			return true;
		} catch (SQLException e) {
			System.err.println("[AndroidStorageHandler] SQLite error when storing " + key);
			e.printStackTrace();
		}
		return false;
	}

	private synchronized void resetSQL() {
		final SQLiteDatabase dataBase = getWritableDatabase();
		dataBase.delete(DATA_TABLE, null, null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int nuVersion) {
		// Version 1 rows are discarded but the table is kept, so the column layout must stay
		// compatible across versions.
		if (oldVersion == 1 && nuVersion > oldVersion) db.delete(DATA_TABLE, null, null);
	}

	private byte[] readFromSdCard(String key) {
		byte[] ret;

		try {
			// Path is the external storage root plus SD_CARD_DIRECTORY plus the sanitized key,
			// e.g. key "a/b:c" reads "valtevo/a_b_c".
			final File file = new File(Environment.getExternalStorageDirectory(), getFileNameToKey(key));
			if (!file.exists()) {
				if (TraXLog.isLoggable(7)) {
					TraXLog.log(7, "[AndroidStorageHandler] file not found for key " + key);
				}
				ret = null;
			} else {
				final FileInputStream fin = new FileInputStream(file);
				final long size = fin.getChannel().size();
				final byte[] b = new byte[(int) size];
				fin.read(b);
				fin.close();

				if (TraXLog.isLoggable(3)) {
					TraXLog.log(3, "[AndroidStorageHandler] trying to read  " + key + " from " + key
							+ " data: " + b);
				}

				ret = b;
			}
		} catch (final Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7,
						"[AndroidStorageHandler] Exception while reading from record SDCard. Will continue as if entry wasnt set.",
						e);
			}

			ret = null;
		}

		return ret;
	}

	private boolean storeOnSdCard(String key, byte[] data) {
		try {
			if (TraXLog.isLoggable(3)) {
				TraXLog.log(3, "[AndroidStorageHandler] trying to store " + key + " in " + key
						+ " data: " + data);
			}

			final String sdState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdState)) {
				final File file = new File(Environment.getExternalStorageDirectory(), getFileNameToKey(key));
				// Null deletes the file and still returns true. An empty array writes an empty
				// file, unlike storeInSQL, which deletes the key for empty data.
				if (data == null) file.delete();
				else {
					file.createNewFile();
					final FileOutputStream fout = new FileOutputStream(file, false);
					fout.write(data);
					fout.close();
				}

				return true;
			}

			// Reached only when external storage is not mounted; nothing is written and false is
			// returned.
			if (TraXLog.isLoggable(4)) {
				TraXLog.log(4, "[AndroidStorageHandler] can't store on SD-Card, not present/available. Key "
						+ key);
			}
		} catch (final Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7,
						"[AndroidStorageHandler] Exception while storing data for key " + key
								+ "to record store. Will continue as if entry wasnt set.", e);
			}
		}

		return false;
	}

	private String getFileNameToKey(String key) {
		return SD_CARD_DIRECTORY + sanitizeKey(key);
	}

	private void resetSdCard() {
		final File sdCardDir = new File(Environment.getExternalStorageDirectory(), SD_CARD_DIRECTORY);
		// Deletes only direct children. A non-empty sub-directory stays, since File.delete does
		// not remove it.
		if (sdCardDir.exists() && sdCardDir.isDirectory()) {
			String[] fileList = sdCardDir.list();
			// list() returns null when the directory cannot be read; the dummy array makes the
			// loop a no-op then.
			if (fileList == null) fileList = ReusableObjects.stringDummy;
			for (int i = fileList.length - 1; i >= 0; --i) new File(sdCardDir, fileList[i]).delete();
		} else if (TraXLog.isLoggable(4)) {
			TraXLog.log(4,
					"[AndroidStorageHandler] Couldn't reset SD-card: base directory missing or no directory");
		}
	}

	/**
	 * Maps \ / : { } $ to '_'. Distinct keys can therefore share a file, e.g. "a/b" and "a:b" both
	 * become "a_b".
	 */
	private static String sanitizeKey(String toSanitize) {
		return toSanitize.replace('\\', '_').replace('/', '_').replace(':', '_').replace('{', '_').replace('}', '_')
				.replace('$', '_');
	}

	/**
	 * @param key
	 *            the key to the data, will be sanitized
	 * @return the data belonging to the passed key
	 */
	public byte[] readFromInternal(String key) {
		return readFromInternal(key, context);
	}

	/**
	 * to use for other internal keys
	 * 
	 * @param key
	 * @param context
	 * @return data
	 */
	public static byte[] readFromInternal(String key, Context context) {
		final String s = sanitizeKey(key);
		byte[] b = null;
		try {
			try {
				final FileInputStream fin = context.openFileInput(s);
				final long size = fin.getChannel().size();
				b = new byte[(int) size];
				fin.read(b);
				fin.close();
			}
			// IOException is thrown if file not exists, no difference for us
			catch (final FileNotFoundException | ClosedChannelException e) {} catch (final IOException e) {}

			if (TraXLog.isLoggable(3)) {
				TraXLog.log(3, "[AndroidStorageHandler] trying to read  " + s + " from " + s + " data: "
						+ b);
			}
		} catch (final Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7,
						"[J2SEStorageHandler] Exception while reading from record store. Will continue as if entry wasnt set.",
						e);
			}
			b = null;
		}
		return b;
	}

	/**
	 * to use for other internal keys
	 * 
	 * @param key
	 * @param data
	 * @param context
	 * @return success
	 */
	public static boolean storeToInternal(String key, byte[] data, Context context) {
		final String s = sanitizeKey(key);
		try {
			if (TraXLog.isLoggable(3)) {
				TraXLog.log(3, "[AndroidStorageHandler] trying to store " + s + " in " + s + " data: "
						+ data);
			}

			// Null deletes the file. An empty array creates an empty file, read back as a
			// zero-length array rather than null.
			if (data == null) context.deleteFile(s);
			else {
				// MODE_PRIVATE replaces any earlier content of the file.
				final FileOutputStream fout = context.openFileOutput(s, Context.MODE_PRIVATE);
				fout.write(data);
				fout.close();
			}

			return true;
		} catch (final Exception e) {
			if (TraXLog.isLoggable(7)) {
				TraXLog.log(7,
						"[J2SEStorageHandler] Exception while storing data for key " + s
								+ "to record store. Will continue as if entry wasnt set.", e);
			}
		}

		return false;
	}

	public boolean storeToInternal(String key, byte[] data) {
		return storeToInternal(key, data, context);
	}

	public void resetInternalStorage() {
		// Removes every file in the app's private files directory, including files this class did
		// not write.
		final String[] files = context.fileList();
		for (int i = 0; i < files.length; ++i) {
			context.deleteFile(files[i]);
		}
	}
}
