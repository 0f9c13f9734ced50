/*
 * Resolves a cell (CID, LAC, MCC, MNC) to a position, answering from CellIdCache when a valid
 * entry exists and otherwise asking a server with an HTTP GET. The server reply is an array of
 * key=value lines from which longitude, latitude and confidence are taken. A found location is
 * cached as a Circle, and an explicit server failure is cached as unknown. geocodeCellId then
 * turns the Circle into a WGS84 PositionUpdate. The listener is told when a lookup starts,
 * succeeds or fails, and the geocodeRunning flag makes a call that arrives during a lookup return
 * null instead of starting a second request.
 */
package com.valtevo.trax.client.positiontrack.cellid;

import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.logging.TraXLog;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.positiontrack.PositionUpdateFieldManager;
import com.valtevo.trax.shared.shape.Circle;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Date;

/**
 * Looks up the location of a cell tower on a server and caches the results.
 */
public class CellIdCoder {

    private CellIdCache cache;
    private String blankTokenServletURL;
    private IHttpRequestor req;
    private String appId;
    /**
     * Set while a server lookup is in progress. Every exit path of codeWithValtevo clears it.
     */
    private boolean geocodeRunning = false;
    private CellIdCodingListener cellIdCodingListener;
    
    public CellIdCache getCache() {
    	return cache;
    }
    	    
    public CellIdCoder(IStorageHandler storageHandler, CellIdCodingListener cellIdCodingListener, IHttpRequestor req, String blankTokenServletURL, String appId) {
    	this.cellIdCodingListener = cellIdCodingListener;
    	this.blankTokenServletURL = blankTokenServletURL;
    	this.req = req;
    	this.appId = appId;
    	cache = new CellIdCache(storageHandler);
    }
    
    // Format: "lon=value"
    private double parseDouble(String line) {
    	// Takes everything after the first '=', e.g. "lat=52.5" gives 52.5. A malformed value
    	// throws, and codeWithValtevo's catch handles it.
    	int startLong = line.indexOf("=") + 1;
    	int endLong = line.length();
    	return Double.valueOf(line.substring(startLong, endLong)).doubleValue();
    }
    
    // Format: "conf=value"
    private int parseInt(String line) {
    	// If the line has no '=', indexOf returns -1, so the whole line is parsed and the parse
    	// throws.
    	int startIndex = line.indexOf("=") + 1;
    	int endIndex = line.length();
    	return Integer.valueOf(line.substring(startIndex, endIndex)).intValue();
    }
    
