/*
 * Static event logger built on NbiLogger. Most methods write one event by calling logRequest with
 * a fixed event code and a second fixed number. They hold the NbiLogger.class lock so writes from
 * different threads don't interleave, and they send any exception text to writeLog under a
 * per-method prefix instead of throwing. logCellIdRequests fans a mixed network list out to the
 * CDMA, GSM and Wi-Fi request loggers, while logLocationFix and logCellIdRequestFromIndex both
 * funnel into the private logCellIdReply.
 */
package zendelia;

public class EventLogger extends NbiLogger
{
  protected EventLogger() 
  {
  }
  
  public static void logCellIdRequestFromIndex(int index) 
  {
    // Reports a cell-ID reply with zero latitude, longitude and accuracy, passing only the index
    // through to logCellIdReply.
    logCellIdReply(0.0, 0.0, 0, index);
  }
  
  // Maps a tile type name to its log code.
  private static byte toTypeCode(TileKey t)
  {
    // Comparison ignores case: "Traffic" gives 1, "road" 0, "ROUTE" 2, and any other type name
    // gives 100.
    return (t.getType().equalsIgnoreCase("road")) ? (byte) 0 : ((t.getType().equalsIgnoreCase("route")) ? (byte) 2 : ((t.getType().equalsIgnoreCase("traffic")) ? (byte) 1 : (byte) 100));
  }

  public static void logDTSReply(byte responseCode, String cookie) {
    // Locking NbiLogger.class shares one monitor with every other logging method here, so only one
    // event is written at a time.
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 81, 201);
      } catch (Exception ex) {
        writeLog("logDTSReplyEvent > " + ex.getMessage());
      }
    }
  }

  private static void logCellIdReply(double latitude, double longitude, int accuracy, int index) {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 114, 24);
      } catch (Exception ex) {
        writeLog("logCellIDReply > " + ex.getMessage());
      }
    }
  }

  public static void logReceiveTile(int index, int backgroundStore, int foregroundStore) {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 48, 16);
      } catch (Exception ex) {
        writeLog("logRecieveTile : " + ex.getMessage());
      }
    }
  }

  public static void logPlace(String dtsId, Business place)
  {
    synchronized (NbiLogger.class) {
      try {
        // A null place writes nothing; an exception from any of the reads below is caught and sent
        // to writeLog after the event has already been written.
        if (place != null) {
          logRequest((short) 28, 893);
          // Each index is checked against the count, so a place with fewer than four entries never
          // asks for a missing index.
          for (int i = 0; i < 4; i++) {
            if (i < place.getPhoneNumberCount()) {
              place.getPhoneNumber(i).toString();
            }
          }
          place.getPhoneNumberCount();
          for (int i = 0; i < 4; i++) {
            if (i < place.getCategoriesCount()) {
              place.getCategory(i);
              place.getCategory(i);
            }
          }
          place.getCategoriesCount();
        }
      } catch (Exception ex) {
        writeLog("logPlace : " + ex.getMessage());
      }
    }
  }

  public static void logWifiRequest(WifiAccessPoint req) 
  {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 113, 37);
      } catch (Exception ex) {
        writeLog("logGSMCellIDRequest > " + ex.getMessage());
      }
    }
  }

  public static void logCdmaCellIdRequest(CdmaCellInfo cdmainfo) {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 112, 21);
      } catch (Exception ex) {
        writeLog("logCDMACellIDRequest > " + ex.getMessage());
      }
    }
  }

  public static void logLocationFix(PositionFix positionfix) 
  {
    // Position values are read before logCellIdReply takes the lock, so an exception from
    // getPosition or getAccuracy reaches the caller instead of writeLog.
    logCellIdReply(positionfix.getPosition().getLatitude(), positionfix.getPosition().getLongitude(), positionfix.getAccuracy(), 0);
  }

  public static void logReceiveRasterTile(TileKey tileKey, int i, byte byte1) 
  {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 85, 26);
        toTypeCode(tileKey);
        // A resolution that isn't a decimal integer makes parseInt throw NumberFormatException,
        // which the catch turns into a writeLog line after the event is already written.
        Integer.parseInt(tileKey.getResolution());
      } catch (Exception ex) {
        writeLog("logReceiveRasterTile > " + ex.getMessage());
      }
    }
  }

  public static void logRequestRasterTile(TileKey tileKey, String s) // key, handle
  {
    
    synchronized (NbiLogger.class) {
      try {
      	
        logRequest((short) 84, 221);
        toTypeCode(tileKey);
        Integer.parseInt(tileKey.getResolution());
      } catch (Exception ex) {
        writeLog("logRequestRasterTile > " + ex.getMessage());
      }
    }
  }

  public static void logGpsFixInternal(GpsFix2 fix) {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 79, 20);
      } catch (Exception ex) {
        writeLog("logGpsFixInternal : " + ex.getMessage());
      }
    }
  }

  public static void logCellIdRequests(NetworkInfoList result)
  {
    // Entries are logged in list order, one event each; a null entry or any other type matches no
    // branch and is skipped, and an empty list writes nothing.
    int Count = result.getSize();
    for (int i = 0; i < Count; i++)
    {
      KeyedEntry obj = result.getItem(i);
      if (obj instanceof CdmaCellInfo)
      {
        CdmaCellInfo cdmainfo = (CdmaCellInfo)obj;
        logCdmaCellIdRequest(cdmainfo);
      } 
      else if (obj instanceof CellTowerInfo)
      {
        logGsmCellInfoRequest((CellTowerInfo)obj);
      }
      else if (obj instanceof WifiAccessPoint)
      {
        WifiAccessPoint req = (WifiAccessPoint)obj;
        logWifiRequest(req);
      }
    }
  }

  public static void logGsmCellInfoRequest(CellTowerInfo req) {
    synchronized (NbiLogger.class) {
      try {
        // Uses the same event code and number as the CDMA request, so the log does not tell the
        // two kinds apart.
        logRequest((short) 112, 21);
      } catch (Exception ex) {
        writeLog("logGSMCellIDRequest > " + ex.getMessage());
      }
    }
  }

  public static void logDiscardedTile(int col, int row, int type) {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 66, 12);
      } catch (Exception ex) {
        writeLog("logDiscardedTile : " + ex.getMessage());
      }
    }
  }
  public static void logDTSRequest() {
    synchronized (NbiLogger.class) {
      try {
        logRequest((short) 80, 0);
      } catch (Exception ex) {
        writeLog("logDTSRequestEvent > " + ex.getMessage());
      }
    }
  }
}
