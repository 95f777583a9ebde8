/*
 * Ties the widget configuration screen to WidgetReceiver's update manager.
 */
package com.torberel.news360app.controller.appwidget;

public class WidgetConfigActivity extends WidgetConfigActivityBase {

    @Override
    protected Class<? extends WidgetReceiverBase> getWidgetsReceiverClass() {
        return WidgetReceiver.class;
    }
}
