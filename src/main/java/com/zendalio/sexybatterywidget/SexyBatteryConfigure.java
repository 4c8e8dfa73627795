/*
 * Configuration screen for a single widget instance. It reads the widget id from the launching
 * intent, loads saved settings from the "prefs" shared preferences, and binds checkboxes and a
 * spinner to them. Each control's listener saves its value at once and redraws with a fresh
 * battery reading, so changes show before Done is pressed. Done only hands the id back with
 * RESULT_OK. Invert, invert-while-charging and clothing are stored per widget, keyed by name plus
 * widget id. Status-bar and LED settings are global.
 */
package com.zendalio.sexybatterywidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.umeng.analytics.MobclickAgent;

public class SexyBatteryConfigure extends Activity {
	
	/**
	 * Stays INVALID until onCreate reads the intent. Every per-widget preference key is built from
	 * it.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Lets the anonymous listeners below reach the activity as a context.
	 */
	Context ct = null;
	CheckBox checkBox_statusBar = null;
	CheckBox checkBox_led = null;
	CheckBox checkBox_invert = null;
	CheckBox checkBox_invertCharging = null;
	Spinner spinner_clothing = null;
	
	/**
	 * Array order fixes the spinner positions that are saved as the clothing value.
	 */
	String[] clothingTypes = null;
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// Finishing on every pause means switching away ends configuration. Only the Done button
		// sets a result before finishing.
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ct = this;

		setContentView(R.layout.battery_configure_layout);

		// Three entries, positions 0 to 2. Position 0 is shown when no clothing value was ever
		// saved.
		clothingTypes = new String[3];
		clothingTypes[0] = "Stripper";
		clothingTypes[1] = "Business";
		clothingTypes[2] = "Cheerleader";
		spinner_clothing = (Spinner)findViewById(R.id.spinner_clothing);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clothingTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_clothing.setAdapter(adapter);
		
		checkBox_statusBar = (CheckBox)findViewById(R.id.checkbox_statusbar);
		checkBox_led = (CheckBox)findViewById(R.id.checkbox_led);
		checkBox_invert = (CheckBox)findViewById(R.id.checkbox_invert);
		checkBox_invertCharging = (CheckBox)findViewById(R.id.checkbox_invertCharging);
		
		SharedPreferences prefs = getSharedPreferences("prefs",Context.MODE_PRIVATE);		
		// Both global flags default to true when never saved.
		boolean useLights = prefs.getBoolean("useLights", true);
		boolean useStatusBar = prefs.getBoolean("useStatusBar", true);
		
		checkBox_statusBar.setChecked(useStatusBar);
		checkBox_led.setChecked(useLights);
		