    /**
     * Returns the server's location as a Circle, or null on any failure; every return path resets
     * geocodeRunning and only found or explicitly unknown cells are written to the cache.
     */
    private Circle codeWithValtevo(int CID, int LAC, int MCC, int MNC, String IMEI, byte networkType, int RSS) {
        String[] results;
        String requestString;
        
        // network types 2 and 3 are queried with sid/nid/bid instead of mnc/lac/cellId
        if (networkType != 2 && 
        		networkType != 3) {
        
	        requestString = blankTokenServletURL + "?method=get" +
	        	"&mnc=" + MNC + 
	        	"&mcc=" + MCC + 
	        	"&lac=" + LAC + 
	        	"&cellId=" + CID + 
	        	"&deviceId=" + IMEI + 
	        	"&towerType=" + networkType + 
	        	"&rss=" + RSS +
	        	"&v=" + "2" + 
	        	"&appId=" + appId;
       } else {
    	   // MNC, LAC and CID are sent as sid, nid and bid with mcc fixed at 0, while the cache
    	   // entry is still keyed by the caller's original four values.
    	   requestString = blankTokenServletURL + "?method=get" +
	        	"&sid=" + MNC + 
	        	"&mcc=" + 0 + 
	        	"&nid=" + LAC + 
	        	"&bid=" + CID + 
	        	"&deviceId=" + IMEI + 
	        	"&towerType=" + networkType + 
	        	"&rss=" + RSS +
	        	"&v=" + "2" + 
	        	"&appId=" + appId;
       }
           
       try	{
        	if (req == null) {
        		if (TraXLog.isLoggable(7)) {
        			TraXLog.log(7, 
        				"[CellIdCoder] No HttpRequestor set for cell lookup.");
        		}
        		geocodeRunning = false;
        		return null;
        	}
        	
        	// Each returned line is matched by its prefix, and lines with no matching prefix are
        	// ignored.
        	results = req.httpRequestGET(requestString);
        	
        	// NaN marks a coordinate that the reply did not contain, and confidence stays 0 if no
        	// conf line arrives.
        	double longitude = Double.NaN;
        	double latitude = Double.NaN;
        	int confidence = 0;
        	
        	for (int i = 0; i < results.length; i++) {
        		String result = results[i];
        		if (result.startsWith("lon")) { longitude = parseDouble(result); continue; }
        		if (result.startsWith("lat")) { latitude = parseDouble(result); continue; }
        		if (result.startsWith("conf")) { confidence = parseInt(result); continue; }
        		if (result.startsWith("success=false")) {
        			// A server-declared failure is cached as unknown, so geocodeCellId returns
        			// null for that cell without querying again until the entry expires.
        			cache.markAsUnknown(CID, LAC, MCC, MNC);
        			geocodeRunning = false;
        			return null;
        		}
        	}
        	
        	// A reply lacking lat or lon is not cached, so the next call for that cell queries the
        	// server again.
        	if (Double.isNaN(longitude) || Double.isNaN(latitude)) {
        		if (TraXLog.isLoggable(7)) {
        			TraXLog.log(7,
        				"[CellIdCoder] cannot lookup CID=" + CID + ", LAC=" + LAC);
        		}
        		
        		geocodeRunning = false;
        		return null;
        	}       	
        	
        	// Confidence becomes the circle radius; for example, lon=13.4, lat=52.5 and conf=500
        	// give a circle centred at (52.5, 13.4) with radius 500.
        	Circle coord = new Circle(new Coord(latitude, longitude, 0), confidence);
        	cache.add(CID, LAC, MCC, MNC, coord);
        	
        	if (cellIdCodingListener != null) {
    			cellIdCodingListener.successfullyLookedupLatLonFromServer();
        	}

        	geocodeRunning = false;
        	return coord;
        } catch (Throwable t) {
        	if (cellIdCodingListener != null) {
        		cellIdCodingListener.problemEncounteredDuringLookup(t);
        	}
        	
        	if (TraXLog.isLoggable(7)) {
        		TraXLog.log(7, 
       				"[CellIdCoder] Exception during cell-id lookup for " + 
       				" CID=" + CID + " and LAC=" + LAC, t);
            }        	
        	geocodeRunning = false;
        	return null;
        }    
    }   

    /**
     * The timestamp is the current time rather than the cached entry's time, and positioning
     * method 2 is always set.
     */
    private PositionUpdate convert(Circle c) {
    	PositionUpdate positionUpdate = new PositionUpdate();
		positionUpdate.setCoordinateReferenceSystemId(
			WGS84.getInstance().getId());
		positionUpdate.setPosition(c.getCenter());
		positionUpdate.setTime(new Date());
		positionUpdate.setPositioningMethod((byte) 2);		
		PositionUpdateFieldManager.setConfidenceMeters(
				positionUpdate, c.getRadius());
		return positionUpdate;
    }
    
    /**
     * Returns null for a cell cached as unknown, for a failed lookup, and for a call made while
     * another lookup is running.
     */
    public PositionUpdate geocodeCellId(int CID, int LAC, int MCC, int MNC, String IMEI, byte networkType, int RSS) {
    	PositionUpdate update = null;
    	CellIdInfo ci = cache.get(CID, LAC, MCC, MNC);
    	if (ci != null) {
    		update = (ci.isUnknown()) ? null : convert(ci.getCoord());
    	} else {
    		if (!geocodeRunning) {
    			if (cellIdCodingListener != null) {
    				cellIdCodingListener.startingToLookupLatLonOnServer();
    			}
    			geocodeRunning = true;
    			Circle coord = codeWithValtevo(CID, LAC, MCC, MNC, IMEI, networkType, RSS);
    			// A null result covers both server-declared unknown cells and exceptions; after an
    			// exception the listener therefore receives both problem callbacks.
    			if (coord == null) {
   					if (cellIdCodingListener != null) {
   						cellIdCodingListener.problemEncounteredDuringLookupLatLonUnknownForGivenCellInfo();
   					}
    			} else {   					
    				update = convert(coord);
    			}
    		} else {
        		if (TraXLog.isLoggable(7)) {
        			TraXLog.log(7, 
        				"[CellIdCoder] Geocoding called from multiple threads -- shoudnt happen");
        		}    			
    		}
    	}
   		return update;
    }
    
    /**
     * Passing null makes later lookups log and return null rather than throw.
     */
    public void setHttpRequestor(IHttpRequestor req) {
    	this.req = req;
    }   
}
