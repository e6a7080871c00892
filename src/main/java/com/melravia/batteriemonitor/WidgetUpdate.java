/*
 * Schedules, once created, a repeating alarm that broadcasts MRPAlarmReceiver's refresh action;
 * each intent this service handles then either refreshes via MRPWidget.updateMRP or, with the
 * screen off, cancels that alarm.
 */
package com.melravia.batteriemonitor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class WidgetUpdate extends IntentService {
	
	
	/**
	 * Period in seconds, multiplied by 1000 for AlarmManager: with 1 the first alarm fires one
	 * second after onCreate, then every 1000 ms.
	 */
	public static int UPDATE_FREQUENCY_SEC = 1;
	
	 public WidgetUpdate() {
		
			super("WidgetUpdate");
			Log.i("ABLAUF", "ABLAUF=1");
		}
	 
	 
	
		@Override
		public void onCreate() {
			super.onCreate();
			Log.i("ABLAUF", "ABLAUF=1");
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			
			PendingIntent alarmIntent = alarmIntent();
			long timeToRefresh = SystemClock.elapsedRealtime() + UPDATE_FREQUENCY_SEC * 1000;
			// ELAPSED_REALTIME does not wake a sleeping device; due alarms are delivered when it
			// next wakes.
			alarmManager.setRepeating(
			   AlarmManager.ELAPSED_REALTIME,
			   timeToRefresh, UPDATE_FREQUENCY_SEC * 1000, alarmIntent);
			
		}
	  
	  
	  
	  
	   protected void cancel() {
	   PendingIntent alarmIntent = alarmIntent();
	   AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	   alarmManager.cancel(alarmIntent);
	   }
		
	   /**
	    * onCreate and cancel both build the PendingIntent this way (same action, request code 0),
	    * so cancel matches and removes the scheduled alarm.
	    */
	   private PendingIntent alarmIntent() {
		   Intent intentToFire = new Intent(MRPAlarmReceiver.ACTION_REFRESH_MRP_ALARM); 

       return PendingIntent.getBroadcast(this, 0, intentToFire, 0);
   }

   
   
   @Override
   protected void onHandleIntent(Intent intent) {
        // Should we even be running?
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        // Screen off stops the repeating alarm instead of refreshing; with the screen on, each
        // handled intent triggers one updateMRP call.
        if (!pm.isScreenOn()) {
            cancel();
        } else {
            MRPWidget refresh = new MRPWidget();
            refresh.updateMRP(this);
        }
    }
	
	
}
