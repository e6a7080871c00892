/*
 * Broadcast receiver that starts the widget update service through MRPWidget each time it is
 * triggered.
 */
package com.melravia.batteriemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MRPAlarmReceiver extends BroadcastReceiver {
	/**
	 * Action string that identifies this refresh broadcast.
	 */
	public static final String ACTION_REFRESH_MRP_ALARM = "com.melravia.batteriemonitor.ACTION_REFRESH_MRP_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
					Log.i("ABLAUF", "ABLAUF=5");		
		// startet den Dienst, der die Widgets aktualisiert
		MRPWidget.startWidgetUpdateService(context);
	}
}
