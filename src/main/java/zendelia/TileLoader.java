/*
 * Worker thread that takes tile keys from a RequestQueue and builds a URL from the matching map
 * source template. It downloads the bytes over a connection made through the request's config,
 * then hands a packet or an error back to that MapTileRequest. The cancelled flag and lastActivity
 * are volatile because other threads read them: lastActivity is -1 while idle and is refreshed as
 * bytes arrive. cancel interrupts the thread, and abort stops the queue. run pauses the queue on
 * entry and resumes it when the loop ends.
 */
package zendelia;

import com.navbuilder.nb.Abortable;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TileLoader extends Thread implements Abortable {
   /**
    * One shared zero-length array, delivered in place of data that fails the format check.
    */
   private static byte[] EMPTY_BYTES = new byte[0];
   private TileKey currentRequest;
   private RequestQueue source;
   private volatile boolean cancelled;
   /**
    * -1 means no download is in progress; otherwise it holds the millisecond time of the last
    * progress.
    */
   private volatile long lastActivity;
   private String urlExtension;

   /**
    * Reads URL_EXTENSION once for later getProperty calls. Disabling the two transports changes
    * the shared settings for every user of NetworkContext, not just this loader.
    */
   public TileLoader(RequestQueue queue) {
      this.cancelled = false;
      this.lastActivity = -1L;
      this.urlExtension = NetworkContext.getInstance().getSettings().getProperty("URL_EXTENSION");
      NetworkContext.getInstance().getSettings().disableTransport("D_TCP");
      NetworkContext.getInstance().getSettings().disableTransport("BIS_TCP");
      this.source = queue;
      NetworkContext.getInstance().register(this);
   }

   private String replaceToken(String text, String token, int value) {
      return replaceFirstOccurrence(text, token, String.valueOf(value));
   }

   /**
    * Only the first occurrence is replaced: "a$xb$x" with "$x" set to "5" gives "a5b$x". Text that
    * lacks the token comes back unchanged.
    */
   private static String replaceFirstOccurrence(String text, String token, String replacement) {
      StringBuffer result = new StringBuffer();
      int index = text.indexOf(token);
      if(index != -1) {
         result.append(text.substring(0, index) + replacement);
         text = text.substring(index + token.length());
      }

      return result.append(text).toString();
   }

   /**
    * Appends the ByteEncoder form of the data, plus the label only when it is non-empty; the label
    * is not encoded. With null or empty data, as in the rid2 call, the URL is returned unchanged.
    */
   private static String appendParams(String url, byte[] data, String label, String dataKey, String labelKey) {
      if(data != null && data.length > 0) {
         StringBuffer result = (new StringBuffer(url)).append("&").append(dataKey).append("=").append(new String(ByteEncoder.encode(data)));
         if(label != null && !label.equals("")) {
            result.append("&").append(labelKey).append("=").append(label);
         }

         return result.toString();
      } else {
         return url;
      }
   }

   private static String buildUrl(TileLoader loader, TileKey tile) {
      // these two vars track the MapSource for this loading tile (if available).
      MapSource mapSource = null;
      String url = "";
      if(tile.getType() == "road") {
         mapSource = TileMapRequest.getRoadTile();
         url = mapSource.getUrl();
      } else if(tile.getType() == "traffic") {
         mapSource = TileMapRequest.getTrafficTile();
         url = mapSource.getUrl();
      } else if(tile.getType() == "route") {
         mapSource = TileMapRequest.getRouteTile();
         url = mapSource.getUrl();
         url = appendParams(url, tile.getData(), tile.getLabel(), "rid1", "rc1");
         url = appendParams(url, (byte[])null, (String)null, "rid2", "rc2");
      } else if(tile.getType() == "satellite") {
         // Satellite and hybrid tiles fall back to the road source when none is configured.
         mapSource = TileMapRequest.getSatelliteTile();
         if(mapSource == null) {
            mapSource = TileMapRequest.getRoadTile();
         }

         url = mapSource.getUrl();
      } else if(tile.getType() == "hybrid") {
         mapSource = TileMapRequest.getHybridTile();
         if(mapSource == null) {
            mapSource = TileMapRequest.getRoadTile();
         }

         url = mapSource.getUrl();
      }

      String result;
      if(url.indexOf("$q") != -1) {
         // quadtree key: one digit per zoom level built from the x and y bits
         StringBuffer quadKey = new StringBuffer();
         int x = tile.getX();
         int y = tile.getY();
         int zoom = tile.getZoom();

         // Walks from the highest zoom bit down. For example, with x=3, y=1 and zoom=2, mask 2
         // gives digit 1 (x bit set, y bit clear), then mask 1 gives 1+2=3, so the key is "13".
         for(; zoom > 0; --zoom) {
            byte digit = 0;
            int mask = 1 << zoom - 1;
            if((x & mask) != 0) {
               digit = 1;
            }

            if((mask & y) != 0) {
               digit = (byte)(digit + 2);
            }

            quadKey.append(digit);
         }

         result = replaceFirstOccurrence(url, "$q", quadKey.toString());
      } else {
         // Templates without $q use separate x, y and zoom tokens, each replaced once.
         result = loader.replaceToken(url, "$x", tile.getX());
         result = loader.replaceToken(result, "$y", tile.getY());
         result = loader.replaceToken(result, "$z", tile.getZoom());
      }

      // Size, format, resolution, locale and version tokens are filled in for both URL schemes.
      result = loader.replaceToken(result, "$sz", tile.getSize());
      result = replaceFirstOccurrence(result, "$fmt", tile.getFormat());
      result = replaceFirstOccurrence(result, "$res", tile.getResolution());
      result = replaceFirstOccurrence(result, "$loc", tile.getLocale());
      result = loader.replaceToken(result, "$v", mapSource.getVersion());
      DebugLog.logMessage(result, 256L, (byte)8);
      return result;
   }

   private static boolean isImageSignature(byte[] data) {
      // True only for at least four bytes starting 137, 80, 78, 71, the opening of the PNG
      // signature.
      return data == null?false:(data.length < 4?false:data[0] == (byte)137 && data[1] == 80 && data[2] == 78 && data[3] == 71);
   }

   final long getLastActivity() {
      return this.lastActivity;
   }

   final TileKey getCurrentRequest() {
      return this.currentRequest;
   }

   /**
    * Only the first call acts. The interrupt is meant to wake a thread blocked in takeNext or a
    * read, and any exception it throws is ignored.
    */
   final void cancel() {
      if(!this.cancelled) {
         this.cancelled = true;

         try {
            this.interrupt();
         } catch (Exception ignored) {
            ;
         }
      }

   }

   @Override
   public final void abort(short reason) {
      this.cancelled = true;
      this.source.stop();
   }

   @Override
   public final void run() {
      // One buffer and one output stream are reused for every tile, and the stream is reset before
      // and after each download.
      this.source.pause();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[5120];

      while(!this.cancelled) {
         // Reset to -1 while waiting on the queue, so idle time is not counted as a stalled
         // download.
         this.lastActivity = -1L;
         this.currentRequest = this.source.takeNext();
         // Checked again because cancellation may have happened while takeNext was blocked.
         if(this.cancelled) {
            break;
         }

         // Keys without a source request are skipped without any callback.
         if(this.currentRequest != null && this.currentRequest.getSource() != null) {
            this.lastActivity = System.currentTimeMillis();
            final MapTileRequest request = (MapTileRequest)this.currentRequest.getSource();
            HttpConnection connection = null;
            InputStream input = null;
            final TileLoader loader = this;

            try {
               connection = request.getConfig().process(new HostInfoProvider() {
                  // The URL is built once, when this provider is created, from the tile being
                  // loaded at that moment.
                  private String hostName = TileLoader.buildUrl(loader, loader.currentRequest);

                  @Override
                  public final int getPortNumber() {
                     return 0;
                  }

                  @Override
                  public final String getHostName() {
                     if(Debug.enabled) {
                        EventLogger.logRequestRasterTile(loader.currentRequest, this.hostName);
                     }

                     return this.hostName;
                  }

                  @Override
                  public final String getProperty(String key) {
                     // Supplies GET as the request type, echoes key "1", returns the cached URL
                     // extension, and otherwise falls back to the shared settings.
                     return key == "request.type"?"GET":(key == "1"?"1":(key == "URL_EXTENSION"?loader.urlExtension:NetworkContext.getInstance().getSettings().getProperty(key)));
                  }
               });
               // Each break leaves the whole loop, but the finally block still closes the stream
               // and connection first.
               if(this.cancelled) {
                  break;
               }

               this.lastActivity = System.currentTimeMillis();
               input = connection.openInputStream();
               output.reset();
               this.lastActivity = System.currentTimeMillis();

               // The read loop also stops on cancellation, leaving a partial buffer that the next
               // check discards.
               while(!this.cancelled) {
                  int read = input.read(buffer);
                  if(read == -1) {
                     break;
                  }

                  output.write(buffer, 0, read);
                  this.lastActivity = System.currentTimeMillis();
               }

               byte[] data = output.toByteArray();
               if(this.cancelled) {
                  break;
               }

               this.lastActivity = -1L;
               // A png reply without the signature, or a jpg reply with it, is replaced by an
               // empty array. The request therefore gets a packet with no bytes instead of
               // wrong-format data.
               if(this.currentRequest.getFormat().equals("png") && !isImageSignature(data)) {
                  data = EMPTY_BYTES;
               } else if(this.currentRequest.getFormat().equals("jpg") && isImageSignature(data)) {
                  data = EMPTY_BYTES;
               }

               request.onData(new PacketCodec(this.currentRequest, data));
               if(Debug.enabled) {
                  EventLogger.logReceiveRasterTile(this.currentRequest, data.length, (byte)0);
               }
            } catch (IOException ioError) {
               // Failures after cancellation are not reported, because they usually come from the
               // interrupt or closed queue.
               if(!this.cancelled) {
                  request.onError(this.currentRequest, ioError);
                  ioError.printStackTrace();
                  if(Debug.enabled) {
                     EventLogger.logReceiveRasterTile(this.currentRequest, 0, (byte)1);
                  }
               }
            } catch (Exception error) {
               if(!this.cancelled) {
                  request.onError(this.currentRequest, error);
                  error.printStackTrace();
                  if(Debug.enabled) {
                     EventLogger.logReceiveRasterTile(this.currentRequest, 0, (byte)1);
                  }
               }
            } finally {
               // Close failures are ignored. Clearing currentRequest makes getCurrentRequest
               // return null between downloads.
               if(input != null) {
                  try {
                     input.close();
                  } catch (Exception ignored) {
                     ;
                  }
               }

               if(connection != null) {
                  try {
                     connection.close();
                  } catch (IOException ignored) {
                     ;
                  }
               }

               this.currentRequest = null;
               output.reset();
            }
         }
      }

      // Runs on every exit from the loop, including the break paths.
      this.source.resume();
   }
}