        Intent intent = getIntent();
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id the activity ends; the setup below still runs before it closes.
        if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        	finish();
        }
        
		// For widget id 42 this reads key "invert42", defaulting to false. The charging variant
		// below defaults to true instead.
		boolean isInverted = prefs.getBoolean("invert" + mAppWidgetId, false);
        checkBox_invert.setChecked(isInverted);
        checkBox_invert.setOnClickListener(invertClickListener);
        
		boolean isInvertedCharging = prefs.getBoolean("invertCharging" + mAppWidgetId, true);
		checkBox_invertCharging.setChecked(isInvertedCharging);
		checkBox_invertCharging.setOnClickListener(invertChargingClickListener);
		
		// The stored int is a spinner position, restored directly with setSelection.
		int clothing = prefs.getInt("clothing" + mAppWidgetId, 0); // default stripper
		spinner_clothing.setSelection(clothing);
		
		findViewById(R.id.button_done).setOnClickListener(doneOnClickListener);
		checkBox_statusBar.setOnClickListener(checkClickListener);
		checkBox_led.setOnClickListener(checkClickListener);
		spinner_clothing.setOnItemSelectedListener(spinnerClothingChangeListener);
	}
	
	OnItemSelectedListener spinnerClothingChangeListener = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			Context c = ct.getApplicationContext();
			
			SharedPreferences prefs = ct.getSharedPreferences("prefs",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = prefs.edit();
	    	// ArrayAdapter reports each item's id as its position, so the saved value is 0, 1 or
	    	// 2.
	    	edit.putInt("clothing" + mAppWidgetId, (int)id);
	    	edit.commit();
	    	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// A null receiver registers nothing. The call only returns the current sticky battery
			// intent, so no unregister is needed.
			Intent intent = c.registerReceiver(null, intentFilter);
			int batterylevel = intent.getIntExtra("level", 0);
			String chargingStatus = "";
			// Only the charging status yields "Charging". Every other status leaves the string
			// empty, as in the service.
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
				chargingStatus = "Charging";
			}
	    	// Redraws only this widget id, not every placed widget.
	    	SexyBatteryWidget.updateAppWidget(ct, batterylevel, chargingStatus, mAppWidgetId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};	
	
	OnClickListener invertClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Context c = ct.getApplicationContext();
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			Intent intent = c.registerReceiver(null, intentFilter);
			int batterylevel = intent.getIntExtra("level", 0);
			String chargingStatus = "";
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
				chargingStatus = "Charging";
			}
			SharedPreferences prefs = ct.getSharedPreferences("prefs",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = prefs.edit();
    	
	    	// The checkbox state read here has already been toggled by the click.
	    	edit.putBoolean("invert" + mAppWidgetId, checkBox_invert.isChecked());
	    	edit.commit();
	    	
	    	// The redraw comes after commit, so it sees the new invert value.
	    	SexyBatteryWidget.updateAppWidget(ct, batterylevel, chargingStatus, mAppWidgetId);
		}
	};

	OnClickListener invertChargingClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Context c = ct.getApplicationContext();
	    	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			Intent intent = c.registerReceiver(null, intentFilter);
			int batterylevel = intent.getIntExtra("level", 0);
			String chargingStatus = "";
			int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
				chargingStatus = "Charging";
			}
			SharedPreferences prefs = ct.getSharedPreferences("prefs",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = prefs.edit();
    	
	    	// Saved under "invertCharging" plus the widget id, separate from the plain invert
	    	// flag.
	    	edit.putBoolean("invertCharging" + mAppWidgetId, checkBox_invertCharging.isChecked());
	    	edit.commit();
	    	
	    	SexyBatteryWidget.updateAppWidget(ct, batterylevel, chargingStatus, mAppWidgetId);
		}
	};
    
	/**
	 * Handles both the status-bar and LED checkboxes. It saves their values under keys without a
	 * widget id, so every widget shares them.
	 */
	OnClickListener checkClickListener = new OnClickListener() {
        public void onClick(View v) {
		        	
        	Context c = ct.getApplicationContext();
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			Intent intent = c.registerReceiver(null, intentFilter);
			// No charging status is read here, because the notification update takes only the
			// level and the two flags.
			int batterylevel = intent.getIntExtra("level", 0);		
			
        	SharedPreferences prefs = ct.getSharedPreferences("prefs",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = prefs.edit();
	    	boolean useStatusBar = checkBox_statusBar.isChecked();
			boolean useLights = checkBox_led.isChecked();
	    	edit.putBoolean("useStatusBar",useStatusBar);
	    	edit.putBoolean("useLights", useLights);
	    	edit.commit();
	    	// Both flags are passed directly, so the call does not depend on rereading
	    	// preferences.
	    	SexyBatteryWidget.updateAppWidgetNotification(ct, batterylevel, useLights, useStatusBar);
        }
    };
    
    OnClickListener doneOnClickListener = new OnClickListener() {
        public void onClick(View v) {
        	Intent resultValue = new Intent();
        	// The host needs the id back with RESULT_OK to keep the widget it is adding.
        	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        	setResult(RESULT_OK, resultValue);
        	finish();
        }
    };

}
