/*
 * Checks that the battery monitor service, while it exists, redraws every bound widget on each
 * battery broadcast, and stops doing so once destroyed.
 */
package com.zendalio.sexybatterywidget;

import static com.zendalio.sexybatterywidget.HomeScreen.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorReceiverTest {

    @Test
    public void redrawsEveryWidgetWhileRunning() throws Exception {
        sendBattery(80, false);
        addWidget(SexyBatteryWidget.class, SMALL_ID);
        addWidget(SexyBatteryWidgetLarge.class, LARGE_ID);
        ServiceController<BatteryMonitorReceiver> monitor =
                Robolectric.buildService(BatteryMonitorReceiver.class).create();

        // 25% while charging differs from the 80% the widgets were first drawn with, so matching
        // text on both proves the service redrew each of them.
        sendBattery(25, true);
        assertEquals("Charging 25%", text(SMALL_ID));
        assertEquals("Charging 25%", text(LARGE_ID));

        // Once the service is destroyed, the 60% broadcast must reach no listener, so the old text
        // stays.
        monitor.destroy();
        sendBattery(60, false);
        assertEquals("Charging 25%", text(SMALL_ID));
    }
}
