/*
 * Saves and loads channel and result arrays through an optional storage handler. Each is stored as
 * a byte blob holding a long serialization version, an int count, and then one record per element.
 * Subclasses supply the version and the two storage keys. The content controller builds the arrays
 * and the empty elements, which then read their own fields from a shared CoreSerialisor. With no
 * handler, loads return empty arrays and stores do nothing; a missing blob loads as null, while a
 * version mismatch or read failure loads as an empty array.
 */
package com.valtevo.me.client_modules.shared.content_core;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AContentStorageAdapter {
	
	protected final AContentController contentController;
	protected final IStorageHandler storageHandler;
	
	public AContentStorageAdapter(AContentController contentController, IStorageHandler storageHandler) {
		this.contentController = contentController;
		this.storageHandler = storageHandler;
	}

	public CoreChannel[] loadChannels () {
		CoreChannel[] ret;
		
		if (storageHandler == null) {
			ret = contentController.buildChannelArray(0);
		} else {
			// The extra byte argument 1 is also passed by storeChannels; results are read and
			// stored without it.
			byte[] read = this.storageHandler.read(getChannelsStorageKey(), (byte) 1);
			// Null here means nothing was stored, which callers can tell apart from an empty
			// array.
			if (read == null) {
				ret = null;
			} else {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(read));
				CoreSerialisor s = new CoreSerialisor(in, null);
				try {
					
					// read version. if the version doesn't match, we drop all values
					long versionID = Util.readLong(in);
					// Any difference drops everything: a blob written under version 3 and read by
					// an adapter returning 4 gives an empty array.
					if (versionID != getSerializationVersion()) {
						if (CoreLog.canLogW()) {
							CoreLog.w("[ContentStorageAdapter] read a too old version ("+versionID+"). Aborted.");
						}
						ret = this.contentController.buildChannelArray(0);
					} else {
						int channelCount = Util.readInt(in);
						ret = this.contentController.buildChannelArray(channelCount);
						for (int i=0;i<ret.length;++i) {
							// Each record starts with a short type that the controller uses to
							// pick the channel to build. storeChannels writes no type itself, so
							// each channel's serialize must write it first.
							ret[i] = this.contentController.buildEmptyChannel(in.readShort());
							ret[i].deserialize(s);
						}
					}
				} catch (Exception e) {
					if (CoreLog.canLogW()) {
						CoreLog.w("[ContentStorageAdapter] IOException when reading channels. Aborted.");
					}
					e.printStackTrace();
					
					ret = this.contentController.buildChannelArray(0);
				} finally {
					try {
						in.close();
					} catch (IOException e) {}
				}
			}
		}
		return ret;
	}
	
	protected abstract long getSerializationVersion ();
	
	protected abstract String getChannelsStorageKey ();
	
	public void storeChannels (CoreChannel[] channels) {
		if (storageHandler != null) {

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);
			CoreSerialisor s = new CoreSerialisor(null, out);
			
			try {				
				Util.writeLong(out, getSerializationVersion());
				// Must mirror the read order in loadChannels: version, count, then the records.
				Util.writeInt(out, channels.length);
				for (int i=0;i<channels.length;++i) {
					channels[i].serialize(s);
				}
				byteStream.flush();
				this.storageHandler.store(getChannelsStorageKey(), byteStream.toByteArray(), (byte) 1);
			} catch (IOException e) {
				if (CoreLog.canLogW()) {
					CoreLog.w("[ContentStorageAdapter] IOException when writing channels. Aborted.");
				}
				e.printStackTrace();
			}
		}
	}
	
	protected abstract String getResultsStorageKey ();
	
	public void storeResults (CoreResult[] results) {
		if (storageHandler != null) {
			// Starts the buffer at 64 bytes per result; it grows if results need more.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(results.length * 64);
			DataOutputStream out = new DataOutputStream(byteStream);
			CoreSerialisor s = new CoreSerialisor(null, out);
			try {
				Util.writeLong(out, getSerializationVersion());
				Util.writeInt(out, results.length);
				for (int i=0;i<results.length;++i) {
					results[i].serialize(s);
				}
				byteStream.flush();
				this.storageHandler.store(getResultsStorageKey(), byteStream.toByteArray());
			} catch (IOException e) {
				if (CoreLog.canLogW()) {
					CoreLog.w("[ContentStorageAdapter] storeERsults: IOException! "+ e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	public CoreResult[] loadResults() {
		CoreResult[] ret;
		if (this.storageHandler == null) {
			ret = this.contentController.buildResultArray(0);
		} else {
			byte[] read = this.storageHandler.read(getResultsStorageKey());
			if (read == null) {
				ret = null;
			} else {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(read));
				
				try{
					long versionID = Util.readLong(in);
					if (versionID != getSerializationVersion()) {
						if (CoreLog.canLog((byte) 2)) {
							CoreLog.log((byte) 2, "[ContentStorageAdapter] read a too old version ("+versionID+"). Aborted.");
						}
						ret = this.contentController.buildResultArray(0);
					} else {
						int n = Util.readInt(in);
						ret = this.contentController.buildResultArray(n);
						CoreSerialisor s = new CoreSerialisor(in, null);
						for (int i=0;i<n;++i) {
							// The short is the type that CoreResult.serialize writes first with
							// getType(). The controller is told through emptyCoreResultFilled only
							// after the result's fields have been read.
							ret[i] = this.contentController.buildNewEmptyCoreResult(Util.readShort(in));
							ret[i].deserialize(s);
							this.contentController.emptyCoreResultFilled(ret[i]);
						}
					}
				} catch (Exception e) {
					if (CoreLog.canLog((byte) 2)) {
						CoreLog.log((byte) 2, "[ContentStorageAdapter] loadResults failed with IOException: " + e.getMessage());
					}
					// Any failure, including a short or corrupt blob, discards the whole array
					// rather than returning the results read so far.
					ret = this.contentController.buildResultArray(0);
				}
			}
		}
		return ret;
	}
}
