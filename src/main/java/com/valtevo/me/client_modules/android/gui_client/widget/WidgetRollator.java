/*
 * Drives a ten-second cycle while the screen is on, using a one-shot elapsed-realtime alarm that
 * each firing re-arms. Each tick advances the event index of widgets left untouched for over 30
 * seconds, saves their configs, and drops stored configs of widgets no longer placed. It then
 * refreshes the widgets on a background thread, or starts WidgetControlService when no instance is
 * active. Screen on and off events start and stop the cycle; init creates the single instance and
 * quit detaches it.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.valtevo.me.client_modules.android.service.ScreenOnOffListener;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;

import java.util.Enumeration;
import java.util.Hashtable;

public class WidgetRollator extends BroadcastReceiver implements ScreenOnOffListener
{
	/**
	 * Replaced in the constructor by the package name plus ".WID_ROLL", so the alarm action and
	 * the receiver filter are specific to the installed package.
	 */
	private static String ROLLATE_BROADCAST_NAME = "com.valtevo.me.client_modules.android.WID_ROLL";
	
	private static WidgetRollator theInstance = null;
	
	private AlarmManager alarmManager;	
	
	/**
	 * Guarded by this. It is true while the cycle is armed, so restartIfNecessary does not stack a
	 * second alarm.
	 */
	private boolean rollating = false;
	
	private Intent broadCastIntent;
	
	private static PendingIntent pendingIntent;
	
	private WidgetRollator(Context context)
	{
		ROLLATE_BROADCAST_NAME = context.getPackageName() + ".WID_ROLL";
		this.broadCastIntent = new Intent(ROLLATE_BROADCAST_NAME);
		pendingIntent = PendingIntent.getBroadcast(context, 0, broadCastIntent, 0);
		context.registerReceiver(this, new IntentFilter(ROLLATE_BROADCAST_NAME));
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ScreenOnOffReceiver.instance().addScreenOnOffListener(this);
	}
	
	public static void init(Context context)
	{
		if (getInstance() == null)
		{
			theInstance = new WidgetRollator(context);
		}
	}
	
	public static WidgetRollator getInstance()
	{
		return theInstance;
	}
	
	/**
	 * Arms the first tick ten seconds out; calls while already rolling do nothing.
	 * ELAPSED_REALTIME does not wake the device, so ticks land only while it is awake.
	 */
	public void restartIfNecessary(Context context)
	{
		synchronized (this)
		{
			if (!rollating)
			{
				alarmManager.set(AlarmManager.ELAPSED_REALTIME, 
					SystemClock.elapsedRealtime() + 10000L, 
					pendingIntent);
				this.rollating = true;
			}
		}
	}
	
	private void stopRollating()
	{
		synchronized (this)
		{
			alarmManager.cancel(pendingIntent);
			this.rollating = false;
		}
	}
	
	public void quit(Context context)
	{
		ScreenOnOffReceiver.instance().removeScreenOnOffListener(this);
		try
		{
			context.unregisterReceiver(this);
		}
		catch (IllegalArgumentException e)
		{
			
		}
		// The next service start makes a new rollator, with its receiver and screen listener.
		theInstance = null;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// An alarm that arrives after the screen went off ends the cycle instead of re-arming it.
		if (!ScreenOnOffReceiver.isScreenOn())
		{
			Log.e("Valtevo", "[WidgetRollator] alarm received althoug" +
				" screen off. Aborted. - " + intent.filterEquals(this.broadCastIntent));
			stopRollating();
		}
		else
		{
			// restart the rollator
			alarmManager.set(
				AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime() + 10000L, 
				pendingIntent
			);
			
			AppWidgetManager instance = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = 
				instance.getAppWidgetIds(new ComponentName(context, ValtevoAppWidgetProvider.class));
			
			// Collects every stored id, removes each one that is still placed, and deletes the
			// rest: stored {3,5,7} with placed {5,7} deletes config 3.
			Hashtable<Integer, WidgetConfig> prevConfigs = new Hashtable<Integer, WidgetConfig>();
			WidgetConfig[] allWidgetConfigs = WidgetPersistentData.getAllWidgetConfigs(context);
			
			for (int i =allWidgetConfigs.length-1 ; i>=0; i--)
			{
				prevConfigs.put(allWidgetConfigs[i].getWidgetID(), allWidgetConfigs[i]);
			}
			
			for (int i = appWidgetIds.length-1; i >= 0; i--)
			{
				int currentID = appWidgetIds[i];
				// we handle this widget, remove it from the old config list
				prevConfigs.remove(currentID);
				
				// A placed widget with no stored config gets null here. Saving null removes it, so
				// the widget stays without a config.
				WidgetConfig currentConfig = WidgetPersistentData.getWidgetConfig(context, currentID);
				increaseConfig(currentConfig);
				WidgetPersistentData.setWidgetConfig(context, currentID, currentConfig);
			}
			
			// removing the remaining outdated configs
			if (prevConfigs.size() > 0)
			{
				Enumeration<WidgetConfig> elements = prevConfigs.elements();
				while (elements.hasMoreElements())
				{
					WidgetPersistentData.setWidgetConfig(context, 
						elements.nextElement().getWidgetID(), null);
				}
			}
			
			// widgetUpdaterPending keeps a second updater thread from starting while one is
			// flagged; the flag is set before the thread starts.
			if (WidgetControlService.getActiveInstance() != null 
				&& !WidgetUpdater.widgetUpdaterPending)
			{
				WidgetUpdater.widgetUpdaterPending = true;
				new Thread(new WidgetUpdater(context, appWidgetIds)).start();
			}
			else
			{
				Intent startServiceIntent = new Intent(context,WidgetControlService.class);
				context.startService(startServiceIntent);
			}
			
		}
	}
	
	private void increaseConfig(WidgetConfig config)
	{
		if (config == null) return;
		
		// Example: a last interaction 45 s ago gives diff 45000 > 30000, so the index moves to the
		// next event; one 20 s ago leaves it unchanged.
		long diff = System.currentTimeMillis() - config.getLastInteractionTime();
		if (diff > 30000L)
		{
			config.setCurrentEventIndex(config.getCurrentEventIndex() + 1);
		}
	}
	
	private static class WidgetUpdater implements Runnable
	{
		private final int[] appWidgetIds;
		private final Context context;
		
		protected static boolean widgetUpdaterPending = false;
		
		public WidgetUpdater(Context context, int[] appWidgetIds)
		{
			this.context = context;
			this.appWidgetIds = appWidgetIds;
		}
		
		@Override
		public void run() 
		{
			// Refreshes only placed widgets with a positive service id. The pending flag is
			// cleared only on this path.
			WidgetControlService activeInstance = WidgetControlService.getActiveInstance();
			
			if (activeInstance != null)
			{
				for (int i = appWidgetIds.length-1; i >= 0; i--)
				{
					WidgetConfig widgetConfig = WidgetPersistentData.getWidgetConfig(context, appWidgetIds[i]);
					if (widgetConfig != null && widgetConfig.getServiceID() > 0)
					{
						activeInstance.updateWidget(appWidgetIds[i]);
					}
				}
				WidgetUpdater.widgetUpdaterPending = false;
			}
		}
	}

	@Override
	public void screenStateChanged(Context context, boolean nowOn) 
	{
		if (nowOn)
		{
			restartIfNecessary(context);
		}
		else
		{
			stopRollating();
		}
	}
}
