/*
 * Keeps the client meta-data as one merged JSON object and hands every update to the registered
 * interpreters. init first tries the stored copy and falls back to a blocking web pull, which
 * loops until a nonce and a parsable reply arrive or a shutdown is requested. Dashboard fields
 * carry a transaction id, and a new id queues a re-pull on the ppc thread. Each web reply is
 * interpreted, merged into combinedUpdates and written to storage with the transaction id in
 * front. The next read from storage uses that same layout.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.client.IPlatformHandler;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.fields.IntField;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles required client meta-data
 *
 */
public class ClientMetadataController implements IDashboardFieldListener {
	/**
	 * This is the wait between nonce polls and after a failed HTTP request or JSON parse.
	 */
	private static final int IO_RETRY_DELAY_MS = 2500;

	public static String STORAGE_KEY = "com.valtevo.me.client_modules.shared.client_meta_data";
	
	/**
	 * Holds the id of the meta-data last loaded. It is compared with incoming dashboard ids and
	 * stored in front of the JSON.
	 */
	private int currentMetaDataTransactionID = 0;
	private IHttpRequestor httpRequestor;
	private IStorageHandler storageHandler;
	/**
	 * Holds every update merged so far, and this whole object is what gets persisted.
	 */
	private JSONObject combinedUpdates = new JSONObject();
	private SingleCPUThread ppcThread;

	/**
	 * Holds the IClientMetaDataInterpreter instances, and every access locks on this Vector.
	 */
	private Vector metaDataInterpreter = new Vector();
	private boolean initiated = false;
	private PushPluginController ppc;
	
	public ClientMetadataController(PushPluginController ppc) {
		this.ppc = ppc;
	}
	
	/** Add the specified interpreter to notify for data updates. **/
	public void addMetaDataInterpreter(IClientMetaDataInterpreter metaDataInterpreter) {
		synchronized(this.metaDataInterpreter) {
			if(!this.metaDataInterpreter.contains(metaDataInterpreter))
				this.metaDataInterpreter.addElement(metaDataInterpreter);
		}
	}
	
	/** Remove the specified interpreter from notifying (if existing) **/
	public void removeMetaDataInterpreter(IClientMetaDataInterpreter toRemove) {
		synchronized(metaDataInterpreter) {
			if(this.metaDataInterpreter.contains(toRemove))
				this.metaDataInterpreter.removeElement(toRemove);
		}
	}
	
	/**
	 * The initial web load uses the ppc argument. Later re-pulls in MetaDataPullAgent use the ppc
	 * passed to the constructor. The call blocks until data is obtained or a shutdown is
	 * requested.
	 */
	public void init(PushPluginController ppc, IHttpRequestor httpRequestor, SingleCPUThread ppcThread, IStorageHandler storageHandler) {
		if(CoreLog.canLogV())
			CoreLog.v("[ClientMetadataController] init-> Pulling of client meta-data... ");
		
		this.httpRequestor = httpRequestor;
		this.storageHandler = storageHandler;
		this.ppcThread = ppcThread;
		
		if(!readMetaDataFromStorage()) 	// stored data takes priority over a web fetch
			loadMetaDataFromWeb(ppc); 	// if reading from storage failed, data is fetched from the web!
		
		// This is set even when the web load stopped early because of a shutdown.
		initiated = true;
		
		if(CoreLog.canLogV())
			CoreLog.v("[ClientMetadataController] Pulling of client meta-data... COMPLETE.");
	}
	
	public void handleDashboardField(short id, Field field) {
		if(field == null)
			return;
		
		// the transaction id is expected as an int field
		if(field.getFieldType() != 1) {
			CoreLog.e("[ClientMetadataController] Received a field of incorrect type: " + field + ". aborted.");
			return;
		}
		
		int nuTransactionID = ((IntField)field).getValue();
		// Only an equal id is dropped here. A different id, higher or lower, is queued, and the
		// agent then skips any id that is not greater than the current one.
		if (nuTransactionID == currentMetaDataTransactionID) {
			if(CoreLog.canLogV())
				CoreLog.v("[ClientMetadataController] dashboard update ignored. No new transaction id.");
			return;
		}
		
		// Before init has run, ppcThread is null and updates are dropped.
		if(ppcThread != null)
			ppcThread.execute(new MetaDataPullAgent(nuTransactionID));
	}
	
	private class MetaDataPullAgent implements Runnable {
		private final int nuTransactionID;
		
		public MetaDataPullAgent(int nuTransactionID) {
			this.nuTransactionID = nuTransactionID;
		}
		
