/*
 * Reuses all of SexyBatteryWidget's behaviour unchanged for the large widget.
 */
package com.zendalio.sexybatterywidget;

public class SexyBatteryWidgetLarge extends SexyBatteryWidget {

}
