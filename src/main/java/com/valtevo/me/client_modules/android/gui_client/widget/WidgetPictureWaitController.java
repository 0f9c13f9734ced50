/*
 * Returns a widget picture at once if the picture controller has finished loading it. Otherwise it
 * registers a listener that, once the picture changes, refreshes that widget on the main thread
 * through the active WidgetControlService and then unregisters itself. Callers get null for a null
 * url, for an absent picture, or for one still loading.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;

public class WidgetPictureWaitController 
{
	/**
	 * Created lazily on the first picture change and bound to the main looper, so refreshWidget
	 * runs on the UI thread whichever thread reports the change.
	 */
	public static Handler mainThreadHandler = null;
	
	public static Bitmap getPicture(String url, int widgetID) 
	{
		//try to load the picture
		Bitmap ret = null;
		if (url == null) {
			return ret;
		}

		IPluginController ppc = PushPluginController.instance();
		
		IPictureController picControl = ppc.getPictureController();
		
		ILoadedPicture pic = picControl.getPicture(url);
		
		if (pic == null) 
		{
			Log.d("Valtevo Widget Service", 
				"[WidgetPictuerWaitController] Core not running. Aborted");
		}
		else if (pic.hasFinishedLoading()) 
		{
			ret = (Bitmap) pic.picture();
		}
		else 
		{
			pic.addPictureChangedListener(
				new WidgetPicChangeListener(pic, widgetID)
			);
		}
		return ret;
	}

	private static class WidgetPicChangeListener implements IPictureChangedListener 
	{
		private final int widgetID;
		
		public WidgetPicChangeListener(ILoadedPicture pic, int widgetID) 
		{
			this.widgetID = widgetID;
			// Covers a picture that finished between the check in getPicture and this
			// construction: the widget is refreshed right away.
			if (pic.hasFinishedLoading()) {
				pic.removePictureChangedListener(this);
				refreshWidget(widgetID);
			}
		}

		@Override
		public void pictureChanged(final ILoadedPicture picture) 
		{
			if (mainThreadHandler == null) 
			{
				mainThreadHandler = new Handler(Looper.getMainLooper());
			}
			mainThreadHandler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					refreshWidget(widgetID);
					picture.removePictureChangedListener(WidgetPicChangeListener.this);
				}
			});
		}
	}

	protected static void refreshWidget(int widgetID) 
	{
		WidgetControlService activeInstance = WidgetControlService.getActiveInstance();
		if (activeInstance != null) 
		{
			activeInstance.updateWidget(widgetID);
		}
	}
}
