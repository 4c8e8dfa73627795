/*
 * Keeps home-screen widgets in step with the battery. While the service exists, it listens for
 * battery-changed broadcasts, reads the level and whether the device is charging, and pushes both
 * values to every placed instance of the two widget providers. The receiver is registered in
 * onCreate and removed in onDestroy, so updates flow only between those two calls.
 */
package com.zendalio.sexybatterywidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

public class BatteryMonitorReceiver extends Service {
	public static final int NOTIFY_ID = 1;

	/**
	 * Ids from both widget kinds go through SexyBatteryWidget.updateAppWidget, so the large widget
	 * is drawn by the same routine.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing level extra reads as 0.
                int batterylevel = intent.getIntExtra("level", 0);
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Stays empty for every status other than charging, including full and
                // discharging.
                String chargingStatus = "";
                if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
                	chargingStatus = "Charging";
                }
            	ComponentName myComponentName = new ComponentName(context, SexyBatteryWidget.class);
        		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        	    int appWidgetIds[] = mgr.getAppWidgetIds(myComponentName);

        	    for (int appWidgetId : appWidgetIds) {
        	    	SexyBatteryWidget.updateAppWidget(context, batterylevel, chargingStatus, appWidgetId);
        	    }	            	
        	    myComponentName = new ComponentName(context, SexyBatteryWidgetLarge.class);
        	    appWidgetIds = mgr.getAppWidgetIds(myComponentName);

        	    for (int appWidgetId : appWidgetIds) {
        	    	SexyBatteryWidget.updateAppWidget(context, batterylevel, chargingStatus, appWidgetId);
        	    }
            }
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so the receiver also gets the current state right
		// after registering.
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate.
		unregisterReceiver(myReceiver);
	}
}
