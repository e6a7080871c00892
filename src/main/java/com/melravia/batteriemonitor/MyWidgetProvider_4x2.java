/*
 * Handles update broadcasts for this widget size by writing "0" to isFilled in myPrefs and
 * starting MyWidgetProviderService to do the redraw.
 */
package com.melravia.batteriemonitor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MyWidgetProvider_4x2 extends AppWidgetProvider {
	SharedPreferences myPrefs;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The update itself runs in a service
		Log.i("VERLAUF", "VERLAUF=ADD1");

		myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// commit() writes synchronously, so the service always reads the reset value.
		prefsEditor.putString("isFilled", "0");
		prefsEditor.commit();

		// Nothing starts for an empty array; several IDs still send only appWidgetIds[0], as a
		// single int.
		if (appWidgetIds.length != 0) {
			Intent myIntent = new Intent(context, MyWidgetProviderService.class);
			myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetIds[0]);
			context.startService(myIntent);
		}

		Log.i("VERLAUF", "VERLAUF=ADD2");
	}

}