		public void run() {
			// The id is checked again on the worker thread. Another pull may already have raised
			// it, for example a queued 8 is skipped once 9 has run.
			if(nuTransactionID > currentMetaDataTransactionID) {
				// The id is raised before loading. A transId in the fetched JSON may then replace
				// it inside interpretJSONMetaData.
				currentMetaDataTransactionID = nuTransactionID;
				loadMetaDataFromWeb(ppc);
				
				if(CoreLog.canLogV())
					CoreLog.v("[ClientMetadataController] Re-pulled client-meta data!");
			}
		}
	}
		
	/**
	 * @return Data could be read?
	 */
	private boolean readMetaDataFromStorage() {
		boolean result = false;
		
		// The stored layout is an int transaction id followed by an int-length-prefixed string
		// holding the JSON. updateStorageObject writes it in the same form.
		byte[] storedData = (storageHandler == null) ? null : storageHandler.read(STORAGE_KEY, (byte) 0);  
		if(storedData != null && storedData.length > 0) {
			ByteArrayInputStream bytIn = new ByteArrayInputStream(storedData);
			DataInputStream datIn = new DataInputStream(bytIn);

			try {
				// The id is assigned before the JSON is parsed, so it stays set even when parsing
				// then fails and false is returned.
				currentMetaDataTransactionID = Util.readInt(datIn);
				final String storedString = Util.readIntLenString(datIn);
				final JSONObject storedJSON = new JSONObject(storedString);
				interpretJSONMetaData(storedJSON);
				// The stored object becomes the base that later web replies are merged into.
				combinedUpdates = storedJSON;
				result = true;
				
				if(CoreLog.canLogV())
					CoreLog.v("[ClientMetadataController] Loading from storage successful");
			}
			catch (IOException e) {
				if(CoreLog.canLogW())
					CoreLog.w("[ClientMetaDataController] IOException when reading metadata from storage: " + e + ". Data discarded.");
			} catch (JSONException e) {
				if(CoreLog.canLogW())
					CoreLog.w("[ClientMetaDataController] JSONException when reading metadata from storage: " + e + ". Data discarded.");
			}
		}
		
		return result;
	}
	
	private void updateStorageObject(JSONObject response) {
		Enumeration updateKeys = response.keys();
		while(updateKeys.hasMoreElements()) {
			String currentKey = (String)updateKeys.nextElement();
			
			if(response.isNull(currentKey) && combinedUpdates.has(currentKey))
				combinedUpdates.remove(currentKey);
				
			try {
				combinedUpdates.put(currentKey, response.get(currentKey));
			} catch (JSONException e) {
				CoreLog.w("[ClientMetadataController] JSONException when combining storage object. ignored.");
				e.printStackTrace();
			}
		}
		
		// transId is added only when it is absent, so an existing value is kept even if it differs
		// from currentMetaDataTransactionID.
		if(!combinedUpdates.has("transId")) {
			try {
				combinedUpdates.put("transId", currentMetaDataTransactionID);
			}
			catch (JSONException jsone) {
				CoreLog.e("[ClientMetadataController] Manual storing of the transaction ID failed: " + jsone);
			}
		}
			
		ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
		DataOutputStream datOut = new DataOutputStream(bytOut);
		try {
			Util.writeInt(datOut, currentMetaDataTransactionID);
			Util.writeIntLenString(datOut, combinedUpdates.toString());
			datOut.flush();
			// Without a storage handler, the merged data is built but not persisted.
			if(storageHandler != null)
				storageHandler.store(STORAGE_KEY, bytOut.toByteArray(), (byte) 0);
		}
		catch (IOException ioe) {
			if(CoreLog.canLogE())
				CoreLog.e("[ClientMetaDataController] IOException when storing ClientMetaData: " + ioe);
		}
		finally {
			try {
				datOut.close();
			} catch (IOException e) {}
		}
	}
	
