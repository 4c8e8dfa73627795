/*
 * Exercises the widget providers end to end through the HomeScreen helpers. Battery broadcasts and
 * update requests go in; the checks read back the widget text, pixels of its picture, the posted
 * notification, the saved prefs and the services started or stopped. The picture is checked by
 * sampling one pixel per clothing band through article, so the colour at each point shows whether
 * an article is drawn, faded or absent. Per-widget settings live in the "prefs" file under keys
 * ending in the widget id, and deleteWidget mirrors addWidget so that removal can be tested.
 */
package com.zendalio.sexybatterywidget;

import static com.zendalio.sexybatterywidget.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SexyBatteryWidgetTest {
    /**
     * Exact ARGB values expected in the picture: the bar's filled part and background, the bare
     * figure, and two articles of clothing set 0.
     */
    static final int GREEN = 0xFF00C000, GREY = 0xFF404040, SKIN = 0xFFE0B090;
    static final int SKIRT = 0xFFFF80C0, DRESS = 0xFF008080;

    SharedPreferences prefs() {
        return context().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** The colour in the middle of article band 0..4 on the figure. */
    static int article(Bitmap picture, int band) {
        // Bands sit 30 px apart from y = 20, so bands 0 to 4 are sampled at y = 20, 50, 80, 110
        // and 140, all at x = 57.
        return picture.getPixel(57, 20 + 30 * band);
    }

    @Test
    public void smallWidgetShowsLevelPictureAndOpensSettings() throws Exception {
        sendBattery(42, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);

        assertEquals("42%", text(SMALL_ID));
        Bitmap picture = picture(SMALL_ID);
        // The bar is 160 px tall and fills from the bottom. At 42% the fill is 67 px (67.2
        // truncated), so row 93 is the first filled row and row 92 is still background.
        int filledTop = 160 - (int) (160 * 0.42);
        assertEquals(GREEN, picture.getPixel(10, filledTop));
        assertEquals(GREY, picture.getPixel(10, filledTop - 1));
        // 42% is 22 of 80: no article yet, and the skirt (22/40 of the way) fades in.
        assertNotEquals(SKIRT, article(picture, 3));
        assertNotEquals(SKIN, article(picture, 3));
        assertEquals(SKIN, article(picture, 1));

        Application app = (Application) context();
        // The update also requests that the monitor service start.
        assertEquals(BatteryMonitorReceiver.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The tap opens the settings screen and carries the widget id.
        Intent settings = SexyBatteryConfigureTest.tap(SMALL_ID);
        assertEquals(SexyBatteryConfigure.class.getName(), settings.getComponent().getClassName());
        assertEquals(SMALL_ID, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void largeWidgetShowsChargingLevel() throws Exception {
        sendBattery(100, true);
        addWidget(SexyBatteryWidgetLarge.class, LARGE_ID);

        assertEquals("Charging 100%", text(LARGE_ID));
        // Charging flips invert: the full battery shows no article.
        Bitmap picture = picture(LARGE_ID);
        assertEquals(SKIN, article(picture, 1));
        assertEquals(SKIN, article(picture, 3));
    }

    @Test
    public void updateRefreshesLowBatteryNotification() throws Exception {
        sendBattery(16, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);

        Notification notification = notification();
        assertEquals("Battery Low", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Level: 16%", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_16, notification.icon);
        assertEquals(0xFFFFFF00, notification.ledARGB);
        int flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
        // Masking by the expected flags ignores any others the notification carries.
        assertEquals(flags, notification.flags & flags);
    }

    @Test
    public void notificationBands() {
        Context context = context();
        // The two flags decide lights and presence. With the last flag false the notification
        // keeps its LED colour but is not ongoing, and 15% already gets the red LED where 16% got
        // yellow.
        SexyBatteryWidget.updateAppWidgetNotification(context, 15, true, false);
        assertEquals(0xFFFF0000, notification().ledARGB);
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        SexyBatteryWidget.updateAppWidgetNotification(context, 29, true, true);
        assertEquals("Battery Low", notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        // 0% is Very Low; with the first flag false, no lights flag is set.
        SexyBatteryWidget.updateAppWidgetNotification(context, 0, false, true);
        assertEquals("Battery Very Low",
                notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(0, notification().flags & Notification.FLAG_SHOW_LIGHTS);
        // 30% is above the lowest band, so the notification is cancelled.
        SexyBatteryWidget.updateAppWidgetNotification(context, 30, true, true);
        assertNull(notification());

        SexyBatteryWidget.updateAppWidgetNotification(context, 10, true, true);
        // With both flags false the notification is removed, even at 10%.
        SexyBatteryWidget.updateAppWidgetNotification(context, 10, false, false);
        assertNull(notification());
    }

    @Test
    public void invertRules() throws Exception {
        sendBattery(100, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        // Called directly with an empty status; at 100% without inversion, band 1 shows the dress.
        SexyBatteryWidget.updateAppWidget(context(), 100, "", SMALL_ID);
        assertEquals(DRESS, article(picture(SMALL_ID), 1));

        prefs().edit().putBoolean("invert1", true).commit();
        SexyBatteryWidget.updateAppWidget(context(), 100, "", SMALL_ID);
        assertEquals(SKIN, article(picture(SMALL_ID), 1));

        // A Charging status flips the inversion back to dressed. That flip holds only while
        // invertCharging1 is true, its default.
        SexyBatteryWidget.updateAppWidget(context(), 100, "Charging", SMALL_ID);
        assertEquals(DRESS, article(picture(SMALL_ID), 1));

        prefs().edit().putBoolean("invertCharging1", false).commit();
        SexyBatteryWidget.updateAppWidget(context(), 100, "Charging", SMALL_ID);
        assertEquals(SKIN, article(picture(SMALL_ID), 1));
    }

    @Test
    public void clothingSetsAndFadedNextArticle() throws Exception {
        sendBattery(100, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        // Set 0 steps by 40: 66% is 6/40 = 0.15 into the dress, under the cut, so not drawn.
        SexyBatteryWidget.updateAppWidget(context(), 66, "", SMALL_ID);
        assertEquals(SKIRT, article(picture(SMALL_ID), 3));
        assertEquals(SKIN, article(picture(SMALL_ID), 1));
        // At 67% the level is 7/40 = 0.175 into the dress, past the cut, so band 1 shows a blend
        // of skin and dress.
        SexyBatteryWidget.updateAppWidget(context(), 67, "", SMALL_ID);
        int faded = article(picture(SMALL_ID), 1);
        assertNotEquals(SKIN, faded);
        assertNotEquals(DRESS, faded);

        // Each row holds a clothing set number followed by its colours for bands 0 to 4, all of
        // which are drawn at 100% without inversion.
        int[][] sets = {{1, 0xFFFF8000, 0xFF8000FF, 0xFFFFFFFF, 0xFF804000, 0xFF000080},
                {2, 0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF, 0xFF00FFFF}};
        for (int[] set : sets) {
            prefs().edit().putInt("clothing1", set[0]).commit();
            SexyBatteryWidget.updateAppWidget(context(), 100, "", SMALL_ID);
            for (int band = 0; band < 5; band++) {
                assertEquals(set[band + 1], article(picture(SMALL_ID), band));
            }
        }
    }

    @Test
    public void removingWidgetsDropsPrefsAndStopsMonitorWithTheLast() throws Exception {
        sendBattery(10, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        addWidget(SexyBatteryWidgetLarge.class, LARGE_ID);
        prefs().edit().putBoolean("invert1", true).putInt("clothing1", 2)
                .putBoolean("invert2", true).commit();
        Application app = (Application) context();

        // Removing widget 1 drops only the keys ending in 1. With widget 2 left, the notification
        // stays and the monitor is not stopped.
        deleteWidget(SexyBatteryWidget.class, SMALL_ID);
        assertFalse(prefs().contains("invert1"));
        assertFalse(prefs().contains("clothing1"));
        assertTrue(prefs().contains("invert2"));
        assertNotNull(notification());
        assertNull(shadowOf(app).getNextStoppedService());

        // Removing the last widget cancels the notification and stops the monitor service.
        deleteWidget(SexyBatteryWidgetLarge.class, LARGE_ID);
        assertNull(notification());
        assertEquals(BatteryMonitorReceiver.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The home screen deletes the id, then tells its provider. */
    static void deleteWidget(Class<? extends SexyBatteryWidget> provider, int id) {
        // Unbinding first means the id is already gone from the manager when the provider gets the
        // broadcast.
        shadowOf(AppWidgetManager.getInstance(context())).bindAppWidgetId(id, null);
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(context(), provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Idling runs the queued broadcast so that the checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
