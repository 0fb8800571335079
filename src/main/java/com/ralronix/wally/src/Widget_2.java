/*
 * Fills each placed widget's three texts from the background worker's latest collected sample,
 * adding units, and pushes the views to the widget manager. It keeps no state of its own, so every
 * update reads the shared sample afresh.
 */
package com.ralronix.wally.src;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Widget showing the current, the temperature and the power.
 */
public class Widget_2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_2);

			String current = "...", temperature = "...", power = "...";
			// An exception here keeps the "..." placeholders in the widget texts.
			try {
				current = Integer.toString(BackGroundServiceWorker.collectingData.current) + " mA";
				temperature = Double.toString(BackGroundServiceWorker.collectingData.temp / 100d) + " C";
				// Power is divided by 1000 and cut to an int before formatting, so 999 becomes 0
				// and shows as "0.0 mW", while 2500 shows as "2.0 mW".
				power = Double.toString((int) (BackGroundServiceWorker.collectingData.powerUpToNow / 1000d)) + " mW";
			} catch (Exception e) {
				e.printStackTrace();
			}
			widgetView.setTextViewText(R.id.widget2_current_text, current);
			widgetView.setTextViewText(R.id.widget2_temperature_text, temperature);
			widgetView.setTextViewText(R.id.widget2_power_text, power);

			appWidgetManager.updateAppWidget(widgetId, widgetView);
		}
	}
}
