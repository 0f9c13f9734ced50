/*
 * Persists content data through an IStorageHandler under keys built from this class's name. It
 * keeps the read and notified id queues and one para channel per type, and it gives the base
 * adapter the services key, the kept-results key and version 29. Queues are stored and read with
 * storage flag 1. Para channels start with the version long, and loading discards any record whose
 * version differs, then builds an empty channel from the controller and deserializes into it.
 * Failures are logged and swallowed, so callers get an unfilled queue or a null or partly filled
 * channel instead of an exception.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaService;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceController;
import com.valtevo.me.client_modules.shared.content_core.AContentController;
import com.valtevo.me.client_modules.shared.content_core.AContentStorageAdapter;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.io.ClientSerialisor;
import com.valtevo.trax.client.lruqueue.IntLruQueue;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ValtevoMeContentStorageAdapter extends AContentStorageAdapter {
   /**
    * Written at the head of every para channel record, and any stored record holding another value
    * is rejected on load. Changing it therefore makes previously stored para channels unreadable.
    */
   private static final long SERIALIZING_VERSION= 29;

   public final static String STORAGE_KEY_SERVICES= ValtevoMeContentStorageAdapter.class.getName() + ".services";

   public final static String STORAGE_KEY_READ_QUEUE= ValtevoMeContentStorageAdapter.class.getName() + ".read_queue";

   public final static String STORAGE_KEY_NOTIFIED_QUEUE= ValtevoMeContentStorageAdapter.class.getName()
         + ".notified_queue";

   public final static String STORAGE_KEY_KEPT_RESULTS= ValtevoMeContentStorageAdapter.class.getName()
         + ".kept_events";

   /**
    * The short channel type is appended directly, so type 3 gives the class name followed by
    * ".para3".
    */
   public final static String STORAGE_KEY_PARA_PREFIX= ValtevoMeContentStorageAdapter.class.getName()
         + ".para";

   @Override
   protected long getSerializationVersion() {
      return SERIALIZING_VERSION;
   }

   @Override
   protected String getChannelsStorageKey() {
      return STORAGE_KEY_SERVICES;
   }

   @Override
   protected String getResultsStorageKey() {
      return STORAGE_KEY_KEPT_RESULTS;
   }

   /**
    * Creates a storage-adapter for the {@link AContentController} based on the given IStorageHandler
    *
    * @param ctrl
    *           the controller to connect to
    * @param storageHandler
    *           the storage implementation to use
    */
   public ValtevoMeContentStorageAdapter(AContentController ctrl, IStorageHandler storageHandler) {
      super(ctrl, storageHandler);
   }

   protected void loadReadQueue(IntLruQueue toFill) {
      loadQueue(toFill, STORAGE_KEY_READ_QUEUE);
   }

   protected void loadNotifyQueue(IntLruQueue toFill) {
      loadQueue(toFill, STORAGE_KEY_NOTIFIED_QUEUE);
   }

   /**
    * Leaves toFill untouched when there is no handler or nothing is stored. A deserialization
    * failure is only logged and can leave toFill partly filled.
    */
   private void loadQueue(IntLruQueue toFill, String storageKey) {
      final byte[] tmp_bytes= this.storageHandler == null ? null
            : this.storageHandler.read(storageKey, (byte) 1);
      if (tmp_bytes != null) {
         final ByteArrayInputStream is= new ByteArrayInputStream(tmp_bytes);
         try {
            final ClientSerialisor ser= new ClientSerialisor(new DataInputStream(is), null);
            toFill.deserialize(ser);
            is.close();
         } catch (final Exception e) {
            if (CoreLog.canLogE())
               CoreLog.e("[ValtevoMeContentStorageAdapter] loading of queue failed: " + storageKey);
         }
      }
   }

   protected void storeReadQueue(IntLruQueue toStore) {
      storeQueue(toStore, STORAGE_KEY_READ_QUEUE);
   }

   protected void storeNotifyQueue(IntLruQueue toStore) {
      storeQueue(toStore, STORAGE_KEY_NOTIFIED_QUEUE);
   }

   private void storeQueue(IntLruQueue toStore, String storageKey) {
      if (this.storageHandler != null) {
         // Eight bytes per entry is only an initial capacity hint, because the buffer grows as
         // needed.
         final ByteArrayOutputStream os= new ByteArrayOutputStream(toStore.size() * 8);

         try {
            final ClientSerialisor ser= new ClientSerialisor(null, new DataOutputStream(os));

            toStore.serialize(ser);

            this.storageHandler.store(storageKey, os.toByteArray(), (byte) 1);
            os.close();
         } catch (final Throwable e) {
            CoreLog.w("[ValtevoMeStorageAdapter] storing of queue failed: " + storageKey);
         }
      }
   }

   /**
    * Does nothing when there is no handler or data is null. loadParaChannel reads a type short
    * right after the version before calling deserialize, so the layout written here must match
    * that order.
    */
   public void storeParaChannel(short type, ParaService data) {
      if (this.storageHandler != null && data != null) {
         final ByteArrayOutputStream bos= new ByteArrayOutputStream();
         final DataOutputStream dos= new DataOutputStream(bos);
         final CoreSerialisor ser= new CoreSerialisor(null, dos);
         try {
            Util.writeLong(dos, getSerializationVersion());
            data.serialize(ser);
            bos.flush();
            // Uses the store call without a flag, unlike the queue methods, and loadParaChannel
            // reads it back with the matching read call without a flag.
            this.storageHandler.store(STORAGE_KEY_PARA_PREFIX + type, bos.toByteArray());
         } catch (final IOException e) {
            if (CoreLog.canLogW())
               CoreLog.w("[ContentStorageAdapter] IOException when writing channels. Aborted.");
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns null when there is no handler, no stored bytes or a version mismatch.
    */
   public ParaService loadParaChannel(ParaServiceController psc, short type) {
      ParaService data= null;
      final byte[] tmp_bytes= this.storageHandler == null ? null
            : this.storageHandler.read(STORAGE_KEY_PARA_PREFIX + type);
      if (tmp_bytes != null) {
         final DataInputStream bis= new DataInputStream(new ByteArrayInputStream(tmp_bytes));
         final CoreSerialisor ser= new CoreSerialisor(bis, null);
         try {
            final long version= Util.readLong(bis);
            if (version != getSerializationVersion()) {
               if (CoreLog.canLogW())
                  CoreLog.w("[ValtevoMeContentStorageAdapter] read a too old version (" + version + "). Aborted.");
               return null;
            }
            // The channel is built from the requested type before the stored type is checked. A
            // mismatch only logs a warning, and deserialization still continues into the requested
            // channel.
            data= (ParaService) psc.buildEmptyChannel(type);
            final short typeCheck= bis.readShort();
            if (typeCheck != type) {
               if (CoreLog.canLogW())
                  CoreLog
                        .w("[ValtevoMeContentStorageAdapter] Bad: Tried to load a parachannel with different type than loaded data indicated");
            }
            data.deserialize(ser);
         } catch (final Exception e) {
            if (CoreLog.canLogW())
               CoreLog.w("[ValtevoMeContentStorageAdapter] IOException when reading parachannel. Aborted.");
            e.printStackTrace();
         } finally {
            try {
               bis.close();
            } catch (final IOException e) {
            }
         }

      }
      return data;
   }
}
