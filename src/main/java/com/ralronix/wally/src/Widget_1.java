package com.ralronix.wally.src;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class Widget_1 extends AppWidgetProvider {
    static final String TAG = Widget_1.class.getSimpleName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Get all ids
		for (int widgetId : appWidgetIds) {
			
			// Get the layout for the Widget
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_1);
			
			// Set the text of widget
			String current = "...";
			// An exception here keeps the "..." placeholder in the widget text.
			try {
				current = Integer.toString(BackGroundServiceWorker.collectingData.current) + " mA";
			} catch (Exception e) {
				e.printStackTrace();
			}
			widgetView.setTextViewText(R.id.widget1_current_text, current);
			
			// Tell the AppWidgetManager to perform an update on the current App Widget
			appWidgetManager.updateAppWidget(widgetId, widgetView);
		}
	}
}
