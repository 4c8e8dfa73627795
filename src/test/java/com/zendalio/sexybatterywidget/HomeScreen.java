package com.zendalio.sexybatterywidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start: plays the home screen's part, which Robolectric (standing in for the phone) lacks. It adds
 * one small and one large widget, sends the battery state as the phone does, asks both providers
 * declared in the manifest to update, then prints what the widgets and the notification show and
 * saves each widget's picture to target/widget-ID.png.
 * Run: mvn -q test -Dtest=HomeScreen -Dlevel=42 -Dcharging=true
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    static final int SMALL_ID = 1;
    static final int LARGE_ID = 2;

    @Test
    public void start() throws Exception {
        // With no system properties this sends level 50 and not charging, since Boolean.getBoolean
        // is false when the property is absent.
        sendBattery(Integer.getInteger("level", 50), Boolean.getBoolean("charging"));
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        addWidget(SexyBatteryWidgetLarge.class, LARGE_ID);
        for (int id : new int[] {SMALL_ID, LARGE_ID}) {
            System.out.println("widget " + id + ": " + text(id));
            // The path is relative to the working directory, and the target folder must already
            // exist, as it does under Maven.
            try (FileOutputStream out = new FileOutputStream("target/widget-" + id + ".png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                picture(id).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Notification notification = notification();
        System.out.println(notification == null ? "no notification" : "notification: "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's sticky battery broadcast. */
    static void sendBattery(int level, boolean charging) {
        // Sticky, so a receiver registered later still gets this last state; each call replaces
        // the one before.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Broadcasts run on the main looper; idling it delivers them before returning, so callers
        // can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the provider in the manifest, binds the id to it and sends it APPWIDGET_UPDATE, as a
     * home screen does.
     */
    static void addWidget(Class<? extends SexyBatteryWidget> provider, int id)
            throws PackageManager.NameNotFoundException {
        ComponentName component = new ComponentName(context(), provider);
        // getReceiverInfo throws if the class is not in the manifest, and getInt gives 0 when the
        // widget meta-data is missing.
        if (context().getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) == 0) {
            throw new IllegalStateException(component + " declares no widget provider");
        }
        // Widget lookups by id, including getViewFor, depend on this binding.
        shadowOf(AppWidgetManager.getInstance(context())).bindAppWidgetId(id, component);
        // The explicit component sends the update to this provider only, not to the other widget
        // size.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view the home screen shows for the widget. */
    static View widget(int id) {
        // This is the view built from the last RemoteViews the provider sent for this id.
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id);
    }

    static String text(int id) {
        TextView level = widget(id).findViewById(R.id.level);
        return level.getText().toString();
    }

    static Bitmap picture(int id) {
        ImageView image = widget(id).findViewById(R.id.main_image);
        // The cast holds only if the provider set the image as a bitmap.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static Notification notification() {
        NotificationManager manager = (NotificationManager) context()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with this id is showing.
        return shadowOf(manager).getNotification(BatteryMonitorReceiver.NOTIFY_ID);
    }
}
