/*
 * Keeps a process-wide table of per-widget configs, keyed by widget id, and mirrors it in internal
 * storage as one index record plus one binary record per widget. The first call to any
 * context-taking accessor loads the table from storage once. setWidgetConfig then writes changes
 * through: it rewrites the index only when a widget id is added or removed, and rewrites that
 * widget's record on every non-null call. Reads run under the class lock. A miss in
 * getOrLoadWidgetConfig reloads the whole table from storage before it gives up.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import android.content.Context;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class WidgetPersistentData {
	
	/**
	 * Written at the head of the index. When loading finds any other value, it parses no record
	 * and returns an empty table.
	 */
	private static final short SERIALIZING_VERSION = 9;
	
	private static final String STORAGE_KEY_INDEX = 
		WidgetPersistentData.class.getCanonicalName() + "index";
	
	/**
	 * A per-widget record key is this prefix plus the decimal id, so widget 42 is stored under the
	 * canonical class name followed by "wid_42". The load and write paths put an extra
	 * caller-given prefix in front of that.
	 */
	private static final String STORAGE_KEY_CONFIG_PREFIX = 
		WidgetPersistentData.class.getCanonicalName() + "wid_";

	/**
	 * Cleared only after the first full load, so checkForFirstStart loads from storage once while
	 * this class stays loaded.
	 */
	private static boolean firstStart = true;

	/**
	 * Each load replaces this table wholesale rather than merging into it, so entries that exist
	 * only in memory vanish on reload.
	 */
	private static Hashtable<Integer, WidgetConfig> widgetConfigs = 
		new Hashtable<Integer, WidgetConfig>(4);
	
	private WidgetPersistentData() {}

	/**
	 * Lazy one-time load. Each accessor that works on the shared table and takes a Context calls
	 * this first.
	 */
	private static synchronized void checkForFirstStart(Context context) {
		if (firstStart) {
			doLoadAllWidgetConfigs(context);
			firstStart = false;
		}
	}

	/**
	 * The storage handler must exist before loading, because writeIndex and writeWidgetConfig
	 * later reach it through instance(). The empty prefix selects the live keys rather than the
	 * test ones.
	 */
	private static synchronized void doLoadAllWidgetConfigs(Context context) {
		
		// make sure the storagehandler is instantiated and move on to do the
		// loading
		if (AndroidGuiStorageHandler.instance() == null) {
			AndroidGuiStorageHandler.init(context);
		}
		
		widgetConfigs = loadWidgetData(context, STORAGE_KEY_INDEX,"");
	}

	/**
	 * Index layout is a short version, a short count, then count pairs of an int widget id and a
	 * long service id, so two widgets take 2+2+2*(4+8)=28 bytes. Each listed widget's record is
	 * read from prefix plus its storage key. A record that is missing or fails to parse is
	 * replaced by a config holding only the id and the index's service id. An IOException partway
	 * through keeps the entries already read. Returns a new table and never touches widgetConfigs
	 * itself.
	 */
	private static Hashtable<Integer, WidgetConfig> loadWidgetData(Context context,String indexKey, String prefix) {
		Hashtable<Integer, WidgetConfig> nuWidgetConfigs = 
			new Hashtable<Integer, WidgetConfig>(4);
		
		AndroidGuiStorageHandler storageHandler = 
			AndroidGuiStorageHandler.init(context);
		
		byte[] rawIndex = storageHandler.readRawFromInternal(indexKey);
		
		if (rawIndex != null && rawIndex.length > 0) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(rawIndex);
			DataInputStream inStream = new DataInputStream(byteIn);
			
			try {
				short index_version = inStream.readShort();
				short index_size = inStream.readShort();
				
				Log.i(AndroidSettings.LOG_TAG,
					"[WidgetPersistentData] Index with size " + 
					index_size + " loaded");
				
				// On a mismatch no record is parsed: the loop writes null under keys built from
				// ints read off the index, and the returned table stays empty.
				if (index_version != SERIALIZING_VERSION) {
					// flush the widget config files
					Log.e(AndroidSettings.LOG_TAG,
						"Serialized configs are out of date. Deleting /ignoring!"
					);
					for (int i=0; i<index_size; i++) {
						storageHandler.writeRawToInternal(
							prefix + buildStorageKey(inStream.readInt()), 
							null
						);
					}
				}
				else for (short i=0; i<index_size; i++) {
					int currentWidgetID = inStream.readInt();
					// The service id is used only by the fallback below; a record that reads
					// successfully supplies its own.
					long currentServiceID = inStream.readLong();
					
					WidgetConfig nuConfig = readWidgetConfig(
						currentWidgetID, storageHandler,prefix);
					
					if (nuConfig != null) {
						// Keyed by the id read from the record itself, not by the index entry.
						nuWidgetConfigs.put(
							new Integer(nuConfig.getWidgetID()), nuConfig);
					}
					else {
						WidgetConfig fallbackConfig = new WidgetConfig(currentWidgetID);
						fallbackConfig.setServiceID(currentServiceID);
						nuWidgetConfigs.put(new Integer(currentWidgetID), fallbackConfig);
						Log.e(AndroidSettings.LOG_TAG, "[WidgetPersistentData] error" +
								" when loading config for " + currentWidgetID + ", fallback with " +
										currentServiceID);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				
			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
		else {
			Log.i(AndroidSettings.LOG_TAG, 
				"[WidgetPersistentData] No index found!"
			);
		}
		
		Log.e(AndroidSettings.LOG_TAG,
			"[WidgetPersistentData] loading complete. " + 
			nuWidgetConfigs.size() + " configs loaded."
		);
		
		return nuWidgetConfigs;
	}
	
	
	/**
	 * Builds the array from the table's enumeration, so the order follows Hashtable and is not
	 * sorted by id. The array is new, but its elements are the stored config objects themselves.
	 */
	public static synchronized WidgetConfig[] getAllWidgetConfigs(Context context) {
		checkForFirstStart(context);
		Enumeration<WidgetConfig> elements = widgetConfigs.elements();
		int l = widgetConfigs.size();
		WidgetConfig[] ret = new WidgetConfig[l];
		for (int i=0; i<l; i++) 
		{
			ret[i] = elements.nextElement();
		}
		return ret;
	}
	
	private static synchronized void updateIndex() {
		writeIndex(widgetConfigs,STORAGE_KEY_INDEX);
	}

	/**
	 * Writes the index layout that loadWidgetData reads, taking the entries from the given table
	 * and storing them under storageKey. It gets the handler through instance(), so the handler
	 * must already be set up. An IOException is logged and swallowed.
	 */
	private static void writeIndex(
		Hashtable<Integer, WidgetConfig> configs,String storageKey) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(byteOut);
		Enumeration<Integer> keys = configs.keys();

		final int keyCount = configs.size();
		try {
			outStream.writeShort(SERIALIZING_VERSION);
			// The count goes out as a short, matching the readShort in loadWidgetData.
			outStream.writeShort(keyCount);

			// put contents of hashtable into a byte array

			while (keys.hasMoreElements()) {
				Integer nowKey = keys.nextElement();
				outStream.writeInt(nowKey.intValue());
				outStream.writeLong(
					configs.get(nowKey).getServiceID()
				);
			}

			outStream.flush();

			// Store the config index data
			AndroidGuiStorageHandler storageHandler = AndroidGuiStorageHandler
					.instance();

			storageHandler.writeRawToInternal(storageKey, byteOut.toByteArray());
			
			Log.d(AndroidSettings.LOG_TAG,
				"[WidgetPersistentData] index with " + keyCount + " keys stored."
			);

		} catch (IOException e) {
			Log.e(AndroidSettings.LOG_TAG,
				"[WidgetPersistentData] " + "ERROR when writing index!."
			);
			
			e.printStackTrace();
			
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}

	private static String buildStorageKey(int widgetID) {
		return STORAGE_KEY_CONFIG_PREFIX + widgetID;
	}

	/**
	 * Reads fields in exactly the order writeWidgetConfig writes them. Any Throwable, including
	 * one from a record that is too short, yields null, so the caller falls back to the index
	 * entry. A null handler or an empty record also gives null. wLabel serves as the log tag.
	 */
	private static WidgetConfig readWidgetConfig(
		int storedWidgetID,AndroidGuiStorageHandler storageHandler, String prefix) {
		
		final String wLabel = "Valtevo Widget";
		
		WidgetConfig ret = null;
		if (storageHandler != null) {
			
			byte[] data = 
				storageHandler.readRawFromInternal(prefix + buildStorageKey(storedWidgetID));
			
			if (data != null && data.length >= 1) {
				ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
				DataInputStream inStream = new DataInputStream(byteIn);
				try {
					ret = new WidgetConfig(inStream.readInt());
					ret.setServiceID(inStream.readLong());
					ret.setCurrentEventIndex(inStream.readInt());
					ret.setServiceIconUrl(Util.readShortLenString(inStream));
					ret.setUpdateCounter(inStream.readInt());
					ret.setLastUpdateEventID(Util.readShortLenString(inStream));
					ret.setLastUpdateHeadline(Util.readShortLenString(inStream));
					ret.setLastUpdateSnippet(Util.readShortLenString(inStream));
					ret.setLastUpdateDistance(Util.readShortLenString(inStream));
					ret.setLastUpdatePosFrom(Util.readShortLenString(inStream));
					ret.setLastUpdatePicUrl(Util.readShortLenString(inStream));
					ret.setLastInteractionTime(inStream.readLong());
					ret.setLastOrientation(Orientation.
						fromString(Util.readShortLenString(inStream)));

				} catch (Throwable e) {
					Log.e(wLabel, "[WidgetPersistentData] " + "ERROR when reading widgetConfig "
									+ storedWidgetID + ". aborted.");
					e.printStackTrace();
					ret = null;
				}
			}
		}
		return ret;
	}

	/**
	 * The field order here defines the record layout. Reordering means bumping
	 * SERIALIZING_VERSION. A config with no orientation is stored with none.
	 */
	private static void writeWidgetConfig(WidgetConfig toWrite,String prefix) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(byteOut);
		try {
			outStream.writeInt(toWrite.getWidgetID());
			outStream.writeLong(toWrite.getServiceID());
			outStream.writeInt(toWrite.getCurrentEventIndex());
			Util.writeShortLenString(outStream, toWrite.getServiceIconUrl());
			outStream.writeInt(toWrite.getUpdateCounter());
			Util.writeShortLenString(outStream, toWrite.getLastUpdateEventID());
			Util.writeShortLenString(outStream, toWrite.getLastUpdateHeadline());
			Util.writeShortLenString(outStream, toWrite.getLastUpdateSnippet());
			Util.writeShortLenString(outStream, toWrite.getLastUpdateDistance());
			Util.writeShortLenString(outStream, toWrite.getLastUpdatePosFrom());
			Util.writeShortLenString(outStream, toWrite.getLastUpdatePicUrl());
			outStream.writeLong(toWrite.getLastInteractionTime());
			// Stores the orientation's toString text, which readWidgetConfig turns back with
			// Orientation.fromString, so the two must stay inverse.
			Util.writeShortLenString(outStream, toWrite.getLastOrientation() == null ? null : toWrite.getLastOrientation().toString());
			outStream.flush();

			// Store the widget config data
			AndroidGuiStorageHandler.instance().
				writeRawToInternal(
					prefix + buildStorageKey(toWrite.getWidgetID()),
					byteOut.toByteArray()
			);
			Log.d(AndroidSettings.LOG_TAG, "[WidgetPersistentData] " + 
				"WidgetConfig written: " + toWrite);

		} catch (IOException e) {
			Log.e(AndroidSettings.LOG_TAG, "[WidgetPersistentData] " + 
				"IOException when writing widgetConfig " + toWrite + 
				". aborted.");
			
			e.printStackTrace();
			
		} finally {
			try {
				outStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Long.MIN_VALUE stands for a widget with no config in the table.
	 */
	public static synchronized long getServiceIDtoWidgetID(Context context,
		int widgetID) {
		
		checkForFirstStart(context);
		WidgetConfig foundConfig = widgetConfigs.get(new Integer(widgetID));
		return foundConfig == null ? Long.MIN_VALUE : foundConfig.getServiceID();
		
	}

	/**
	 * Integer.MIN_VALUE stands for a widget with no config in the table.
	 */
	public static synchronized int getCurrentEventIndex(Context context,
		int widgetID) {
		
		checkForFirstStart(context);
		WidgetConfig ret = widgetConfigs.get(new Integer(widgetID));
		return ret == null ? Integer.MIN_VALUE : ret.getCurrentEventIndex();
		
	}

	/**
	 * Returns Clone() of the stored config, or null when the id is unknown. Unlike
	 * getOrLoadWidgetConfig, it never goes back to storage.
	 */
	public static synchronized WidgetConfig getWidgetConfig(Context context,
		int widgetID) {
		
		checkForFirstStart(context);
		WidgetConfig ret = widgetConfigs.get(new Integer(widgetID));
		return ret == null ? null : ret.Clone();
	}

	/**
	 * A miss triggers a full reload from storage that replaces the in-memory table, then one more
	 * lookup; a second miss returns null.
	 */
	public static synchronized WidgetConfig getOrLoadWidgetConfig(
		Context context, int widgetID) {
		
		checkForFirstStart(context);
		WidgetConfig ret = widgetConfigs.get(new Integer(widgetID));
		if (ret == null) {
			Log.d(AndroidSettings.LOG_TAG, "[WidgetPersistentData] " + 
				"widgetConfig did not contain settings for id #" + widgetID);
			
			// reload all widget configs
			doLoadAllWidgetConfigs(context);
			
			// now try again:
			ret = widgetConfigs.get(new Integer(widgetID));
		}
		return ret == null ? null : ret.Clone();
	}
	
	/**
	 * Stores the nuConfig object itself in the table. Because the index holds only ids and service
	 * ids, it is rewritten only when the key set changes, so a changed service id of an existing
	 * widget reaches the index only at the next add or remove. A delete removes only the index
	 * entry and leaves the per-widget record in storage, so the next load ignores that record.
	 */
	public static void setWidgetConfig(Context context,int widgetID, WidgetConfig nuConfig) {

		checkForFirstStart(context);
		if (nuConfig == null)
		{
			// This is a delete
			widgetConfigs.remove(new Integer(widgetID));

			// Update the index right away
			updateIndex();
		}
		else
		{ 
			boolean newWidget;
			Integer key = new Integer(widgetID);

			newWidget = !widgetConfigs.containsKey(key);

			// The put comes before updateIndex so that the rewritten index already lists the new
			// id.
			widgetConfigs.put(key, nuConfig);

			if (newWidget)
			{
				// In case this is new, update right away
				updateIndex();
			}

			writeWidgetConfig(nuConfig,"");
		}
	}	
		
	// a simple store test
	public static void storeTest() {
		System.out.println("Starting write test");
		final String TEST_PREFIX  = "wtest";
		Hashtable<Integer, WidgetConfig> testConfigs = new Hashtable<Integer, WidgetConfig>(4);
		for (int i=0; i<15; i++) {
			WidgetConfig testConfig = new WidgetConfig(i);
			testConfig.setCurrentEventIndex(i);
			testConfig.setLastInteractionTime(i);
			testConfig.setServiceID(100+i);
			testConfig.setLastUpdateSnippet("schnippet1");
			testConfig.setUpdateCounter(i);
			testConfigs.put(i, testConfig);
			writeWidgetConfig(testConfig,TEST_PREFIX);
		}
		writeIndex(testConfigs, TEST_PREFIX);
		System.out.println("Write test complete");
	}
	
	// a simple storetest loading
	public static void loadTest(Context context) {
		System.out.println("Starting load test");
		Hashtable<Integer, WidgetConfig> loadWidgetData = 
			loadWidgetData(context, "wtest", "wtest");
		System.out.println("Load test done. Loaded " + loadWidgetData.size() + " widgets.");
	}
	
	/**
	 * Logs only what is already in memory; it does not trigger the first load and takes no lock.
	 */
	public static void logAllConfig() {
		Log.d(AndroidSettings.LOG_TAG, "[WidgetPersistentData] Dumping all widget configs: ");

		for (Integer widgetID : widgetConfigs.keySet()) {
			Log.d(AndroidSettings.LOG_TAG, "[WidgetPersistentData] got config for widget #"
					+ widgetID + " - " + widgetConfigs.get(widgetID));
		}
		Log.d(AndroidSettings.LOG_TAG, "[WidgetPersistentData] Dumping all widget configs - END");
	}
}
