/*
 * Supplies the signed nonce and session ID pair used to authenticate requests to the server. init
 * must run first, since it sets the HTTP requestor that both fetch helpers use and seeds the
 * request counter. fetchHashedNonceAndSessionID reuses the cached pair while its expiration lies
 * more than two seconds ahead. Otherwise it fetches a fresh nonce in JSON or line format, chosen
 * by DefaultOptions.JSON_NONCE, signs it with the user name and password, and caches the result.
 * checkForInvalidNonce lets a server error response zero the expiration, so the next fetch goes
 * back to the server.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.security.BaseSecurityFunctions;
import com.valtevo.trax.shared.security.IBaseSecurityFunctionsProvider;

import java.io.IOException;
import java.util.Random;

public class NonceProvider {
	
	/**
	 * Safety margin in ms: a nonce is treated as expired two seconds before the expiration the
	 * server gave.
	 */
	private final static long VALIDITY_BUFFER = 2000;
	private final static int MAX_NONCE_FETCH_TRIALS = 5;
	private final PushPluginController ppc;
	
	/**
	 * Cached pair of the hex-encoded signed nonce and the session ID, returned until
	 * currentExpirationDate is near.
	 */
	private String[] currentHashedNonceAndSessionID = new String[] {"", ""};
	private long currentExpirationDate = 0;
	
	private IHttpRequestor httpRequestor;
	/**
	 * Sent as the id parameter of each JSON nonce request and incremented after every use.
	 */
	private int nonceID;
	
	public NonceProvider(PushPluginController forTheRelevant) {
		ppc = forTheRelevant;
	}
	
	/**
	 * init the nonce interface...
	 */
	public void init(IHttpRequestor createHttpRequestor) {
		httpRequestor = createHttpRequestor;
		nonceID = new Random(System.currentTimeMillis()).nextInt(0x3FFFFFFF);  // non-negative values below 2^30
	}	
	
	public synchronized String[] fetchHashedNonceAndSessionID() {
		String[] nonceAndSessionID = null;
		if (currentNonceStillValid()) {
			nonceAndSessionID = currentHashedNonceAndSessionID;
		} else if (ppc.isShutDownRequested()) {
			return null;
		} else {
			if(CoreLog.canLogW()) { CoreLog.w("[nonceProvider] Obtaining nonce..."); }
			nonceAndSessionID = new String[] { null, null };
			int trials = 0;
			// The {null, null} start forces at least one attempt; retries stop after five tries or
			// at the first complete two-element answer.
			while (trials++ < MAX_NONCE_FETCH_TRIALS && (nonceAndSessionID == null || nonceAndSessionID.length != 2 || nonceAndSessionID[0] == null || nonceAndSessionID[1] == null )) {
				if(DefaultOptions.JSON_NONCE) {
					nonceAndSessionID = getNonceAndSessionIDJSON();
				} else {
					nonceAndSessionID = getNonceAndSessionIDOld();
				}
			}
			if (nonceAndSessionID == null || nonceAndSessionID.length != 2 || nonceAndSessionID[0] == null || nonceAndSessionID[1] == null) {
				return null;
			}
			String traxPassword = ppc.getPassword();
			IBaseSecurityFunctionsProvider sec = BaseSecurityFunctions.getInstance();
			// Only the nonce is signed; the session ID is passed on unchanged.
			String hashedNonce = sec.byteArrToHexStr(sec.makeSignature(ppc.getUserName(), traxPassword,  nonceAndSessionID[0]));
			
			
			currentHashedNonceAndSessionID = new String[] {hashedNonce,nonceAndSessionID[1]};
		}
		return currentHashedNonceAndSessionID;
	}
	
	
	private boolean currentNonceStillValid() {
		// Example: with validity 60000 received at time t, the cached pair is used while now < t +
		// 58000.
		return System.currentTimeMillis()+VALIDITY_BUFFER < currentExpirationDate;
	}
	
	public boolean checkForInvalidNonce(JSONObject serverResponse) {
		int errCode = serverResponse.optInt("resp-errcode", 0);
		if(errCode == 1) {
			if(CoreLog.canLogW()) {
				CoreLog.w("[NonceProvider] Server reports invalid nonce. Cashed nonce discarded.");
			}
			// Zeroing the expiration makes the next fetchHashedNonceAndSessionID call request a
			// new nonce.
			currentExpirationDate = 0;
			return true;
		}
		return false;		
	}
	
	/**
	 * requires a synchronized block around a call
	 */
	private String[] getNonceAndSessionIDOld() {
		// This path leaves currentExpirationDate unchanged, so a nonce obtained here does not
		// extend the cache lifetime.
		try {
			// URL key 12: nonce request
			String[] nonceResponse = httpRequestor.httpRequestGET(StringProvider.instance().getURL((byte) 12));
			if (nonceResponse == null)  return null;

			String sessionId = null;
			String nonce = null;
			for (int i=0 ; i<nonceResponse.length ; i++) {
				int equalsIndex = nonceResponse[i].indexOf('=');
				// Skips lines without '=' and lines whose value would be shorter than two
				// characters, e.g. "nonce=a" (index 5, length 7).
				if (equalsIndex < 0 || equalsIndex >= nonceResponse[i].length()-2)  continue;
				String key = nonceResponse[i].substring(0, equalsIndex);
				String value = nonceResponse[i].substring(equalsIndex+1);
				if      (key.equals("sessionId"))  sessionId = value;
				else if (key.equals("nonce"))  nonce = value;
				else  CoreLog.log((byte) 3, "[NonceProvider]: unexpected key in nonce-query-response: " + key);
			}
			// A missing key is only logged; the incomplete array is still returned and the
			// caller's loop retries.
			if (sessionId == null || nonce == null)  {
				CoreLog.log((byte) 3, "[NonceProvider] nonce obtaining failed! Malformed response");
			}
			return new String[] {nonce, sessionId};
		} catch (IOException e) {
			CoreLog.log((byte) 3, "[NonceProvider] IOException when querying nonce: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	private String[] getNonceAndSessionIDJSON() {
		try {
			// URL key 12: nonce request
			StringBuffer urlBuf = new StringBuffer(StringProvider.instance().getURL((byte) 12));
			// The timestamp and the incrementing id make each request URL distinct.
			urlBuf.append("?t=").append(System.currentTimeMillis()).append("&id=").append(nonceID++);
			urlBuf.append("&").append("traxUsername").append('=').append(ppc.getUserName());			
			String[] nonceResponse = httpRequestor.httpRequestGET(urlBuf.toString());
			
			if (nonceResponse == null || nonceResponse.length < 1)  return null;
			StringBuffer buf = new StringBuffer(nonceResponse[0]);
			for (int i=1 ; i<nonceResponse.length ; i++) {
				buf.append(nonceResponse[i]);  // newlines are not relevant
			}

			JSONObject jobj = new JSONObject(buf.toString());
			// resp-succ defaults to true, so a response without it counts as successful.
			if (!jobj.optBoolean("resp-succ", true)) {
				if(CoreLog.canLogW()) CoreLog.w("[PPC] nonce obtaining failed: call not successful");
				return null;				
			}
			String sessId = jobj.optString("sessionId", "eheh");
			String nonceStr = jobj.getString("nonce");
			
			// A missing validity gives -1, which puts the expiration in the past, so the pair is
			// not reused.
			currentExpirationDate = System.currentTimeMillis() + jobj.optInt("validity", -1);

			return new String[] {nonceStr, sessId};
		} catch (IOException e) {
			CoreLog.log((byte) 3, "[PushPluginController] IOException when querying nonce: " + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			CoreLog.log((byte) 3, "[PushPluginController] JSONException when querying nonce: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
