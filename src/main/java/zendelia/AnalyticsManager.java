/*
 * Collects analytics records for Wi-Fi scans, searches, values, named values and waypoint pairs,
 * writes each to a PersistentStore and decides when to upload them. Records are kept in memory in
 * records and also in the store, where id 1 holds a 12-byte size and time header, id 2 holds the
 * serialized config, and other ids hold events. A location update only flags a pending check.
 * onComplete later runs that check, posts nearby Wi-Fi entries to RequestHub as event type 1, and
 * matches turns those into sendScan. onComplete also runs checkUpload at most every 20 s, and
 * onResponse stores the returned config and deletes the records it lists as pending.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NavEvent;
import com.navbuilder.nb.NavEventListener;
import com.navbuilder.nb.Request;
import com.navbuilder.nb.ShutdownListener;

import java.util.Vector;

public final class AnalyticsManager implements NavEventListener, ShutdownListener, CompletionListener, TrackingListener, ItemMatcher, AnalyticsListener
{
   /**
    * Sum of stored event lengths in bytes, saved in bytes 0-3 of the size record and compared with
    * the configured size limits.
    */
   private int totalRecordSize;
   /**
    * Java-epoch milliseconds of the oldest stored record, 0 when unknown; saved in bytes 4-11 of
    * the size record and used for the upload interval.
    */
   private long oldestRecordTime;
   /**
    * Kept in seconds, not milliseconds, because checkUpload compares it with now / 1000; 0 means
    * no flagged record since the last upload started.
    */
   private long firstFlaggedTime;
   /**
    * Id of the last pair record, used as the parent of later value and named records.
    */
   private int lastEventId;
   /**
    * Id of the last value record, passed to later named records.
    */
   private int lastRecordId;
   /**
    * Read outside the lock by checkUpload and cleared by request callbacks, but set to true only
    * inside synchronized code.
    */
   private volatile boolean uploading;
   /**
    * Stays false until the first server response, and until then an upload is started even with no
    * records.
    */
   private boolean configLoaded = false;
   private AnalyticsRecords records = new AnalyticsRecords();
   private PersistentStore store;
   /**
    * Throttles the timed checkUpload in onComplete to once every 20 s.
    */
   private long lastCheckTime;
   /**
    * Set on an error or timeout and cleared on a response; checkUpload holds back uploads for one
    * upload interval after it.
    */
   private long lastErrorTime;
   private AnalyticsConfig config;
   /**
    * Wall-clock time of the last scan, checked against the minimum scan interval in seconds.
    */
   private long lastRequestTime;
   /**
    * Fix of the last recorded scan, checked against the minimum scan distance.
    */
   private GpsFix2 lastLocation;
   private long lastLocationTime = 0;
   /**
    * Opens the 6 s window in which matches accepts scan results; set by onComplete and reset to 0
    * once a scan is taken.
    */
   private long lastLocationCheckTime = 0;
   private LogChannel log = DebugLog.newTimer(8388608L);
   /**
    * Read from setting 21; a positive value adds a second size trigger in checkUpload.
    */
   private long uploadSizeLimit = 0;
   private static AnalyticsManager instance = null;
   private LocationTracker locationTracker = null;
   /**
    * Set by onLocationUpdate when the scan filters pass, and consumed by the next onComplete.
    */
   private boolean pendingLocationCheck = false;
   private GpsFix2 currentLocation;
   /**
    * Time of the first record persisted since the last upload started; becomes oldestRecordTime
    * after a partial delete.
    */
   private long oldestUnsentTime;
   
   static final String STORE_NAME = "com_nim_analytics";

   private static final int SIZE_RECORD = 1;
   private static final int CONFIG_RECORD = 2;

   /**
    * Bytes persisted since the last upload started; becomes totalRecordSize after a partial
    * delete.
    */
   private int sizeSinceUpload;

   AnalyticsManager()
   {
      try
      {
         store = PersistentStore.open(STORE_NAME, true);
         // Must run before loadRecords: loadRecords zeroes totalRecordSize and sums it again from
         // the records, while oldestRecordTime is kept from the header.
         readStoredSize();
         byte[] b = store.readRecord(CONFIG_RECORD);
         config = AnalyticsConfig.fromBytes(b);
         loadRecords();
      }
      catch (Exception e)
      {
         DebugLog.logMessage(e.getMessage(), 8388608L, (byte) 2);
         // Any exception while restoring falls back to an empty store with a default config.
         resetStore();
      }
      
      RequestHub.getInstance().addCompletionListener(this);
      locationTracker = AppContext.getContext().getLocationService().startTracking(this);
      RequestHub.getInstance().addItemMatcher(this);
      
      AppContext.getContext().register(this);
      AppContext.getContext().getNetwork().addResponseHandler(this);
      
      uploadSizeLimit = AppContext.getContext().getLongSetting(21);
   }

   /**
    * Applies the scan filters again, because time may have passed since onLocationUpdate. It skips
    * the scan while uploading, when feature 24 is off, when scan recording is 0, above the maximum
    * speed, too soon after the last scan, or too close to the last recorded fix. Exceptions are
    * logged and not thrown.
    */
   private synchronized void sendScan(GpsFix2 me, WifiAccessPoint[] scanResults)
   {
      try
      {
         long now = System.currentTimeMillis();
         if (uploading)
         {
            return;
         }
         
         if (!AppContext.getContext().isEnabled(24))
         {
            return;
         }

         if (config.getScanRecording() == 0)
         {
            // 0 means never record
            return;
         }
         
         if (me.getSpeed() > config.getMaxScanSpeed())
         {
            return;
         }
         
         // The interval is in whole seconds: with a minimum of 30, a gap of 29 900 ms divides down
         // to 29 and the scan is skipped.
         if (lastRequestTime != 0 && (now - lastRequestTime) / 1000 < config.getMinScanInterval())
         {
            return;
         }
         
         if (lastLocation != null && GeoMath.distanceBearing(lastLocation.getLatitude(), lastLocation.getLongitude(), me.getLatitude(), me.getLongitude(), null) < config.getMinScanDistance())
         {
            return;   
         }
         
         if (scanResults != null)
         {
            // offset between this location and the last fix
            int timestamp = (int) (lastLocationTime - locationTracker.getLastFixTimestamp());
            if (timestamp < 0)
            {
               timestamp = 32 - timestamp ^ 2;
            }
            
            for (int i = 0 ; i < scanResults.length ; i++)
            {
               if (scanResults[i] != null)
               {
                  scanResults[i].setTimestamp(timestamp);
               }
            }
         }
         
         // Set before persisting, so a failed write still rate-limits the next scan.
         lastRequestTime = System.currentTimeMillis();
         
         lastLocation = me;
         
         StoredRecord record = records.createLocationRecord(me, scanResults);
         persistRecord(record);
      }
      catch (Exception e)
      {
         log.logWarning(e);
      }
   }

   /**
    * Serializes the record. A record that already has a store id is overwritten in place, and if
    * that write fails it is stored again under a new id. A record with id 0 gets the id that
    * readInto returns. Both size counters then grow, the three time fields are filled only while
    * they are 0, and the header is rewritten. Every caller holds the manager lock, and
    * StoreExceptions from the new-id path or the header write propagate.
    */
   private void persistRecord(StoredRecord record) throws StoreException
   {
      if (Debug.DEBUG) log.info("ENTER persist");
         
      byte[] content = record.toBytes();
      
      if (record.getStoreId() != 0)
      {
         try
         {
            store.writeRecord(record.getStoreId(), content, 0, content.length);
         }
         catch (StoreException e)
         {
            int id = store.readInto(content, 0, content.length);
            record.setStoreId(id);
         }
      }
      else
      {
         int id = store.readInto(content, 0, content.length);
         record.setStoreId(id);
      }

      totalRecordSize += content.length;
      sizeSinceUpload += content.length;

      if (oldestRecordTime == 0)
      {
         // Record timestamps are GPS time and are converted to Java milliseconds so they can be
         // compared with System.currentTimeMillis() in checkUpload.
         oldestRecordTime = RequestAdapter.getJavaTimeFromGPSTime(record.getTimestamp(), 0);
      }
      
      if (oldestUnsentTime == 0)
      {
         oldestUnsentTime = RequestAdapter.getJavaTimeFromGPSTime(record.getTimestamp(), 0);
      }
      
      if (firstFlaggedTime == 0 && RecordTypes.flagged[record.getRecordType()])
      {
         firstFlaggedTime = RequestAdapter.getJavaTimeFromGPSTime(record.getTimestamp(), 0) / 1000;
      }

      if (Debug.DEBUG)
         log.info("totalRecordSize=" + totalRecordSize + ", oldestRecordTime" + oldestRecordTime + ", length=" + content.length);

      writeStoredSize();
      
      if (Debug.DEBUG) log.info("LEAVE persist");
   }

   /**
    * Removes records from memory and from the store. With keepRecords null it removes every
    * in-memory record; otherwise the records in keepRecords are the ones removed. A store failure
    * is logged and the loop continues.
    */
   private synchronized void deleteRecords(boolean isFullReset, Vector keepRecords)
   {
      try
      {
         Vector storeRecords;
         
         if (keepRecords == null)
         {
            storeRecords = records.getRecords();
         }
         else
         {
            storeRecords = keepRecords;
         }
         
         int count = storeRecords.size();

         if (Debug.VERBOSE)
         {
            NbiLogger.logEvent("Deleting " + count);
         }
         // Walks from the last element, so that if storeRecords is the live list, removing entries
         // leaves the remaining indices valid.
         for (int i = count - 1; i >= 0; i--)
         {
            StoredRecord r = (StoredRecord) storeRecords.elementAt(i);
            records.remove(r);

            if (Debug.VERBOSE)
            {
               NbiLogger.logCacheFlags(r.getId(), (int) r.getTimestamp(), (int) r.getSequence(), r.getRecordType(),
                  isFullReset ? (byte) 10 : (byte) 11);
            }

            try
            {
               store.removeRecord(r.getStoreId());
            }
            catch (StoreException e)
            {
               DebugLog.logThrowable(e, 2251799813685248L, (byte) 1);
               if (Debug.VERBOSE)
               {
                  NbiLogger.logEvent("Del.Fail." + r.getId());
               }
            }
         }
         
         if (Debug.VERBOSE)
         {
            NbiLogger.logEvent("Rem.Size " + records.getRecords().size());
         }
         
         // Example: an upload of 5 000 bytes during which 300 new bytes were persisted ends a
         // partial delete with totalRecordSize 300 and the first new record's time; a full reset
         // zeroes both.
         oldestRecordTime = isFullReset ? 0 : oldestUnsentTime;
         totalRecordSize = isFullReset ? 0 : sizeSinceUpload;

         writeStoredSize();
      }
      catch (StoreException e)
      {
         DebugLog.logThrowable(e, 2251799813685248L, (byte) 1);
      }
   }

   private static boolean hasSpeed(GpsFix2 me)
   {
      return me.getSpeed() > 0.0;
   }

   /**
    * onShutdown clears instance, so the next call constructs and registers a fresh manager.
    */
   static AnalyticsManager getInstance()
   {
      if (instance == null)
         instance = new AnalyticsManager();
      
      return instance;
   }

   /**
    * Deletes the store, ignoring a failed delete, and reopens it empty. It then adds a zeroed
    * 12-byte header before the default config, the same order as the fixed ids 1 and 2 that
    * readStoredSize and the constructor read.
    */
   private void resetStore()
   {
      try
      {
         byte[] record;

         try
         {
            PersistentStore.delete(STORE_NAME);
         }
         catch (StoreException e)
         {
            
         }
         store = PersistentStore.open(STORE_NAME, true);

         try
         {
            record = new byte[12];
            store.readInto(record, 0, record.length);

            // The counters are zeroed to match the all-zero header just written.
            totalRecordSize = 0;
            oldestRecordTime = 0;
            firstFlaggedTime = 0;
            
            config = new AnalyticsConfig();
            record = config.toBytes();
            store.readInto(record, 0, record.length);
         }
         catch (Exception e)
         {
            log.logWarning(e);
         }
      }
      catch (Exception e)
      {
         DebugLog.logThrowable(e, 8388608L, (byte) 2);
      }
   }

   /**
    * Expects the list to be ordered oldest first, as loadRecords sorts it. It searches from the
    * newest end for the first record past the age limit, then removes that record and everything
    * before it.
    */
   private synchronized void removeExpiredRecords()
   {
      // remove expired records immediately when upload 
      if (config != null && config.getMaxRecordAge() == 0)
      {
         return;
      }
      
      long now = AnalyticsRecords.currentTime();
         
      Vector storeRecords = records.getRecords();
   
      int lastIndex = -1;
   
      for (int i = storeRecords.size() - 1; i >= 0; i--)
      {
         StoredRecord r = (StoredRecord) storeRecords.elementAt(i);
   
         long age = now - r.getTimestamp();
         // The age is compared with the limit times 60: with a limit of 60, an age of 3 601
         // expires the record and an age of 3 600 keeps it.
         if (age > config.getMaxRecordAge() * 60)
         {
            lastIndex = i;
            break;
         }
      }
   
      for (int i = 0; i <= lastIndex; i++)
      {
         // Always takes element 0 because each removal shifts the list, so lastIndex + 1 removals
         // clear indices 0 through lastIndex.
         StoredRecord r = (StoredRecord) storeRecords.elementAt(0);
         records.remove(r);
   
         try
         {
            store.removeRecord(r.getStoreId());
            if (Debug.VERBOSE)
            {
               NbiLogger.logCacheFlags(r.getId(), (int) r.getTimestamp(), (int) r.getSequence(), r.getRecordType(), (byte) 4);
            }
         }
         catch (StoreException e)
         {
            DebugLog.logThrowable(e, 2251799813685248L, (byte) 1);
            if (Debug.VERBOSE)
            {
               NbiLogger.logEvent("D.E.Fail." + r.getId());
            }
         }
      }
      
      if (storeRecords.size() > 0)
      {
         // Bases the upload timer on the oldest remaining record; when none remain,
         // oldestRecordTime is left as it was.
         oldestRecordTime = RequestAdapter.getJavaTimeFromGPSTime(((StoredRecord) storeRecords.elementAt(0)).getTimestamp(), 0);
      }
   }

   /**
    * Decodes the little-endian header written by writeStoredSize. The bytes are ORed into the
    * current fields, so both fields must be 0 beforehand, as they are on construction. Example:
    * bytes 0x10, 0x27, 0, 0 build up to 0x2710, which is 10 000.
    */
   private void readStoredSize() throws StoreException
   {
      if (store == null)
         return;

      byte[] stored = store.readRecord(SIZE_RECORD);

      for (int i = 3; i >= 0; i--)
      {
         totalRecordSize |= (stored[i] & 0xFF);
         if (i != 0) totalRecordSize <<= 8;
      }

      for (int i = 11; i >= 4; i--)
      {
         oldestRecordTime |= (stored[i] & 0xFF);
         if (i != 4) oldestRecordTime <<= 8;
      }
   }

   /**
    * Rebuilds the in-memory list from the store, skipping ids 1 and 2 and null or one-byte
    * entries. It adds each remaining length to totalRecordSize even if parsing then fails. The
    * highest record id seeds AnalyticsRecords.setLastId so new ids continue after it, and the list
    * is then sorted oldest first.
    */
   private void loadRecords() throws StoreException
   {
      if (store == null)
         return;

      StatusSource logRecords = store.openInputStream(null);
      if (logRecords == null)
         return;

      totalRecordSize = 0;

      // Highest record id seen
      int recordIndex = 1;
      
      while (logRecords.isStatusOk())
      {
         int nextRecordId = logRecords.getStatusCode();
         
         if (nextRecordId == 1 || // This is the size record id
             nextRecordId == 2) // This is the config record id
         {
            continue;
         }
         
         byte[] storedData = store.readRecord(nextRecordId);
         if (storedData == null)
         {
            continue;
         }
         
         if (storedData.length == 1)
         {
            // Skip one-byte records
            continue;
         }
         
         totalRecordSize += storedData.length;
         StoredRecord record = StoredRecord.fromBytes(storedData);
         if (record == null)
         {
            continue;
         }
         
         record.setStoreId(nextRecordId);
         records.add(record);
         
         if (record.getId() > recordIndex)
         {
            recordIndex = record.getId();
         }
      }
      
      AnalyticsRecords.setLastId(recordIndex);
      HeapSorter2.sort(records.getRecords(), new ItemComparator()
      {
         @Override
         public final int compare(Object item1, Object item2)
         {
            // Never returns 0: equal timestamps compare as -1.
            return ((StoredRecord)item1).getTimestamp() <= ((StoredRecord)item2).getTimestamp() ? -1 : 1;
         }
      });
   }

   /**
    * Writes totalRecordSize into bytes 0-3 and oldestRecordTime into bytes 4-11, lowest byte
    * first, then overwrites record 1. Example: a size of 10 000 (0x2710) gives bytes 0x10, 0x27,
    * 0, 0.
    */
   private void writeStoredSize() throws StoreException
   {
      if (store == null)
         return;

      int size = totalRecordSize;
      byte[] stored = new byte[12];

      for (int i = 0; i <= 3; i++)
      {
         stored[i] = (byte) size;
         if (i != 3) size >>= 8;
      }

      long value = oldestRecordTime;
      for (int i = 4; i <= 11; i++)
      {
         stored[i] = (byte) (value & 0xFF);
         if (i != 11) value >>= 8; 
      }

      store.writeRecord(SIZE_RECORD, stored, 0, stored.length);
   }

   /**
    * With intervalCheck false the upload is unconditional. With true it needs one trigger: the
    * oldest record reached the upload interval, the size reached maxDataSize (uploadSizeLimit is
    * checked only when maxDataSize is nonzero), or, in logging modes above 5, the first flagged
    * record reached the flagged delay. Any trigger is vetoed within one upload interval of the
    * last error. The start is claimed under the lock, so only one caller sets uploading.
    */
   private void checkUpload(boolean intervalCheck)
   {
      if (uploading)
      {
         return;
      }
      
      if (Debug.DEBUG) log.info("ENTER checkUpload");
      
      if (Debug.TRACE_UPLOAD)
      {
         AppContext ctx = AppContext.getContext();
      }
      
      boolean upload = true;
      
      if (intervalCheck)
      {
         long now = System.currentTimeMillis();
         
         // check countdown value
         if (config.getUploadInterval() != 0 && oldestRecordTime != 0 && (now - oldestRecordTime) / 1000 >= config.getUploadInterval())
         {
            upload = true;
         }
         else
         {
            upload = false;
         }
         
         // check record size
         if (!upload && config.getMaxDataSize() != 0)
         {
            if (totalRecordSize >= config.getMaxDataSize() ||
                  (uploadSizeLimit > 0 && totalRecordSize > uploadSizeLimit))
            {
               upload = true;
            }
         }
   
         // check flags
         if (!upload)
         {
            int loggingMode = AppContext.getContext().getLoggingMode();
            if (loggingMode > 5 && firstFlaggedTime != 0 && config.getFlaggedUploadDelay() != 0)
            {
               if (now / 1000 - firstFlaggedTime >= config.getFlaggedUploadDelay())
               {
                  upload = true;
               }
            }
         }
         
         if (upload && lastErrorTime != 0 && (now - lastErrorTime) / 1000 < config.getUploadInterval())
         {
            // avoid repeated uploads when an error occurred
            upload = false;
         }
      }

      if (upload)
      {
         boolean started = false;
         synchronized (this)
         {
            // An empty list is skipped only after configLoaded; before the first response the
            // upload still starts.
            if (!uploading && !(configLoaded && records.getRecords().size() == 0))
            {
               uploading = true;
               started = true;
            }
         }

         if (started)
         {
            // The manager itself receives the result, so onResponse or an error callback clears
            // uploading.
            ResultListener analyticsResultHandler = RequestFactory.createUploadRequest(this, AppContext.getContext().getNetwork());
            if (Debug.VERBOSE)
            {
               NbiLogger.logEvent("Analytics (uploading)");
            }

            removeExpiredRecords();
            records.applyConfig(config);
            analyticsResultHandler.onEvent(records);

            // Resetting here means records persisted while the upload runs are the ones a partial
            // delete in onResponse keeps counted.
            sizeSinceUpload = 0;
            oldestUnsentTime = 0;
            firstFlaggedTime = 0;
         }
      }
      
      if (Debug.DEBUG)
      {
         log.info("upload=" + upload + ", oldestRecordTime=" + oldestRecordTime + ", totalRecordSize=" + totalRecordSize);
         log.info("LEAVE checkUpload");
      }
   }

   /**
    * Returns the new record id, or 0 when feature 13 or search events are off or an error occurs;
    * logging modes above 5 also store the origin, filter and display mode.
    */
   public final synchronized int logSearchEvent(SearchOptions options)
   {
      try
      {
         if (!AppContext.getContext().getFeatures().isEnabled(13))
         {
            return 0;
         }
         
         if (config.getSearchEvents() == 0)
         {
            return 0;
         }
         
         StoredRecord record = records.createSearchRecord(options.getWriter(), options.getScheme());
         
         if (AppContext.getContext().getLoggingMode() > 5)
         {
            record.setLocation(new GeoPoint3(options.getOrigin().getLatitude(), options.getOrigin().getLongitude()));
            record.setFilter(options.getFilter());
            record.setDisplayMode(options.getDisplayMode());
         }

         persistRecord(record);
         return record.getId();
      }
      catch (Exception e)
      {
         log.logWarning(e);
      }
      
      return 0;
   }

   /**
    * Links the value record to the last pair record, and its id becomes lastRecordId for later
    * named records.
    */
   public final synchronized void logFloatEvent(int number, float value)
   {
      try
      {
         if (!AppContext.getContext().getFeatures().isEnabled(13))
         {
            return;
         }
         
         if (config.getCustomEvents() == 0)
         {
            return;
         }
         
         StoredRecord record = records.createValueRecord(0L, lastEventId, number, value);
         lastRecordId = record.getId();
         
         persistRecord(record);
      }
      catch (Exception e)
      {
         log.logWarning(e);
      }
   }

   @Override
   public final void onNavEvent(NavEvent e)
   {
   }

   /**
    * Links the record to both lastEventId and lastRecordId without updating either.
    */
   public final synchronized void logNamedEvent(String name, int firstField, float flotValue)
   {
      try
      {
         if (!AppContext.getContext().getFeatures().isEnabled(13))
         {
            return;
         }
         
         if (config.getCustomEvents() == 0)
         {
            return;
         }
         
         StoredRecord record = records.createNamedValueRecord(0L, lastEventId, lastRecordId, name, firstField, flotValue);
         persistRecord(record);
      }
      catch (Exception e)
      {
         log.logWarning(e);
      }
   }

   @Override
   public final void onFailure(Throwable e)
   {
   }

   /**
    * The pair record's id becomes lastEventId, the parent of later value and named records.
    */
   public final synchronized void logPairEvent(Waypoint loc0, Waypoint loc1, String string)
   {
      try
      {
         if (!AppContext.getContext().getFeatures().isEnabled(13))
         {
            return;
         }
         
         if (config.getCustomEvents() == 0)
         {
            return;
         }
         
         StoredRecord record = records.createPairRecord(loc0, loc1, 0L, string);
         lastEventId = record.getId();
         
         persistRecord(record);
      }
      catch (Exception e)
      {
         log.logWarning(e);
      }
   }

   /**
    * Clears the error backoff and writes newConfig to record 2 only when it differs, though it is
    * adopted either way. It deletes the records listed as pending, clears that list and finally
    * clears uploading.
    */
   @Override
   public final void onResponse(AnalyticsConfig newConfig, Request request)
   {
      lastErrorTime = 0;
      if (Debug.DEBUG)
         log.info("ENTER onAnalyticsInformation");

      if (!config.equals(newConfig))
      {
         try
         {
            byte[] write = newConfig.toBytes();
            store.writeRecord(CONFIG_RECORD, write, 0, write.length);
         }
         catch (StoreException e)
         {
            if (Debug.VERBOSE)
            {
               NbiLogger.logEvent("Configsave failed");
            }
         }
      }

      this.config = newConfig;
      configLoaded = true;
      if (Debug.VERBOSE)
      {
         NbiLogger.logEvent("Analytics config " + config);
      }
      // A partial delete, so the header keeps the size and time of records persisted since the
      // upload began.
      deleteRecords(false, newConfig.getPendingRecords());
      newConfig.clearPending(null);
      
      uploading = false;
      
      if (Debug.DEBUG)
      {
         log.info("LEAVE onAnalyticsInformation");
         log.info(newConfig.toString());
      }
   }

   /**
    * Every non-null fix is kept as currentLocation. When the tracker has a fix, the same filters
    * as sendScan run and only pendingLocationCheck is set, and the check itself waits for
    * onComplete.
    */
   public final void onLocationUpdate(GpsFix2 me)
   {
      if (me != null)
      {
         currentLocation = me;
         lastLocationTime = System.currentTimeMillis();
         if (locationTracker != null && locationTracker.hasFix())
         {
            long now = System.currentTimeMillis();
            
            if ( !AppContext.getContext().isEnabled(24))
            {
               return;
            }

            if (config.getScanRecording() == 0)
            {
               // 0 means never record
               return;
            }
            
            if (me.getSpeed() > config.getMaxScanSpeed())
            {
               return;
            }
            
            if (lastRequestTime != 0 && (now - lastRequestTime) / 1000 < config.getMinScanInterval())
               return;
            
            if (lastLocation != null && GeoMath.distanceBearing(lastLocation.getLatitude(), lastLocation.getLongitude(), me.getLatitude(), me.getLongitude(), null) < config.getMinScanDistance())
               return;   

            pendingLocationCheck = true;
         }
      }
   }

   /**
    * Stops tracking, unregisters from RequestHub and clears the shared instance.
    */
   @Override
   public final void onShutdown(short factor)
   {
      if (locationTracker != null)
         locationTracker.stop(null);
      
      RequestHub.getInstance().removeListener(this);
      
      instance = null;
   }

   /**
    * Handles event type 1, the array that onVectorReady posts. A scan is recorded only with a
    * current location and within 6 s of lastLocationCheckTime, which is reset to 0 so one request
    * yields one scan. Returns true for every type-1 event, recorded or not, and false for
    * everything else.
    */
   @Override
   public final boolean matches(TypedEvent update)
   {
      if (update == null)
      {
         return false;
      }

      switch (update.getEventType())
      {
         case 1:
            if (currentLocation != null && System.currentTimeMillis() - lastLocationCheckTime < 6 * 1000)
            {
               lastLocationCheckTime = 0;
               WifiAccessPoint[] scanResults = (WifiAccessPoint[]) update.getPayload();
               sendScan(currentLocation, scanResults);

               lastRequestTime = System.currentTimeMillis();
               
               // if scan fails, let next update check scans immediately
               if (scanResults == null || (scanResults != null && scanResults.length == 0))
               {
                  // Example: with a minimum interval of 30, lastRequestTime becomes the current
                  // time plus 30 000 ms.
                  lastRequestTime += (long) (config.getMinScanInterval() * 1000);
               }

            }
            return true;
      }

      return false;
   }

   @Override
   public final void onDetached()
   {
   }

   /**
    * Copies each entry into a new WifiAccessPoint with the absolute value of its id and timestamp
    * 0, turning non-null key-value pairs into KeyValueAttribute entries. The array is posted as
    * event type 1 for matches to pick up, and null or empty input posts nothing.
    */
   @Override
   public final void onVectorReady(Vector entries)
   {
      if (entries != null && entries.size() > 0)
      {
         int i = 0;
         WifiAccessPoint[] results = new WifiAccessPoint[entries.size()];
         
         for (i = 0; i < entries.size(); i++)
         {
            WifiAccessPoint entry = (WifiAccessPoint) entries.elementAt(i);
            WifiAccessPoint result = new WifiAccessPoint(entry.getBssid(), Math.abs(entry.getId()), 0L, entry.getSSID(), entry.getFrequency());

            Vector list = new Vector();
            Vector attributes = entry.getEntries();
            if (attributes != null)
            {
               for (int j = 0; j < attributes.size(); j++)
               {
                  KeyValuePair item = (KeyValuePair) attributes.elementAt(j);
                  if (item != null)
                  {
                     KeyValueAttribute attribute = new KeyValueAttribute(item.getKey(), item.getValue());
                     list.addElement(attribute);
                  }
               }

               result.setEntries(list);
            }
            
            results[i] = result;
         }
         
         RequestHub.getInstance().post(1, results);
      }
   }

   @Override
   public final void onComplete()
   {
      // Limits the timed upload check to once per 20 s of completions.
      if (System.currentTimeMillis() - lastCheckTime > 20 * 1000)
      {
         checkUpload(true);
         lastCheckTime = System.currentTimeMillis();
      }
      
      // Compares this manager's last location time with the tracker's last fix. If they are close
      // enough, nearby Wi-Fi entries are posted through onVectorReady; otherwise the tracker is
      // flushed. Either path that acts stamps lastLocationCheckTime, which opens the window in
      // matches.
      if (pendingLocationCheck)
      {
         pendingLocationCheck = false;
         if (locationTracker != null && currentLocation != null)
         {
            long lastLocationFixTime = locationTracker.getLastFixTimestamp();
            long timeDifference = Math.abs(lastLocationTime - lastLocationFixTime);
            String message = "ANALYTICS - Time difference:" + Double.toString((double) timeDifference / 1000);
            
            // Example: a gap of 4 s at speed 20 gives 80, under the 100 limit. A fix without speed
            // instead needs the times within 15 s.
            double distanceDifference = ((double) timeDifference / 1000) * currentLocation.getSpeed();
            message = "ANALYTICS - Distance difference:" + Double.toString(distanceDifference);
            
            if ((hasSpeed(currentLocation) && distanceDifference < 100) || (!hasSpeed(currentLocation) && timeDifference < 15 * 1000))
            {
               Vector records = locationTracker.getNearbyRecords();
               if (records != null && !records.isEmpty())
               {
                  lastLocationCheckTime = System.currentTimeMillis(); 
                  onVectorReady(records);
               }
            }
            else
            {
               lastLocationCheckTime = System.currentTimeMillis();
               locationTracker.flush();
            }
         }
      }
   }
   
   /**
    * Blocks until UploadWaiter reports a response, an error, a timeout or a cancellation. wait() releases the lock
    * so those callbacks can enter it. Returns true at once when an upload is already running or
    * nothing is stored. Otherwise it returns true only if a response arrived.
    */
   public final synchronized boolean uploadAndWait()
   {
      if (uploading || (configLoaded && records.getRecords().size() == 0))
      {
         return true;
      }
      
      uploading = true;
      
      UploadWaiter waiter = new UploadWaiter();
      ResultListener analyticsResultHandler = RequestFactory.createUploadRequest(waiter, AppContext.getContext().getNetwork());
      if (Debug.VERBOSE)
      {
         NbiLogger.logEvent("Analytics (uploading)");
      }

      removeExpiredRecords();
      records.applyConfig(config);
      analyticsResultHandler.onEvent(records);

      sizeSinceUpload = 0;
      oldestUnsentTime = 0;

      try
      {
         // wait() returns on the first notify on this manager or on an interruption, and the
         // interruption is swallowed.
         wait();
      }
      catch (InterruptedException e)
      {
      }

      return waiter.isDone();
   }

   @Override
   public final void onStateChanged(String key)
   {
      // Any key other than analytics-events runs checkUpload without the interval rules.
      if (!key.equals("analytics-events"))
      {
         checkUpload(false);
      }
   }

   @Override
   public final void onRequestCancelled(Request request)
   {
      uploading = false;
   }

   @Override
   public final void onRequestComplete(Request request)
   {
      uploading = false;
   }

   @Override
   public final void onRequestError(NBException exception, Request request)
   {
      uploading = false;
      // Starts the backoff that checkUpload applies for one upload interval.
      lastErrorTime = System.currentTimeMillis();
   }

   @Override
   public final void onRequestProgress(int boardId, Request request)
   {
   }

   @Override
   public final void onRequestStart(Request request)
   {
   }

   @Override
   public final void onRequestTimedOut(Request request)
   {
      uploading = false;
      lastErrorTime = System.currentTimeMillis();
   }

   // Wakes up uploadAndWait() once the upload has finished or failed
   private final class UploadWaiter implements AnalyticsListener
   {
      private AnalyticsManager owner = AnalyticsManager.this;
      private boolean done = false;
      
      @Override
      public final void onResponse(AnalyticsConfig config, Request request)
      {
         // Runs onResponse first, so the config and deletions are finished before uploadAndWait
         // wakes.
         owner.onResponse(config, request);
         // Set before notify, so the woken caller reads true from isDone.
         done = true;
         
         synchronized (owner)
         {
            owner.notify();
         }
      }

      @Override
      public final void onRequestCancelled(Request request)
      {
         owner.uploading = false;

         synchronized (owner)
         {
            owner.notify();
         }
      }

      @Override
      public final void onRequestComplete(Request request)
      {
         // Does not notify; the wait ends through onResponse, an error, a timeout or a
         // cancellation.
         owner.uploading = false;
      }

      @Override
      public final void onRequestError(NBException exception, Request request)
      {
         owner.uploading = false;
      
         synchronized (owner)
         {
            owner.notify();
         }
      }

      @Override
      public final void onRequestProgress(int boardId, Request request)
      {
      }

      @Override
      public final void onRequestStart(Request request)
      {
      }

      @Override
      public final void onRequestTimedOut(Request request)
      {
         owner.uploading = false;

         synchronized (owner)
         {
            owner.notify();
         }
      }
      
      public final boolean isDone()
      {
         return done;
      }
   }
}