	private void loadMetaDataFromWeb(PushPluginController ppc) {
		// get hashedNonce and sessionId
		String[] hashAndSessionID = ppc.getNonceProvider().fetchHashedNonceAndSessionID();
		
		// The first fetch happens before the loop, so a good first answer needs no sleep. A valid
		// answer has exactly two elements: the hashed nonce, then the session id.
		while(!ppc.isShutDownRequested() && (hashAndSessionID == null || hashAndSessionID.length != 2)) {
			hashAndSessionID = ppc.getNonceProvider().fetchHashedNonceAndSessionID();
			if (hashAndSessionID == null || hashAndSessionID.length != 2) {
				// wait before the next poll
				try {
					Thread.sleep(IO_RETRY_DELAY_MS);
				}
				catch (InterruptedException ie) {}
			}
		}
		
		if(!ppc.isShutDownRequested()) {		
			// retried until the meta-data is obtained or shutdown is requested
			StringBuffer url = new StringBuffer(StringProvider.instance().getURL((byte) 36));
			url.append("?");
			url.append("traxUsername").append("=").append(ppc.getUserName()).append("&");
			url.append("hashedNonce").append("=").append(hashAndSessionID[0]).append("&");
			url.append("sessionId").append("=").append(hashAndSessionID[1]).append("&");
			IPlatformHandler platformHandler = ppc.getPlatformHandler();
			if (platformHandler != null) {
				url.append("device").append("=").append(platformHandler.getDeviceIdentification()).append("&");
			}
			url.append("branding").append("=").append(DefaultOptions.BRANDING);
	
			String[] responseStrings;
			JSONObject response = null;
			boolean success = false;
			
			// This loop ends only on a parsed reply with a valid nonce or on a shutdown. IO and
			// JSON failures wait IO_RETRY_DELAY_MS before the next try.
			while(!ppc.isShutDownRequested() && !success) {
				if (ppc.isShutDownRequested())
					return;
				
				try {
					responseStrings = httpRequestor.httpRequestGET(url.toString());
					if(responseStrings == null || responseStrings.length < 1) {
						CoreLog.e("[ClientMetadataController] Obtaining meta-data failed: Malformed answer!");
						continue;
					}	
					
					// The response lines are joined without separators into one JSON text.
					StringBuffer sb = new StringBuffer();
					for(int i = 0; i < responseStrings.length; i++)
						sb.append(responseStrings[i]);
					response = new JSONObject(sb.toString());
					
					// check for invalid nonce
					if (ppc.getNonceProvider().checkForInvalidNonce(response)) {
						if(CoreLog.canLogW())
							CoreLog.w("[ClientMetadataController] Expired nonce! retrying..");
						// The refused nonce is part of the URL: the next try asks with a new one.
						loadMetaDataFromWeb(ppc);
						// The nested call does its own interpreting and storing, so returning here
						// keeps that from happening twice.
						return;
					}
				}
				catch (IOException e) {
					CoreLog.log((byte) 3, "[ClientMetadataController] IOException when obtaining meta-data.");
					e.printStackTrace();
					
					// Sleep a few seconds to wait on connection
					try {
						Thread.sleep(IO_RETRY_DELAY_MS);
					}
					catch (InterruptedException ie) {}
					continue;
				}
				catch (JSONException e) {
					CoreLog.e("[ClientMetadataController] JSONException when obtaining meta-data.");
					e.printStackTrace();
					
					try {
						Thread.sleep(IO_RETRY_DELAY_MS);
					}
					catch (InterruptedException ie) {}
					continue;
				}
				
				if(CoreLog.canLogV())
					CoreLog.v("[ClientMetadataController] Loading from web successful");
				
				success = true;
			}
			
			// A shutdown requested after a successful reply discards it. Interpreters are notified
			// before the merged data is stored.
			if (!ppc.isShutDownRequested()) {
				interpretJSONMetaData(response);
				updateStorageObject(response);
			}
		}
	}
	
	/**
	 * A transId in the JSON replaces the current id. optInt keeps the current value if the entry
	 * is not a number.
	 */
	private void interpretJSONMetaData(JSONObject json) {
		if(json.has("transId"))
			currentMetaDataTransactionID = json.optInt("transId", currentMetaDataTransactionID);
			
		synchronized(metaDataInterpreter) {
			// Interpreters are notified from last added to first. A JSONException from one is
			// logged, and the remaining ones are still called.
			for(int i = metaDataInterpreter.size() - 1; i >= 0;  i--)
				try {
					((IClientMetaDataInterpreter)metaDataInterpreter.elementAt(i)).interpretMetaDataUpdate(json);
				} catch (JSONException e) {
					CoreLog.log((byte) 3, "[ClientMetadataController] JSONException when parsing JSON response");
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Only the interpreters and the initiated flag are reset. The transaction id and
	 * combinedUpdates keep their values.
	 */
	public void shutDown() {
		synchronized(metaDataInterpreter) {
			metaDataInterpreter.removeAllElements();
		}
		initiated = false;
	}
	
	public boolean initiated() {
		return initiated;
	}
}
