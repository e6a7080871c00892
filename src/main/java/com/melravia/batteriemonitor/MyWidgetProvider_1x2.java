/*
 * Handles update requests for the 1x2 widgets. It resets the shared "isFilled" flag to "0" and
 * starts MyWidgetProviderService, which redraws every placed widget of all sizes.
 */
package com.melravia.batteriemonitor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MyWidgetProvider_1x2  extends AppWidgetProvider {
	
	SharedPreferences myPrefs;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.i("VERLAUF","VERLAUF=ADD1");
		myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("isFilled", "0");
        prefsEditor.commit();
		if (appWidgetIds.length != 0) {
			Intent myIntent = new Intent(context, MyWidgetProviderService.class);
			// Only the first ID is sent, as a single int, and the service ignores the intent's
			// extras. An empty ID array starts nothing, though the flag is still reset.
			myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds[0]);
			context.startService(myIntent);
		}
		Log.i("VERLAUF","VERLAUF=ADD2");
	}

}
