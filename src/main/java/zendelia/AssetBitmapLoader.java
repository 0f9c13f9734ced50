/*
 * Loads images and raw bytes out of a zip archive stored in the app's assets. Construction picks a
 * density folder from the display. Every lookup reopens the archive and scans its entries in
 * order, so each lookup costs one pass over the zip up to the match. Entry names are lower-cased
 * before comparison. Decoding reads straight from the zip stream, which sits at the start of the
 * matched entry's data. A static helper also picks a gesture helper class by API level.
 */
package zendelia;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetBitmapLoader {
    /**
     * Asset-relative path of the zip archive that every lookup reopens.
     */
    private String assetPath;
    private AssetManager assetManager;
    /**
     * Density folder prefix with a trailing slash; it is prepended to image names and stripped
     * from table keys.
     */
    private String resourceFolder;

    /**
     * Leaves every field null, so the lookup methods need the other constructor.
     */
    public AssetBitmapLoader() {
    }

    public AssetBitmapLoader(Context context, String assetPath) {
        this.assetPath = assetPath;
        assetManager = context.getResources().getAssets();
        String tmpFolder = "high_res/";
        float displayMetricsDensity = context.getResources().getDisplayMetrics().density;
        // A density of exactly 1.0 maps to medium_res and anything below maps to low_res. Anything
        // above stays high_res, so a 1.5 display reads from high_res/.
        if (displayMetricsDensity == 1.0f) {
            tmpFolder = "medium_res/";
        } else if (displayMetricsDensity < 1.0f) {
            tmpFolder = "low_res/";
        }
        this.resourceFolder = tmpFolder;
    }

    public static GestureHelper newPlatformHelper() throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        // SDK is the API level as a string. Level 5 and above loads GestureHandler by reflection,
        // and lower levels load GestureTouchHandler; both need a public no-argument constructor
        // for newInstance.
        if (Integer.valueOf(Integer.parseInt(Build.VERSION.SDK)).intValue() >= 5) {
            return (GestureHelper) Class.forName("zendelia.GestureHandler").newInstance();
        }
        return (GestureHelper) Class.forName("zendelia.GestureTouchHandler").newInstance();
    }

    /**
     * Fills the table with every PNG under the density folder, keyed by the lower-cased path after
     * the prefix, so high_res/icons/pin.png becomes icons/pin.png. Keys already present keep their
     * bitmap, so the caller's entries and earlier duplicates win. An IOException is printed and
     * ends the scan, leaving whatever was added so far.
     */
    public final void loadAllPngs(Hashtable<String, Bitmap> hashtable) {
        int length = this.resourceFolder.length();
        try {
            InputStream inputStreamOpen = this.assetManager.open(this.assetPath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStreamOpen);
            ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                if (!nextEntry.isDirectory()) {
                    String lowerCase = nextEntry.getName().toLowerCase();
                    if (lowerCase.startsWith(this.resourceFolder) && lowerCase.endsWith(".png")) {
                        String strSubstring = lowerCase.substring(length);
                        if (hashtable.get(strSubstring) == null) {
                            hashtable.put(strSubstring, BitmapFactory.decodeStream(zipInputStream));
                        }
                    }
                }
            }
            zipInputStream.close();
            bufferedInputStream.close();
            inputStreamOpen.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes of the first entry whose lower-cased full path equals entryName, with no
     * density prefix added. Returns null when nothing matches or reading fails. entryName must
     * already be lower case to match.
     */
    public final byte[] readAssetEntry(Context context, String entryName) {
        byte[] data = null;
        try {
            context.getResources().getAssets();
            InputStream inputStreamOpen = this.assetManager.open(this.assetPath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStreamOpen);
            ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                if (nextEntry.getName().toLowerCase().equals(entryName)) {
                    // The buffer is sized from the entry header when it records the size. A read
                    // may return fewer bytes: with a size of 100, a first read of 60 leaves 40 to
                    // read at offset 60.
                    int remaining = (int) nextEntry.getSize();
                    // ZipEntry reports -1 when the entry header leaves the size unknown, and such
                    // entries are read to their end instead.
                    if (remaining < 0) {
                        data = readFully(zipInputStream);
                        break;
                    }
                    data = new byte[remaining];
                    int read = zipInputStream.read(data, 0, remaining);
                    int offset = 0;
                    // keep reading until the whole entry is in the buffer
                    while (remaining != 0 && read != -1 && read != remaining) {
                        remaining -= read;
                        offset += read;
                        read = zipInputStream.read(data, offset, remaining);
                    }
                    break;
                }
            }
            zipInputStream.close();
            bufferedInputStream.close();
            inputStreamOpen.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Collects the stream in 4096-byte chunks until read returns -1; on a ZipInputStream that is
     * the end of the current entry, not of the archive.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Decodes the entry at resourceFolder + name, so name is relative to the density folder. name
     * must be lower case, because only entry names are lower-cased. Returns null when no entry
     * matches, when decoding fails, or on IOException.
     */
    public final Bitmap loadImage(String name) {
        InputStream inputStreamOpen;
        BufferedInputStream bufferedInputStream;
        ZipInputStream zipInputStream;
        ZipEntry nextEntry;
        Bitmap decodeStream = null;
        try {
            inputStreamOpen = this.assetManager.open(this.assetPath);
            bufferedInputStream = new BufferedInputStream(inputStreamOpen);
            zipInputStream = new ZipInputStream(bufferedInputStream);
            while (true) {
                nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    if (nextEntry.getName().toLowerCase().equals(this.resourceFolder + name)) {
                        DebugLog.log("INFO", "Image found, unzip it and provide to system call");
                        decodeStream = BitmapFactory.decodeStream(zipInputStream);
                        break;
                    }
                } else {
                    break;
                }
            }
            zipInputStream.close();
            bufferedInputStream.close();
            inputStreamOpen.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeStream;
    }

    /**
     * Same scan as loadImage, but under the fixed routing_icons/ folder, so routing icons do not
     * vary with screen density.
     */
    public final Bitmap loadRoutingIcon(String name) {
        InputStream inputStreamOpen;
        BufferedInputStream bufferedInputStream;
        ZipInputStream zipInputStream;
        ZipEntry nextEntry;
        Bitmap decodeStream = null;
        try {
            inputStreamOpen = this.assetManager.open(this.assetPath);
            bufferedInputStream = new BufferedInputStream(inputStreamOpen);
            zipInputStream = new ZipInputStream(bufferedInputStream);
            while (true) {
                nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    if (nextEntry.getName().toLowerCase().equals("routing_icons/" + name)) {
                        DebugLog.log("INFO", "NavImage found, unzip it and provide to system call");
                        decodeStream = BitmapFactory.decodeStream(zipInputStream);
                        break;
                    }
                } else {
                    break;
                }
            }
            zipInputStream.close();
            bufferedInputStream.close();
            inputStreamOpen.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeStream;
    }
}
