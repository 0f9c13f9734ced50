/*
 * Static helpers for an Android client. They cover colour arithmetic on packed ARGB ints, bitmap
 * cropping and scaling that keeps aspect ratio, text drawing with wrapping, centring or shrinking
 * to fit, device checks (install location, location providers, orientation sensor) and turning
 * time stamps into date strings or "time ago" phrases. The bitmap routines write into shared
 * static Rect fields instead of allocating new ones, so each call overwrites whatever the previous
 * call left there. The compass check caches its answer in a static field. Every date method except
 * the minute and hour branches of getDateToTimeAgo passes the stamp through adjustToTimeZone
 * before DateUtils formats it.
 */
package com.valtevo.me.client_modules.android.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Utilities
{
    /**
     * Caps the shrink loop in paintCentralFitting. After 25 steps of 0.8 the text size is about
     * 0.0038 of the original, and the text is drawn at that size even if it still overflows.
     */
    private static final int MAX_RESIZE_TRIALS = 25;
    
    // Abbreviated output without noon/midnight wording
    private static final int FORMAT_NUMERIC_DATE =
            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT;
    
    /**
     * One shared 1x1 bitmap that the rescaling methods return when allocation fails, so callers
     * still get a non-null bitmap. The same instance is returned for every failure.
     */
    private static Bitmap faultPic = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    /**
     * Scratch rectangles reused by the bitmap methods. paintRect serves as the destination in two
     * methods, so its contents are only meaningful during a single call.
     */
    private static Rect paintRect = new Rect();
    private static Rect sourceRect = new Rect();
    private static Rect tmpClipBounds = new Rect();

    /**
     * Tri-state values for compassAvailable. UNKNOWN means the sensor list has not been queried
     * yet.
     */
    public static byte UNKNOWN = 0, YES = 1, NO = 2;
    private static byte compassAvailable = UNKNOWN;

    
    private Utilities() {}


    /**
     * Averages red, green and blue with integer division, drops the input alpha and returns an
     * opaque grey. For example, 0x80FF0000 gives (255+0+0)/3 = 85, which is 0xFF555555.
     */
    public static int convertColorToGray(int toConvert)
    {
        int r = (toConvert >> 16) & 0xFF;
        int g = (toConvert >> 8) & 0xFF;
        int b = toConvert & 0xFF;
        
        int average = (r + g + b) / 3;
        
        return 255 << 24 | average << 16 | average << 8 | average;
    }
    
    /**
     * Centre-crops src to the target aspect ratio and stretches the crop into a new fillWidth x
     * fillHeight bitmap. Example: a 400x200 source (ratio 2) and a 100x100 target (ratio 1) give
     * snip = (400 - 1*200)/2 = 100, so source columns 100..300 are drawn. The target sizes are
     * truncated to ints.
     */
    public static Bitmap getRescaledBitmapToFill(Bitmap src, float fillWidth, float fillHeight)
    {
        
        Bitmap ret;
        
        try
        {
            ret = Bitmap.createBitmap((int)fillWidth, (int)fillHeight, Bitmap.Config.ARGB_8888);
            float sourceAspectRatio = (float)src.getWidth()/(float)src.getHeight();
            float targetAspectRatio = (float)fillWidth/(float) fillHeight;
            
            Canvas c = new Canvas(ret);
            
            float sourceWidth = src.getWidth();
            float sourceHeight = src.getHeight();
            
            int snip;
            
            if(sourceAspectRatio > targetAspectRatio)
            {
                // Source image is too wide, scale to height and cut left and right
                sourceRect.top = 0 ;
                sourceRect.bottom = src.getHeight();
                
                snip = (int)((sourceWidth - targetAspectRatio * sourceHeight)/2);
                
                sourceRect.left = snip;
                sourceRect.right = src.getWidth()-snip;
            }
            else
            {
                // Source image too high, scale to width and cut top and bottom
                sourceRect.left = 0;
                sourceRect.right = (int) sourceWidth;
                
                // Mirror case: a 200x400 source and a ratio-1 target give snip = (400 - 200/1)/2 =
                // 100, so rows 100..300 are kept.
                snip = (int)((sourceHeight - sourceWidth/targetAspectRatio) / 2);
                
                sourceRect.top = snip;
                sourceRect.bottom = src.getHeight() - snip;
            }
            
            paintRect.left = 0;
            paintRect.top = 0;
            paintRect.right = (int)fillWidth;
            paintRect.bottom = (int)fillHeight;
            
            // The cropped sourceRect is stretched over the whole output. Since the two rects have
            // the same aspect ratio, apart from truncation, nothing is distorted.
            c.drawBitmap(src, sourceRect, paintRect, null);
        }
        catch(OutOfMemoryError e)
        {
            // On OutOfMemoryError it logs, asks for a garbage collection and returns faultPic
            // instead of throwing.
            Log.e("Valtevo", "[getFillBitmap] Caught an OutOfMemory-error!");
            System.gc();
            ret = faultPic;
        }
        
        return ret;
    }
    
    /**
     * Scales src to fit inside maxWidth x maxHeight while keeping its ratio, and may enlarge as
     * well as shrink. Example: a 400x200 source (ratio 2) and a 100x100 limit give 2 > 1, so the
     * result is 100 x (100/2) = 100x50.
     */
    public static Bitmap getRescaledBitampWithSameAspectRatio(Bitmap src, float maxWidth, float maxHeight)
    {
        Bitmap bitmap;
        
        try
        {
             float inputAspectRatio = (float)src.getWidth()/(float)src.getHeight();
             
             if(inputAspectRatio > (float)maxWidth/(float)maxHeight)
             {
                 // wider than target, scale to width
                 bitmap = Bitmap.createScaledBitmap(src, (int)maxWidth, (int)(maxWidth / inputAspectRatio), true);
             }
             else
             {
                 //higher than target, scale to height
                 bitmap = Bitmap.createScaledBitmap(src, (int)(maxHeight * inputAspectRatio), (int)maxHeight, true);
             }
             
        }
        catch(OutOfMemoryError e)
        {
            Log.e("Valtevo", "[getRescaledBitmap] Caught an OutOfMemory-error!");
            System.gc();
            bitmap = faultPic;
        }
        
        return bitmap;
    }
    
    /**
     * Draws bmp at its own size, centred in targetRect. The offsets use integer division, and they
     * turn negative when the bitmap is larger, so it then spills past the rect on each side.
     */
    public static void paintCentralized(Canvas c, Bitmap bmp, Rect targetRect, Paint paint)
    {
        float left = targetRect.left + (targetRect.width() - bmp.getWidth()) / 2;
        float top = targetRect.top + (targetRect.height() - bmp.getHeight()) / 2;
        c.drawBitmap(bmp, left, top, paint);
    }
    
    /**
     * Does nothing for a null bitmap. Without upscaling, a bitmap strictly smaller than the target
     * in both dimensions is drawn unscaled and centred. In every other case it is scaled to touch
     * two opposite edges of targetRect and centred along the other axis.
     */
    public static void paintBitmapWithSameAspectRatio(Canvas c, Bitmap bmp, Rect targetRect, Paint paint, boolean allowUpscaling)
    {
        if(bmp != null)
        {
            if(!allowUpscaling && bmp.getWidth() < targetRect.width() && bmp.getHeight() < targetRect.height())
            {
                paintCentralized(c, bmp, targetRect, paint);
            }
            else
            {
                int moveDelta;
             
                // The clip bounds are read once so that drawBitmap can be skipped when the scaled
                // rect lies entirely outside the visible area.
                c.getClipBounds(tmpClipBounds);
                
                float inputAspectRatio = (float)bmp.getWidth()/(float)bmp.getHeight();
                
                if(inputAspectRatio > (float)targetRect.width()/(float)targetRect.height())
                {
                    // wider than target, scale to width
                     
                    paintRect.left = targetRect.left;
                    paintRect.right = targetRect.right;
                    
                    paintRect.top = targetRect.top;
                    // Example: a 200x100 target and a 400x100 bitmap (ratio 4) give bottom = top +
                    // 200/4 = top + 50, then moveDelta = (100 - 50)/2 = 25, which shifts the rect
                    // to top+25..top+75.
                    paintRect.bottom = targetRect.top + (int)((float)targetRect.width() / inputAspectRatio);
                    
                    // center bitmap
                    moveDelta = (targetRect.height() - paintRect.height()) / 2;
                    paintRect.top += moveDelta;
                    paintRect.bottom += moveDelta;
                    
                    if(tmpClipBounds.intersects(paintRect.left, paintRect.top, paintRect.right, paintRect.bottom))
                    {
                        c.drawBitmap(bmp, null, paintRect, paint);
                    }
                }
                else
                {
                    //higher than target, scale to height
                    
                    paintRect.top = targetRect.top;
                    paintRect.bottom = targetRect.bottom;
                
                    paintRect.left = targetRect.left;
                    // Example: a 200x100 target and a 100x100 bitmap give right = left + 100, then
                    // moveDelta = (200 - 100)/2 = 50 centres it horizontally.
                    paintRect.right = paintRect.left + (int)((float)targetRect.height() * inputAspectRatio);
                    
                    moveDelta = (targetRect.width() - paintRect.width()) / 2;
                    paintRect.left += moveDelta;
                    paintRect.right += moveDelta;
                    
                    if(tmpClipBounds.intersects(paintRect.left, paintRect.top, paintRect.right, paintRect.bottom))
                    {
                        c.drawBitmap(bmp, null, paintRect, paint);
                    }
                }
            }
        }
    }
    
    /**
     * Picks a colour from a horizontal gradient over the canvas width split into thirds. The left
     * third gets colorA, the right third gets colorB, and the middle blends linearly. leftSide
     * puts the unlit colour on the left. Example: width 300 gives a third of 100, so x = 150
     * blends at (150-100)/100 = 0.5.
     */
    public static int getRimColor(
    		Canvas c, 
    		int x, 
    		int litColor, 
    		int unlitColor, 
    		boolean leftSide
    )
    {
        int colorA = leftSide ? unlitColor : litColor;
        int colorB = leftSide ? litColor : unlitColor;
        int cWidthThird = c.getWidth()/3;
        
        return	x <= cWidthThird ? colorA :
        	(x >= cWidthThird*2 ? colorB : blend(
        			colorA, 
        			colorB, 
        			(x - cWidthThird)/(float)cWidthThird
        	));
    }

    /**
     * Bounds are inclusive, and the lower bound is tested first.
     */
    public static int clamp(int toClamp, int minIncl, int maxIncl)
    {
    	return	toClamp < minIncl ? minIncl :
    		(toClamp > maxIncl ? maxIncl : toClamp);
    }

    /**
     * Because every comparison with NaN is false, a NaN input comes back unchanged.
     */
    public static float clamp(float toClamp, float minIncl, float maxIncl)
    {
    	return	toClamp < minIncl ? minIncl :
    		(toClamp > maxIncl ? maxIncl : toClamp);
    }

    /**
     * Splits on single spaces, so repeated spaces yield empty words that still advance by one
     * space width. The first baseline is upperLeftY minus the (negative) ascent, which puts the
     * glyph tops at upperLeftY. A word that would cross maxX moves to a new line, even when it is
     * at the start of a line. Drawing stops once a new baseline plus the ascent height passes
     * maxY. The first line is never checked against maxY.
     */
    public static void paintWordWrapped(
    		String txt, 
    		Canvas c, 
    		Paint p, 
    		float upperLeftX, 
    		float upperLeftY, 
    		float maxX, 
    		float maxY
    )
    {
    	String[] txtParts = txt.split(" ");
    	float spaceWidth = p.measureText(" ");
    	float xPos = upperLeftX, yPos = upperLeftY-p.ascent();
    	float measuredWidth;
    	float fontSpacing = p.getFontSpacing();
    	
    	for(int i = 0; i < txtParts.length; i++)
    	{
    	    measuredWidth = p.measureText(txtParts[i]);
    		if(xPos+measuredWidth > maxX)
    		{
    			xPos = upperLeftX;
    			yPos += fontSpacing;
    			if(yPos - p.ascent() > maxY) { return; }
    		}
    		
    		c.drawText(txtParts[i], xPos, yPos, p);
    		xPos += measuredWidth + spaceWidth;
    	}
    }

    public static void paintWordWrapped(
    		String txt, 
    		Canvas c, 
    		Paint p, 
    		float upperLeftX, 
    		float upperLeftY, 
    		float maxX, 
    		int maxLines
    )
    {
        String[] txtParts = txt.split(" ");
        float spaceWidth = p.measureText(" ");
        float xPos = upperLeftX, yPos = upperLeftY-p.ascent();
        int line = 0;
        float measuredWidth;
        float fontSpacing = p.getFontSpacing();
        
        for(int i = 0; i < txtParts.length; i++)
        {
        	measuredWidth = p.measureText(txtParts[i]);
            if(xPos+measuredWidth > maxX)
            {
            	if(xPos != upperLeftX)
            	{
            		yPos += fontSpacing;
            		xPos = upperLeftX;
            		line++;
            	}
				if(line >= maxLines) { return; }
            }
            
            c.drawText(txtParts[i], xPos, yPos, p);
            xPos = xPos + measuredWidth + spaceWidth;
        }
    }

    /**
     * Centres horizontally using the measured width. It centres vertically using the full line
     * height (bottom - top), then turns that box top into a baseline by subtracting the ascent.
     * The parameter shadows the static paintRect, so the shared field is untouched. Returns the
     * measured text width.
     */
    public static float paintCentral(
    		String txt, 
    		Canvas c, 
    		Paint p, 
    		RectF paintRect
    )
    {
        Paint.FontMetrics fm;
        float width = p.measureText(txt);
        fm = p.getFontMetrics();
        float lineHeight = fm.bottom-fm.top;

        RectF rect = paintRect;

        c.drawText(
                txt, 
                rect.left+(rect.width()-width)/2.f, 
                rect.top+(rect.height()-lineHeight)/2.f-p.ascent(), 
                p
        );
        
        return width;
    }

    /**
     * Works on a copy of p, so the caller's text size is unchanged. Example: if a text of size 20
     * measures 250 in a 200-wide rect, it retries at size 16 and stops as soon as the width is at
     * most 200 or 25 tries are used. Returns the final width.
     */
    public static float paintCentralFitting(
    		String txt, 
    		Canvas c, 
    		Paint p,
    		Rect rect
    )
    {
        Paint.FontMetrics fm;
        Paint paint = new Paint(p);
        
        float width = paint.measureText(txt);
        float maxWidth = rect.width();
        
        int i = 0;
        while(i < MAX_RESIZE_TRIALS && width > maxWidth)
		{
			paint.setTextSize(paint.getTextSize() * 0.8f);
			width = paint.measureText(txt);
            i++;
		}
        
        fm = paint.getFontMetrics();
        float lineHeight = fm.bottom-fm.top;

        c.drawText(
                txt, 
                rect.left + (rect.width() - width) / 2.f, 
                rect.top + (rect.height() - lineHeight) / 2.f - paint.ascent(), 
                paint
        );
        
        return width;
    }

    /**
     * Renders the text into a bitmap as wide as its measured width and as tall as descent minus
     * ascent, then rotates it by -90 degrees so it reads bottom to top. The result's width is the
     * text height. Empty text measures 0 wide, and Bitmap.createBitmap rejects a zero width with
     * an exception.
     */
    public static Bitmap getRotatedText(
    		String toPaint, 
    		Paint paint
    )
    {
    	Bitmap tmpBmp = Bitmap.createBitmap(
    			(int)paint.measureText(toPaint), 
    			(int)(-paint.ascent() + paint.descent()), 
    			Bitmap.Config.ARGB_4444
    	);
    	
    	Canvas c = new Canvas(tmpBmp);
    	
    	c.drawText(toPaint, 0, -paint.ascent(), paint);
    	
    	Matrix m = new Matrix();
    	m.postRotate(-90);
    	
    	Bitmap ret = Bitmap.createBitmap(
    			tmpBmp, 
    			0, 
    			0, 
    			tmpBmp.getWidth(), 
    			tmpBmp.getHeight(), 
    			m, 
    			false
    	);
    	
    	return ret;
    }

    /**
     * Linear interpolation of each channel, alpha included. A bStrength of 0 gives colorA and 1
     * gives colorB, with results truncated. The unsigned shifts keep the alpha byte from
     * sign-extending. Example: 0xFF000000 and 0xFFFFFFFF at 0.5 give 127 per colour channel, which
     * is 0xFF7F7F7F.
     */
    public static int blend(int colorA, int colorB, float bStrength)
    {
    	float aFac = 1-bStrength;
        int a = (int)((0xFF &(colorA >>> 24))*aFac + (0xFF &(colorB >>> 24))*bStrength);
        int r = (int)((0xFF &(colorA >>> 16))*aFac + (0xFF &(colorB >>> 16))*bStrength);
        int g = (int)((0xFF &(colorA >>> 8 ))*aFac + (0xFF &(colorB >>> 8 ))*bStrength);
        int b = (int)((0xFF & colorA       )*aFac + (0xFF & colorB       )*bStrength);
        
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Keeps alpha and inverts each colour channel. For example, 0xFF102030 becomes 0xFFEFDFCF.
     */
    public static int invertColor(int c)
    {
        int r = 255 - ((c >>> 16) & 0xFF);
        int g = 255 - ((c >>> 8) & 0xFF);
        int b = 255 - (c & 0xFF);
        
        return (c & 0xFF000000) | r << 16 | g << 8 | b;
    }
    
    /**
     * Walks from the package code path up through its parent directories. It returns true as soon
     * as one has the same name as the external storage directory, ignoring case, and false once it
     * passes the root.
     */
    public static boolean installedToSdCard(Activity activity)
    {
        String packageCodePath = activity.getPackageCodePath();
        String externalStorage = Environment.getExternalStorageDirectory().getName();
        
        File f = new File(packageCodePath);
        while(!externalStorage.equalsIgnoreCase(f.getName()))
        {
            f = f.getParentFile();
            if(f == null)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Index 0 is set if the network provider is among the enabled providers, and index 1 if GPS
     * is. An empty list leaves both false.
     */
    public static boolean[] getAvailablePositionSources(Context c)
    {
        boolean[] ret;
        
        LocationManager locationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getProviders(true);
        
        ret = new boolean[2];
        
        for(String provider : allProviders)
        {
            ret[0] |= provider.equals(LocationManager.NETWORK_PROVIDER);
            ret[1] |= provider.equals(LocationManager.GPS_PROVIDER);
        }
        
        return ret;
    }
    
    /**
     * Queries the orientation sensors only on the first call. The YES or NO result stays in the
     * static field for the life of the process, so later calls ignore their Context.
     */
    public static boolean isCompassAvailable(Context c)
    {
        if(compassAvailable == UNKNOWN)
        {
            SensorManager sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> orientationSensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            compassAvailable = orientationSensors.size() > 0 ? YES : NO;
        }

        return compassAvailable == YES;
    }
    
    /**
     * Mutable width/height pair. set lets a caller reuse one instance instead of allocating a new
     * one.
     */
    public static class Size
    {
        public int width = 0;
        public int height = 0;
        
        public Size() {}
        public Size(int width, int height)
        {
            this.width = width;
            this.height = height;
        }
        
        public void set(int w, int h)
        {
            width = w;
            height = h;
        }
    }


    // ------------ [BEGIN] TIME AND DATE BUILD METHODS ---------
	public static String getDateString(Context c, long utcTimeStamp, String timeZoneId) {
		/*
		 * Returns the abbreviated weekday and date of the time stamp,
		 * shown in the given time zone and formatted for the locale.
		 */
        if (c == null) {
            return "";
        }

		// Shift the time stamp into the requested time zone
		final long localUtcTimeStamp = adjustToTimeZone(utcTimeStamp, timeZoneId);
		
        // Date with weekday and abbreviations, but no time of day.
        int flags = DateUtils.FORMAT_SHOW_DATE | 
        			DateUtils.FORMAT_SHOW_WEEKDAY |
        			FORMAT_NUMERIC_DATE;
		
		return DateUtils.formatDateTime(
				c, 
				localUtcTimeStamp, 
				flags
		);
	}
	
	public static String getDateTimeString(
			Context c, 
			long utcTimeStamp, 
			String timeZoneId
	) {
		/*
		 * Returns the abbreviated weekday, date and time of the time stamp,
		 * shown in the given time zone and formatted for the locale.
		 */
        if (c == null) {
            return "";
        }
        

		// Shift the time stamp into the requested time zone
		final long localUtcTimeStamp = adjustToTimeZone(utcTimeStamp, timeZoneId);

        // Same as getDateString, with the time of day added.
        int flags = DateUtils.FORMAT_SHOW_DATE | 
        		DateUtils.FORMAT_SHOW_TIME | 
        		DateUtils.FORMAT_SHOW_WEEKDAY |
        		FORMAT_NUMERIC_DATE;

		return DateUtils.formatDateTime(
				c, 
				localUtcTimeStamp, 
				flags
		);
	}


	/**
	 * DateUtils formats in the device's default zone. Subtracting the default offset and adding
	 * the target offset makes the printed wall time that of the target zone. Example: with the
	 * device at UTC+1 and the target at UTC+3, the stamp is shifted by +2 hours. A null or empty
	 * id gives a net shift of zero, except near offset changes, because the second offset is
	 * looked up at the shifted instant.
	 */
	private static long adjustToTimeZone(long utcTimeStamp, String timeZoneId) {
		TimeZone defaultTimeZone = TimeZone.getDefault();
		long localUtcTimeStamp = utcTimeStamp - defaultTimeZone.getOffset(
        		utcTimeStamp
        );
        
        TimeZone tz;
        if (timeZoneId != null && timeZoneId.length() >= 1) {
        	try {
				// TimeZone.getTimeZone maps an unrecognised id to GMT rather than throwing.
				tz = TimeZone.getTimeZone(timeZoneId);
			} catch (Exception e) {
				// Fallback
				AqLog.e("Utilities", "Getting TimeZone for id " + 
	    				timeZoneId + " failed: " + e);
	    		AqLog.e("Utilities", "... fallback to default time zone.");
				
				tz = TimeZone.getDefault();
			}
        } else {
        	// Missing timezone parameter - we use the default tz
        	AqLog.d("Utilities", "Missing timeZoneId, using default.");
        	tz = TimeZone.getDefault();
        }
        
        return localUtcTimeStamp + tz.getOffset(localUtcTimeStamp);
	}
	
	
	public static String getDateToTimeAgo(
			Context c, 
			long utcTimeStamp, 
			String timeZoneId
	) {
		/*
		 * Returns "minutes ago" or "hours ago" for recent time stamps,
		 * otherwise the weekday and time or the date, shown in the
		 * time zone of the time stamp (if possible).
		 */
        if (c == null) {
            return "";
        }
        
    	long sysMillis = System.currentTimeMillis();

	    long timeAgoStr;
	    
	    
	    
	    // Seconds are measured against the raw stamp. Minutes round to the nearest minute (+30 s).
	    // Hours round up once 40 minutes are past (+20 min). Example: 100 minutes gives
	    // (100+20)/60 = 2 hours.
	    long sec = (sysMillis - utcTimeStamp) / 1000;
	    long min = (sec + 30)/60;
	    long hrs = (min + 20)/60;
	    
	    // Stamps under a minute old, and future stamps with a negative difference, are reported as
	    // 1 minute.
	    if(sec < 60)
	    {
	    	min = 1;
	    }
	    
	    // From 59 rounded minutes on, the text switches to hours. For example, 3520 s gives min =
	    // 59 and hrs = (59+20)/60 = 1. The hour branch holds until min reaches 1420, where hrs
	    // becomes 24.
	    if (min < 59)
	    {
	        timeAgoStr = min;
	        
	        return String.format(
	        	c.getResources().getQuantityString(
						ResourceTranslator.getPluralId("time_ago_minutes"), 
						(int) min
				),
				timeAgoStr
			);
		}
	    else if (hrs < 24) 
	    {
	    	timeAgoStr = hrs;
	    	
	    	return String.format(
	    			c.getResources().getQuantityString(
	    					ResourceTranslator.getPluralId("time_ago_hours"), 
	    					(int)hrs), 
					timeAgoStr
			);
	    }



	    final long localUtcTimeStamp = adjustToTimeZone(utcTimeStamp, timeZoneId);
	    final long now = System.currentTimeMillis();
	    
	    
	    // Whole days rounded to the nearest day (+12 hours). For example, 4 days 11 hours gives
	    // (107+12)/24 = 4, while 4 days 12 hours gives 5 and moves to the date form.
	    timeAgoStr = (((((now - localUtcTimeStamp) / 1000) + 30)/60 + 20) / 60 + 12)/24;

	    Calendar timeCal = Calendar.getInstance();
	    timeCal.setTimeInMillis(localUtcTimeStamp);
	    
	    // If less than 5 days old, then simple day and time.  If more than 5 days old, then short date.
	    if (timeAgoStr < 5) {
	    	// Recent enough for the full weekday name plus the time of day.
	    	String dayString = DateUtils.getDayOfWeekString(
	    			timeCal.get(Calendar.DAY_OF_WEEK), 
			    	DateUtils.LENGTH_LONG
	    	);
	    	
	        String timeString = DateUtils.formatDateTime(
	        		c, 
			    	localUtcTimeStamp, 
			    	DateUtils.FORMAT_SHOW_TIME
	        );

	        return dayString + ", " + timeString;
	    }
	    else
	    {
	    	Calendar nowCal = Calendar.getInstance();
	    	nowCal.setTimeInMillis(now);
	    	
	        int flags =	FORMAT_NUMERIC_DATE;
	        
	        // A stamp from the current year shows weekday and date without the year. Other years
	        // get only the abbreviation flags.
	        if(timeCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR))
	        {
	        	flags |= DateUtils.FORMAT_SHOW_DATE | 
	        			DateUtils.FORMAT_SHOW_WEEKDAY | 
	        			DateUtils.FORMAT_NO_YEAR;
	        }
	        
	        return DateUtils.formatDateTime(c, localUtcTimeStamp, flags);
	    }
	}
    // ------------ [END] TIME AND DATE BUILD METHODS ---------
    
}
