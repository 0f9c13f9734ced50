/*
 * Converts encoded image bytes to Android bitmaps and bitmaps back to bytes for the shared picture
 * interface. The interface methods hand off to static helpers that callers can also use without an
 * instance. The only per-instance state is the cached placeholder bitmap.
 */
package com.valtevo.me.client_modules.android;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valtevo.me.client_modules.shared.IPictureFactory;

import java.io.ByteArrayOutputStream;

/**
 * Android dependent implementation of the IPictureFactory interface.
 * This way creation of pictures from byte streams can be handled dependent on
 * the used operating system. Main responsibility is the processing of PictureUpdates.
 *
 */
public class AndroidPictureFactory implements IPictureFactory {
    private Bitmap emptyPic;
    
    public AndroidPictureFactory() {
    }

    @Override
    public Object loadPicture(byte[] barImg) {
        return loadPic(barImg);
    }

    /**
     * barImg must be non-null because its length is read. Returns null if the bytes cannot be
     * decoded or memory runs out; in that case it logs free and total heap and requests a
     * collection first.
     */
    public static Bitmap loadPic(byte[] barImg) {
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeByteArray(barImg, 0, barImg.length);
        }catch(java.lang.OutOfMemoryError oome){
            System.err.println("[AndroidPictureFactory] Caught an OutOfMemory-exception!");
            System.err.println("Memory: "+java.lang.Runtime.getRuntime().freeMemory()+" free from "+java.lang.Runtime.getRuntime().totalMemory());
            java.lang.System.gc();
        }
        return bitmap;
    }

    @Override
    public Object getEmptyPic() {
        // The placeholder is created on first use and then reused, so one factory always returns
        // the same 1x1 white bitmap.
        if(emptyPic == null) {
            emptyPic = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
            emptyPic.setPixel(0, 0, Color.WHITE);
        }
        return emptyPic;
    }

    @Override
    public boolean canDecodeImageType(byte imgCode) {
        return true;
    }

    @Override
    public byte[] compressPicture(Object pic) {
        // Callers of the interface always get PNG first, with JPEG only as the fallback.
        return compress((Bitmap)pic, true);
    }
    
    /**
     * Compresses the bitmap with the preferred format, falling back to the other one.
     */
    public static byte[] compress(Bitmap pic, boolean is_png) {
        byte[] imageData = null;
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 affects only JPEG, since PNG is lossless. For example, is_png false tries
        // JPEG and then PNG.
        if (!pic.compress(is_png?CompressFormat.PNG:CompressFormat.JPEG, 80, out)) {
            // Discards partial output from the failed attempt so the result holds only the second
            // format.
            out.reset();
            if (!pic.compress(is_png?CompressFormat.JPEG:CompressFormat.PNG, 80, out)) {
                System.out.println("(AndroidPictureFactorey) compress image failed. Not stored...");
                return imageData;
            }
        }
        imageData = out.toByteArray();
        
        // A close failure also gives null, even though the bytes were already copied.
        try{
            out.close();
        }catch(java.io.IOException e){
            System.out.println("(AndroidPictureFactorey) compress image failed with IOException!");
            imageData = null;
        }
        
        return imageData;
    }
}
