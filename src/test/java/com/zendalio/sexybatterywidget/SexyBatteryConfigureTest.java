/*
 * Drives the settings screen that a widget tap opens. It checks that the screen loads each setting
 * from the shared "prefs" file, saves each change at once, redraws the widget and the
 * notification, and closes with a result. The tap helper clicks the widget's main view so that
 * Robolectric records the activity intent, which then starts the screen as the launcher would.
 * Per-widget keys end in the widget id (invert1, clothing1), while useLights and useStatusBar have
 * no id suffix.
 */
package com.zendalio.sexybatterywidget;

import static com.zendalio.sexybatterywidget.HomeScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SexyBatteryConfigureTest {

    /** The intent that a tap on the widget holds. */
    static Intent tap(int id) {
        // The click fires the widget's click intent; the shadow application only records the
        // activity start, so the intent is read back rather than launched.
        widget(id).findViewById(R.id.main).performClick();
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    @Test
    public void savesEachSettingAndRedraws() throws Exception {
        SharedPreferences prefs = context().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Preset values override the defaults: useLights false unchecks the LED box, and clothing1
        // = 1 selects the second entry, Business. The other boxes show their defaults.
        prefs.edit().putBoolean("useLights", false).putInt("clothing1", 1).commit();
        sendBattery(12, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        SexyBatteryConfigure screen =
                Robolectric.buildActivity(SexyBatteryConfigure.class, tap(SMALL_ID)).setup().get();
        CheckBox led = screen.findViewById(R.id.checkbox_led);
        CheckBox statusBar = screen.findViewById(R.id.checkbox_statusbar);
        CheckBox invert = screen.findViewById(R.id.checkbox_invert);
        CheckBox invertCharging = screen.findViewById(R.id.checkbox_invertCharging);
        Spinner clothing = screen.findViewById(R.id.spinner_clothing);
        assertFalse(led.isChecked());
        assertTrue(statusBar.isChecked());
        assertFalse(invert.isChecked());
        assertTrue(invertCharging.isChecked());
        assertEquals("Business", clothing.getSelectedItem());

        clothing.setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // saved value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("clothing1", 0));
        invert.performClick();
        assertTrue(prefs.getBoolean("invert1", false));
        // Inverted at 12%: every article of set 2 shows, the first in band 4.
        assertEquals(0xFF00FFFF, SexyBatteryWidgetTest.article(picture(SMALL_ID), 4));
        invertCharging.performClick();
        assertFalse(prefs.getBoolean("invertCharging1", true));

        // At 12% the notification reads Very Low; turning off the status bar option must cancel it
        // at once.
        assertEquals("Battery Very Low", notification().extras.getCharSequence(
                android.app.Notification.EXTRA_TITLE));
        statusBar.performClick();
        assertFalse(prefs.getBoolean("useStatusBar", true));
        assertNull(notification());

        // Done finishes with RESULT_OK and the widget id, the result a widget configure screen
        // returns.
        screen.findViewById(R.id.button_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(SMALL_ID, shadowOf(screen).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void closesWithoutWidgetIdOrWhenLeft() throws Exception {
        sendBattery(50, false);
        // With no widget id in the intent, the screen finishes during create.
        assertTrue(Robolectric.buildActivity(SexyBatteryConfigure.class).create().get().isFinishing());

        addWidget(SexyBatteryWidget.class, SMALL_ID);
        ActivityController<SexyBatteryConfigure> screen =
                Robolectric.buildActivity(SexyBatteryConfigure.class, tap(SMALL_ID)).setup();
        assertFalse(screen.get().isFinishing());
        // Leaving the screen (pause) also finishes it.
        screen.pause();
        assertTrue(screen.get().isFinishing());
    }
}
