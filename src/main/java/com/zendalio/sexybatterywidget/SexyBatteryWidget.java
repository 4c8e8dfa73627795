/*
 * Draws a battery home-screen widget and keeps a low-battery notification in step with it.
 * onUpdate reads the sticky battery broadcast once and passes the level and a charging label to
 * updateAppWidget for each widget id. updateAppWidget first refreshes the notification through
 * updateAppWidgetNotification. It then builds a bitmap from drawable layers and pushes it, with a
 * tap target that opens SexyBatteryConfigure. Per-widget settings live in the private "prefs" file
 * under keys ending in the widget id, while the light and status-bar switches are shared by all
 * widgets. onDeleted clears a widget's keys, and handleDelete stops BatteryMonitorReceiver and
 * cancels its notification once no small or large widget is left.
 */
package com.zendalio.sexybatterywidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.widget.RemoteViews;

/**
 * Acts as the provider for the small widget and, through SexyBatteryWidgetLarge, for the large
 * one, so the static helpers here serve both.
 */
public class SexyBatteryWidget  extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        Context appContext = context.getApplicationContext();        

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registering with a null receiver only returns the last sticky ACTION_BATTERY_CHANGED
        // intent, so the current state is read without leaving a listener registered.
        Intent batteryIntent =
                appContext.registerReceiver(null, intentFilter);
        
        //Start my custom service here to monitor for battery changes
        context.startService(
                new Intent(context,BatteryMonitorReceiver.class));
        
        // The level extra is used directly as a percentage everywhere below, and 0 is used when it
        // is absent.
        int batterylevel = batteryIntent.getIntExtra("level", 0);
        
        //Check if phone is charging
        int chargeStatus =
                batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        String chargeText = "";
        // Only the charging status yields a label; full, discharging and unknown all leave the
        // empty string, which updateAppWidget treats as not charging.
        if (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            chargeText = "Charging";
        }

        final int N = appWidgetIds.length;
        // One battery reading is shared by every widget id in this batch, so each redraw also
        // re-evaluates the same notification.
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            updateAppWidget(context, batterylevel, chargeText, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        
        //Remove the preferences related to these widgets (either
        //invert or clothing + appwidgetid)
        
        SharedPreferences prefs = context.getSharedPreferences(
                "prefs", Context.MODE_PRIVATE);
        
        //Delete preferences    
        SharedPreferences.Editor edit = prefs.edit();
        
        // Only the invert and clothing keys of each deleted id are removed; the shared useLights
        // and useStatusBar settings stay.
        for (int appWidgetId : appWidgetIds)
        {
            edit.remove("invert"+appWidgetId);
            edit.remove("clothing"+appWidgetId);
        }
        
        // commit writes synchronously, so the keys are gone before handleDelete runs.
        edit.commit();
        
        SexyBatteryWidget.handleDelete(context);
    }

    /**
     * Static so it can run without a provider instance; it counts the live instances of both
     * providers and acts only when the total is zero.
     */
    public static void handleDelete(Context context) {
        //If the deleted widget was the last one, close the service.
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        ComponentName smallWidgetComponenet = new ComponentName(context,
                SexyBatteryWidget.class);
        int[] smallWidgetIDs = appWidgetManager
                .getAppWidgetIds(smallWidgetComponenet);

        // The large provider is queried only when no small widget remains, since one surviving
        // widget of either kind still needs the service.
        if (smallWidgetIDs.length == 0) {
            ComponentName largeWidgetComponenet = new ComponentName(context,
                    SexyBatteryWidgetLarge.class);
            int[] largeWidgetIDs = appWidgetManager
                    .getAppWidgetIds(largeWidgetComponenet);

            if (largeWidgetIDs.length == 0) {
                // Remove the notification and stop the service
                NotificationManager mNotificationManager = (NotificationManager) (context
                        .getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE));
                int batteryNotificationID = BatteryMonitorReceiver.NOTIFY_ID;
                // The notification is cancelled before the service stops, so no battery alert
                // outlives the last widget.
                mNotificationManager.cancel(batteryNotificationID);

                context.stopService(new Intent(context,
                        BatteryMonitorReceiver.class));
            }
        }
    }
    
    /**
     * Shows, replaces or cancels the single notification under BatteryMonitorReceiver.NOTIFY_ID
     * according to the level and the two switches; because the id is fixed, each call overwrites
     * the previous state.
     */
    public static void updateAppWidgetNotification(Context context,
            int batterylevel,boolean notifyLights,boolean notifyStatusBar)
    {
        //Build our notification:
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        int batteryNotificationID = BatteryMonitorReceiver.NOTIFY_ID;
        
        // With both switches off, an alert that is already showing is still cancelled, so turning
        // the switches off takes effect on the next update.
        if (!notifyLights && !notifyStatusBar)
        {
            //No notification desired, cancel the current one anyway
            mNotificationManager.cancel(batteryNotificationID);
            
            return;
        }
      
        //Based on battery level, toggle notifications
        //29-16 = low battery
        //15-0 = critically low battery
        boolean showLow = false;
        boolean showCritical = false;
        // Levels from 16 to 29 count as low, and 15 or below count as critical; 30 and above clear
        // the alert. For example, 16 gives low and 15 gives critical.
        if (batterylevel <= 29 && batterylevel > 15)
            showLow = true;
        else if (batterylevel <= 15)
            showCritical = true;
        
        if (!showLow && !showCritical)
        {
            //No need for a notification
            mNotificationManager.cancel(batteryNotificationID);
            return;
        }
        
        //Yes we've got notifications needed.
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        // The two flags are exclusive, so only one LED colour is assigned; the LED blinks 200 ms
        // on and 15000 ms off.
        if (notifyLights)
        {
            if (showLow) notification.ledARGB = 0xFFFFFF00;
            if (showCritical) notification.ledARGB = 0xFFFF0000;
            notification.ledOnMS = 200;
            notification.ledOffMS = 15000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        // Only the status-bar path sets an icon and content; with lights alone, the notification
        // carries just the LED settings.
        if (notifyStatusBar)
        {
            //Mark it as an ongoing event
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            
            //Don't make it clearable
            notification.flags |= Notification.FLAG_NO_CLEAR;
            
            //Repeat the alert until it is acknowledged
            notification.flags |= Notification.FLAG_INSISTENT;
            
            //Set the proper status icon for the battery
            if (batterylevel == 29)
                notification.icon = R.drawable.icon_29;
            else if (batterylevel == 28)
                notification.icon = R.drawable.icon_28;
            else if (batterylevel == 27)
                notification.icon = R.drawable.icon_27;
            else if (batterylevel == 26)
                notification.icon = R.drawable.icon_26;
            else if (batterylevel == 25)
                notification.icon = R.drawable.icon_25;
            else if (batterylevel == 24)
                notification.icon = R.drawable.icon_24;
            else if (batterylevel == 23)
                notification.icon = R.drawable.icon_23;
            else if (batterylevel == 22)
                notification.icon = R.drawable.icon_22;
            else if (batterylevel == 21)
                notification.icon = R.drawable.icon_21;
            else if (batterylevel == 20)
                notification.icon = R.drawable.icon_20;
            else if (batterylevel == 19)
                notification.icon = R.drawable.icon_19;
            else if (batterylevel == 18)
                notification.icon = R.drawable.icon_18;
            else if (batterylevel == 17)
                notification.icon = R.drawable.icon_17;
            else if (batterylevel == 16)
                notification.icon = R.drawable.icon_16;
            else if (batterylevel == 15)
                notification.icon = R.drawable.icon_15;
            else if (batterylevel == 14)
                notification.icon = R.drawable.icon_14;
            else if (batterylevel == 13)
                notification.icon = R.drawable.icon_13;
            else if (batterylevel == 12)
                notification.icon = R.drawable.icon_12;
            else if (batterylevel == 11)
                notification.icon = R.drawable.icon_11;
            else if (batterylevel == 10)
                notification.icon = R.drawable.icon_10;
            else if (batterylevel == 9)
                notification.icon = R.drawable.icon_9;
            else if (batterylevel == 8)
                notification.icon = R.drawable.icon_8;
            else if (batterylevel == 7)
                notification.icon = R.drawable.icon_7;
            else if (batterylevel == 6)
                notification.icon = R.drawable.icon_6;
            else if (batterylevel == 5)
                notification.icon = R.drawable.icon_5;
            else if (batterylevel == 4)
                notification.icon = R.drawable.icon_4;
            else if (batterylevel == 3)
                notification.icon = R.drawable.icon_3;
            else if (batterylevel == 2)
                notification.icon = R.drawable.icon_2;
            else if (batterylevel == 1)
                notification.icon = R.drawable.icon_1;
            else if (batterylevel == 0)
                notification.icon = R.drawable.icon_0;
            
            Context appContext = context.getApplicationContext();
            CharSequence contentTitle = "Battery Low";
            // The title follows the same split as above: critical at 15 or below, low otherwise.
            if (showCritical) contentTitle = "Battery Very Low";
            CharSequence contentText = "Level: " + batterylevel + "%";
            Intent notificationIntent = new Intent(context,
                    BatteryMonitorReceiver.class);
            
            // Tapping the notification starts the monitor service.
            PendingIntent contentIntent = PendingIntent.getService(
                    context, 0, notificationIntent, 0);
            
            notification.setLatestEventInfo(appContext, contentTitle,
                    contentText, contentIntent);
        }
        
        // Posting under the same id replaces any earlier battery notification rather than adding
        // another one.
        mNotificationManager.notify(batteryNotificationID, notification);
    }

    /**
     * Recomputes the notification, then builds the whole widget image from scratch for one id and
     * pushes it; nothing from an earlier draw is reused, so the view matches the given level and
     * that widget's saved settings.
     */
    public static void updateAppWidget(Context context, int batterylevel,
            String chargingStatus, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        
        // Both switches default to true, so a widget that was never configured shows both lights
        // and a status-bar alert.
        boolean notifyLights = prefs.getBoolean("useLights", true);
        boolean notifyStatusBar = prefs.getBoolean("useStatusBar", true);
        updateAppWidgetNotification(context,batterylevel,notifyLights,
                notifyStatusBar);
        
        // Create some text to place in our TextView
        String updateText = String.valueOf(batterylevel) + "%";
        // Reference comparison with the empty literal. It matches the "" literal set in onUpdate,
        // while the isCharging check below tests by content.
        if (chargingStatus != "")
            updateText = chargingStatus + " " + updateText;

        // Construct a RemoteViews item based on the app widget
        // layout and the String we created earlier.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.battery_widget_layout);
        // For a level of 57 while charging, the text reads "Charging 57%"; otherwise it reads
        // "57%".
        updateViews.setTextViewText(R.id.level, updateText);

        // Create an intent to start our configuration activity
        Intent intent = new Intent(context.getApplicationContext(),
                SexyBatteryConfigure.class);
        // A per-widget action makes each Intent differ under Intent.filterEquals, so with request
        // code 0 the widgets still get separate PendingIntents; without it they would share one,
        // and FLAG_UPDATE_CURRENT would overwrite the id extra with the last widget drawn.
        intent.setAction("ConfigureWidget" + appWidgetId);
        intent = intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Use the pending intent as the onClickPendingIntent
        // resource in our updateViews RemoteViews item.
        updateViews.setOnClickPendingIntent(R.id.main, pendingIntent);
       
        //base device
        Bitmap tempBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.pole_base);
        int baseWidth = tempBitmap.getWidth();
        int baseHeight = tempBitmap.getHeight();
        // Drawing happens on a mutable ARGB_8888 bitmap sized to the base image; every later layer
        // is drawn from the canvas's top-left corner, so layers line up only if they match the
        // base's size.
        Bitmap displayBitmap = Bitmap.
                createBitmap(tempBitmap.getWidth(),tempBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvasDisplay = new Canvas(displayBitmap);
        canvasDisplay.drawBitmap(tempBitmap, 0, 0, new Paint());
        
        //fill level
        tempBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pole_level);
        
        // Only the bottom slice of the level image is copied, onto the same rows. With a base 200
        // pixels tall and a level of 45, newHeight is 90 and rows 110 up to 200 are drawn, so the
        // fill rises from the bottom.
        int newHeight = (int)(baseHeight * (batterylevel/100.00));
        canvasDisplay.drawBitmap(tempBitmap,
                new Rect(0,baseHeight-newHeight,baseWidth,baseHeight),
                new Rect(0,baseHeight-newHeight,baseWidth,baseHeight),
                new Paint());
        
        // This check compares by content, unlike the label check above, so any non-empty label
        // counts as charging.
        boolean isCharging = false;
        if (chargingStatus.equals(""))
            isCharging = false;
        else
            isCharging = true;
        // Selection 0 is the default for a widget that was never configured; each branch below
        // sets the layer list and draws its base figure before any layer.
        int clothingSelection = prefs.getInt("clothing" + appWidgetId   , 0);
        
        int clothing[] = null;
        
        //Overlay the fully shown layers, then overlay the next layer
        //using alpha blending to make it appear
        if (clothingSelection == 0)
        {
            //Handle getting the clothing combinations here
            int newClothing[] = {R.drawable.barbie3_skirt,
                    R.drawable.barbie3_dress};
            clothing = newClothing;
            
            //Overlay base image
            tempBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.barbie3_base);
            canvasDisplay.drawBitmap(tempBitmap, 0, 0, new Paint());
        }
        else if (clothingSelection == 1)
        {
            // Each array lists its layers in the order they are revealed, and the layer count sets
            // the band each one covers: five layers split 80 points into 16 each, two layers into
            // 40 each.
            int newClothing[] = {R.drawable.barbie4_2,R.drawable.barbie4_3,
                    R.drawable.barbie4_4,R.drawable.barbie4_5,
                    R.drawable.barbie4_6};
            clothing = newClothing;
            tempBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.barbie4_base);
            canvasDisplay.drawBitmap(tempBitmap, 0, 0, new Paint());
        }
        else if (clothingSelection == 2)
        {
            int newClothing[] = {R.drawable.barbie2_5,R.drawable.barbie2_4,
                    R.drawable.barbie2_3,R.drawable.barbie2_2,
                    R.drawable.barbie2_1};
            clothing = newClothing;
            tempBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.barbie2_base);
            canvasDisplay.drawBitmap(tempBitmap, 0, 0, new Paint());
        }
        
        // Determine the right part of the battery to use when inverting
        // Lowest battery level is 20%, maximum is 100%
        int totalBatteryRange = 100 - 20;
        // Levels at or below 20 map to 0 and 100 maps to 80, so the layers span the 20 to 100
        // range; for example, a level of 60 gives 40.
        int batteryLevelToUse = batterylevel - 20;
        if (batteryLevelToUse < 0)
            batteryLevelToUse = 0;
        // The per-widget invert setting defaults to false, while invertCharging defaults to true,
        // so a charging widget flips whatever invert value is saved.
        boolean invertMeter = prefs.getBoolean("invert" + appWidgetId, false);
        
        //Should we really invert?
        if (isCharging) {
            boolean invertWhenCharging =
                    prefs.getBoolean(
                            "invertCharging" + appWidgetId, true);
            
            if (invertWhenCharging) {
                invertMeter = !invertMeter;
            }
        }
       
        // We want the inverse
        if (invertMeter) {
            // Mirrors the position within 0 to 80: 40 stays 40, 0 becomes 80 so a nearly empty
            // battery shows every layer, and 80 becomes 0.
            batteryLevelToUse = totalBatteryRange - batteryLevelToUse;
        }
        
        //Loop through and light up the full clothes
        int numArticles = clothing.length;
        int percentPerArticle = (totalBatteryRange / numArticles);
        // Integer division counts the whole bands. With five layers and a value of 40, 40/16 gives
        // 2 full layers, and the remainder of 8 goes toward the third.
        int numArticlesFullyDisplay = batteryLevelToUse / percentPerArticle;
        
        for (int j=0;j<numArticlesFullyDisplay;j++)
        {
            tempBitmap = BitmapFactory.decodeResource(
                    context.getResources(), clothing[j]);
            canvasDisplay.drawBitmap(tempBitmap, 0, 0, new Paint());
        }
        
        // Skipped when every layer is already fully drawn; for example, five layers at a value of
        // 80 give 5 full layers.
        if (numArticlesFullyDisplay < clothing.length)
        {
            //Fade in next article of clothing
            tempBitmap = BitmapFactory.decodeResource(
                    context.getResources(),clothing[numArticlesFullyDisplay]);
            
            //Determine alpha factor
            float alphaPercentDown = batteryLevelToUse % percentPerArticle;
            alphaPercentDown = alphaPercentDown / percentPerArticle;
            
            // Fractions under 0.16 are drawn fully transparent; for example, a remainder of 2 out
            // of 16 (0.125) gives an alpha of 0.
            if (alphaPercentDown < .16)
                alphaPercentDown = 0;
            
            int intAlpha = (int)(255.0 * alphaPercentDown);
            
            Paint pTransparent = new Paint();
            pTransparent.setAlpha(intAlpha);
    
            canvasDisplay.drawBitmap(tempBitmap, 0, 0,
                    pTransparent);
        }
        
        // The finished composite goes into the image view, and the updateAppWidget call below
        // replaces the widget's whole view with it.
        updateViews.setImageViewBitmap(R.id.main_image,displayBitmap);

        // Tell the AppWidgetManager to perform an update on the current app
        // widget
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }
}
