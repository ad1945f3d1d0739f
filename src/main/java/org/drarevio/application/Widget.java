/*
 * On each update, builds the widget's views, sets a tap on the action text to open WidgetHelp, and
 * pushes the views to every instance of this widget, not only the ids passed in. pushWidgetUpdate
 * is static, so it can also be called from outside the update cycle with other views.
 */
package org.drarevio.application;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget: shows the emergency contact; a tap opens WidgetHelp to ask them for help.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		pushWidgetUpdate(context, new RemoteViews(context.getPackageName(), R.layout.activity_widget));
	}

	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
		// NEW_TASK lets the activity start from the home screen, which has no activity task of
		// this app.
		Intent help = new Intent(context, WidgetHelp.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		remoteViews.setOnClickPendingIntent(R.id.actiontext,
				PendingIntent.getActivity(context, 1, help, PendingIntent.FLAG_UPDATE_CURRENT));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Looks up all ids of this provider, so every placed copy shows the same views.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, Widget.class)), remoteViews);
	}
}
