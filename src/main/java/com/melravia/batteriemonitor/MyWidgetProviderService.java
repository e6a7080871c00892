/*
 * Keeps the home-screen widgets of seven provider classes redrawn with the time, date and battery
 * level. A provider starts this service; onStartCommand counts the placed widgets and then either
 * redraws them through updateWidget, or clears the "isFilled" flag and unregisters the receivers.
 * A screen receiver registered in onCreate redraws every widget on screen-on and on each minute
 * tick. A battery receiver, registered during each redraw, only stores the latest level for the
 * next redraw. updateWidget reads each widget's "layoutId:opacity" preference and renders every
 * piece of text as a bitmap in a bundled font through getFontBitmap.
 */
package com.melravia.batteriemonitor;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyWidgetProviderService extends Service {

	/**
	 * IDs gathered by getAllWidgetIds on each redraw; entries left at 0 fill unused slots and are
	 * skipped.
	 */
	int[] allWidgetIds;
	AppWidgetManager appWidgetManager;
	/**
	 * Widget count from the last onStartCommand; it fixes the length of the array that
	 * getAllWidgetIds builds.
	 */
	int widgetsInstalled;
	/**
	 * Opened in onStartCommand, so updateWidget needs that call to have run first. Holds the
	 * "isFilled" flag and, keyed by widget ID, a "layoutId:opacity" string.
	 */
	SharedPreferences myPrefs;
	/**
	 * Last battery level and its text. The battery receiver writes them and updateWidget reads
	 * them; until the first battery broadcast arrives, widgets show 100%.
	 */
	int level = 100;
	String prozent = "100%";
	BitmapDrawable bmpDrawable;
	RemoteViews myRemoteView;
	
	/**
	 * Unregisters both receivers. unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered, and that exception is ignored here, for each receiver.
	 */
	protected void cancel(){
		try{ 
			this.unregisterReceiver(mBatInfoReceiver_from_service);
		} catch(IllegalArgumentException e){}
		try{ 
			this.unregisterReceiver(screenReceiver);
		} catch(IllegalArgumentException e){}
	}
	
	/**
	 * Sums the widget IDs the system reports for each of the seven provider classes; a result of 0
	 * means none of these providers has a widget placed.
	 */
	private int widgetsInstalled(Context context){
        /* 1X1 */
        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider_1x1.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int numberOfWidgets = mgr.getAppWidgetIds(thisWidget).length;
        /* 2X1 */
        thisWidget = new ComponentName(context, MyWidgetProvider_2x1.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        /* 3X1 */
        thisWidget = new ComponentName(context, MyWidgetProvider_3x1.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        /* 4X1 */
        thisWidget = new ComponentName(context, MyWidgetProvider_4x1.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        /* 1X2 */
        thisWidget = new ComponentName(context, MyWidgetProvider_1x2.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        /* 3X2 */
        thisWidget = new ComponentName(context, MyWidgetProvider_3x2.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        /* 4X2 */
        thisWidget = new ComponentName(context, MyWidgetProvider_4x2.class);
        mgr = AppWidgetManager.getInstance(context);
        numberOfWidgets += mgr.getAppWidgetIds(thisWidget).length;
        return numberOfWidgets;
    }
	
	/**
	 * Redraws all widgets with the current short-style local time on ACTION_SCREEN_ON and
	 * ACTION_TIME_TICK. The system sends the tick once a minute, and only to receivers registered
	 * in code, as onCreate does.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off is in the filter but falls through without a redraw.
			if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
					String time = dateFormat.format(new Date());
					updateWidget(intent, time);
				} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
					Log.i("TICK","TICK=");
					DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
					String time = dateFormat.format(new Date());
					updateWidget(intent, time);
				}
			}
		}
	};

	/**
	 * Only records the level and does not redraw, so a new level appears on the next screen-on,
	 * minute tick or service start.
	 */
	private BroadcastReceiver mBatInfoReceiver_from_service = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("VERLAUF","VERLAUF=3");
			// When EXTRA_LEVEL is absent the default 0 applies, giving an empty bar and "0%".
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			prozent = level + "%";
		}
	};

	@Override
	public void onCreate() {
		Log.i("VERLAUF","VERLAUF=RECE");
		// Registered only here, once per service creation; later onStartCommand calls do not
		// register it again.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		this.registerReceiver(screenReceiver, filter);
		Log.i("VERLAUF","VERLAUF=RECE=1");
		super.onCreate();
	}

	/**
	 * Runs on every startService from a provider. It refreshes the manager, the widget count and
	 * the preferences that updateWidget and getAllWidgetIds read, then redraws if at least one
	 * widget exists.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("VERLAUF","VERLAUF=5");
		appWidgetManager = AppWidgetManager.getInstance(this);
		DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());
		String time = dateFormat.format(new Date());	
		widgetsInstalled = widgetsInstalled(this);
		myPrefs = this.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		String isfilled = myPrefs.getString("isFilled", "0");	
		
		Log.i("TIME","TIME1=" + time + "ANZ=" + widgetsInstalled + "FIL=" + isfilled);
		if (widgetsInstalled != 0){
			updateWidget(intent, time);
		}
		else {
			// With no widgets left, the flag is reset and both receivers are removed. The service
			// keeps running. Because screenReceiver is registered only in onCreate, minute ticks
			// stay off until the service is created again, and a later start with widgets redraws
			// once.
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
            prefsEditor.putString("isFilled", "0");
            prefsEditor.commit();
			cancel();
		}
		Log.i("VERLAUF","VERLAUF=6");
		// Service's default result is START_STICKY for apps targeting API 5 or later, so the
		// system may restart the service with a null intent, which updateWidget never reads.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// cancel ignores receivers that are not registered, so running it after the no-widget
		// branch already did does not throw.
		cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Redraws every widget found by getAllWidgetIds with the given time text; the intent is not
	 * read. It relies on appWidgetManager, myPrefs and widgetsInstalled being set by
	 * onStartCommand.
	 */
	private void updateWidget(Intent intent, String time) {	
		Log.i("VERLAUF","VERLAUF7=UPDATE");	
		Log.i("WIDGET","WIDGET=3");
		
		// Marks that a redraw has run; the providers' onUpdate and the no-widget branch set it
		// back to "0".
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString("isFilled", "1");
        prefsEditor.commit();
        
        // Patterns use the default locale: "EEEE" is the full weekday name, "d MMMM" is the day
        // number with the full month name, and "yyyy" is the four-digit year.
        SimpleDateFormat formatter_dayname = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat formatter_date = new SimpleDateFormat("d MMMM", Locale.getDefault());
        SimpleDateFormat formatter_year = new SimpleDateFormat("yyyy", Locale.getDefault());
        String tagnamen = formatter_dayname.format(new Date());
        String datum = formatter_date.format(new Date());
        String year = formatter_year.format(new Date());
        Log.i("FORMAT=","FORMAT1=" + tagnamen + "AAA");
        Log.i("FORMAT=","FORMAT2=" + datum + "AAA");
        Log.i("FORMAT=","FORMAT3=" + year + "AAA");
        
        Log.i("VERLAUF","VERLAUF7.1=UPDATE");	
        allWidgetIds = getAllWidgetIds();
        Log.i("VERLAUF","VERLAUF7.2=UPDATE");	
        for (int widgetId : allWidgetIds) {
        	// 0 is AppWidgetManager.INVALID_APPWIDGET_ID. getAllWidgetIds leaves it in slots that
        	// go unused when fewer widgets exist than were counted.
        	if(widgetId !=0){
        		Log.i("VERLAUF","VERLAUF7.3=UPDATE");	
		        Log.i("PROBLE", "PROBLE_SERVICE=ID=" + widgetId);
		        String ID = "" + widgetId;
		        String leer = appWidgetManager.getAppWidgetInfo(widgetId).initialLayout + ":" + 50;
		        Log.i("APPW", "APPW=" + ID + "AAA" + leer);
		        // Without a stored entry, the default is the provider's initialLayout followed by
		        // ":50", so a widget never configured gets its initial layout at opacity 50.
		        String widgetPrefs = myPrefs.getString(widgetId + "", appWidgetManager.getAppWidgetInfo(widgetId).initialLayout + ":" + 50);
		        Log.i("PREF", "PREF=" + widgetPrefs);
		        // elements[0] is a layout resource ID and elements[1] is the opacity. A value
		        // without ':' or with non-numeric parts makes these lines throw.
		        String[] elements = widgetPrefs.split(":");
		        int layout_id = Integer.valueOf(elements[0]);
		        int backgroundOpacity = Integer.valueOf(elements[1]);
		        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout_id);
		        // The branches below test this resource entry name by substring, so any name
		        // containing widget_layout_1x1, _1x2, _3x2 or _4x2 takes that branch; every other
		        // name takes the final else.
		        String layout_name = getResources().getResourceEntryName(layout_id);
		        Log.i("NAME", "NAME=" + layout_name + "ID=" + layout_id);
		        if(layout_name.contains("widget_layout_1x1")){
		        	// A stored layout equal to the provider's initialLayout gets white text and
		        	// background_widget; any other stored layout gets black text and
		        	// background_widget_dark. The same test picks the colour of the percentage
		        	// text below.
		        	if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.WHITE, 10, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget, null));
					} else {
						remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.BLACK, 10, 0));
						bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget_dark, null));
					}
      
		        } else if(layout_name.contains("widget_layout_1x2")){
		        	if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
		        		// Sizes are passed to getFontBitmap as dip. zusatz 1 stretches the time
		        		// 1.1 times horizontally and uses the taller baseline ratio.
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.WHITE, 80, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ",", Color.WHITE, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(getApplicationContext(), datum + " " + year, Color.WHITE, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.WHITE, 10, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget, null));
					} else {
						remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.BLACK, 80, 1));
						remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ",", Color.BLACK, 25, 0));
						remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(getApplicationContext(), datum + " " + year, Color.BLACK, 25, 0));
						remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.BLACK, 10, 0));
						bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget_dark, null));
					}

		        } else if(layout_name.contains("widget_layout_3x2")){
		        	if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.WHITE, 120, 1));
		        		// The 3x2 and 4x2 branches put weekday, date and year on a single date
		        		// line and set no year view.
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum + " " + year, Color.WHITE, 11, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.WHITE, 11, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget, null));
		        	} else {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.BLACK, 120, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum + " " + year, Color.BLACK, 11, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.BLACK, 11, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget_dark, null));
		        	}
		        	
		        } else if(layout_name.contains("widget_layout_4x2")){
		        	if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.WHITE, 120, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum + " " + year, Color.WHITE, 14, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.WHITE, 14, 0));
		        	} else {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.BLACK, 120, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum + " " + year, Color.BLACK, 14, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.BLACK, 14, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget_dark, null));
		        	}
		        	
		        } else {
		        	// Fallback for every other layout name: the date line is weekday and date,
		        	// with the year on its own line.
		        	if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.WHITE, 80, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum, Color.WHITE, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(getApplicationContext(), year, Color.WHITE, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.WHITE, 12, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget, null));
		        	} else {
		        		remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(getApplicationContext(), time, Color.BLACK, 80, 1));
		        		remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(getApplicationContext(), tagnamen + ", " + datum, Color.BLACK, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(getApplicationContext(), year, Color.BLACK, 25, 0));
		        		remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(getApplicationContext(), getString(R.string.poweredby), Color.BLACK, 12, 0));
		        		bmpDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_widget_dark, null));
		        	}
		        	
		        }

		        // Calls the int setAlpha of bg_widget, which on ImageView runs from 0
		        // (transparent) to 255 (opaque). The default 50 is therefore about 20% opaque
		        // (50/255 ≈ 0.2).
		        remoteViews.setInt(R.id.bg_widget, "setAlpha", backgroundOpacity);
		        // The bar maximum is fixed at 100 and EXTRA_SCALE is not read, so level is taken
		        // as a percentage.
		        remoteViews.setProgressBar(R.id.battery, 100, level, false);
		        if(appWidgetManager.getAppWidgetInfo(widgetId).initialLayout == layout_id) {
					remoteViews.setImageViewBitmap(R.id.prozent, getFontBitmap(getApplicationContext(), prozent, Color.WHITE, 50, 2));
				}else{
					remoteViews.setImageViewBitmap(R.id.prozent, getFontBitmap(getApplicationContext(), prozent, Color.BLACK, 50, 2));
				}
		        // Sends this RemoteViews as the widget's full view, so each value above is set
		        // again on every pass.
		        appWidgetManager.updateAppWidget(widgetId, remoteViews);
		        
		        // Registered inside the loop, once per drawn widget on every redraw.
		        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery
		        // state to the receiver. That updates level for the next pass, not this one.
		        registerReceiver(mBatInfoReceiver_from_service, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        	}
    		Log.i("VERLAUF","VERLAUF=8");	
        }

	}
	
	/**
	 * Draws text into a bitmap in the bundled fonts/FUTURAL.TTF asset so an image view can show it
	 * in that font. The typeface is loaded from assets on each call. zusatz 1 stretches text 1.1
	 * times horizontally; zusatz 1 and 2 share the lower baseline ratio.
	 */
	public Bitmap getFontBitmap(Context context, String text, int color, int fontSizeSP, int zusatz) {  
        int fontSizePX = convertDiptoPix(context, fontSizeSP);  
        // The margin on each side is one twelfth of the pixel size. For example, 80 dip at density
        // 2.0 is 160 px, which gives a pad of 13 by integer division.
        int pad = (fontSizePX / 12);  
        Paint paint = new Paint();  
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/FUTURAL.TTF");
        paint.setTypeface(typeface);  
        paint.setColor(color);  
        paint.setTextSize(fontSizePX);  
        if (zusatz == 1){
        	paint.setTextScaleX(1.1f);
        }
        paint.setAntiAlias(true);  
        // Width is the measured text plus both margins. Empty text with a size below 12 px (pad 0)
        // gives width 0, and Bitmap.createBitmap throws IllegalArgumentException for a zero size.
        int textWidth = (int)(paint.measureText(text) + pad * 2);  
        int height = fontSizePX;  
        // ARGB_4444 keeps the background transparent and uses half the memory per pixel of
        // ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_4444);  
        Canvas canvas = new Canvas(bitmap);  
            
        float xOriginal = pad;  
        Log.i("DRAWTEXT","DRAWTEXT=" + text + "W=" + textWidth + "H=" + height + "P=" + pad + "MEA=" + paint.measureText(text) + "ORI=" + xOriginal + "foPX=" + fontSizePX + "foSP=" + fontSizeSP + "Zu=" + zusatz);
        // The baseline sits px/1.15 from the top for zusatz 1 or 2 and px/1.25 otherwise. At 160
        // px that is 139 or 128, and the rest of the height is left for descenders.
        if(zusatz ==1 || zusatz==2){
        	canvas.drawText(text, xOriginal, (int)(fontSizePX / 1.15), paint);
        } else {
        	canvas.drawText(text, xOriginal, (int)(fontSizePX / 1.25), paint); 
        }
        return bitmap;  
	} 
	
	 /**
	  * Scales dip by display density and truncates, so 25 dip at density 1.5 is 37.5 and is
	  * returned as 37.
	  */
	 public int convertDiptoPix(Context context, float dip) {  
	        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());    
	}
	
	/**
	 * Collects IDs from the seven providers in a fixed order: 1x1, 2x1, 3x1, 4x1, 1x2, 3x2, 4x2.
	 */
	private int[] getAllWidgetIds() {
		List<Integer> myList = new ArrayList<Integer>();
		int[] allWidgetIdsTemp;
		// Sized from the widgetsInstalled count taken in onStartCommand. When fewer IDs come back
		// now, the tail stays 0, which updateWidget skips.
		int[] allWidgetIdsForReturn = new int[widgetsInstalled];
		/* 1X1 */
		ComponentName thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_1x1.class);	
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 2X1 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_2x1.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 3X1 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_3x1.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 4X1 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_4x1.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 1X2 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_1x2.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 3X2 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_3x2.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		/* 4X2 */
		thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider_4x2.class);
		allWidgetIdsTemp = appWidgetManager.getAppWidgetIds(thisWidget);
		for(int i=0; i < allWidgetIdsTemp.length; i++){
			myList.add(allWidgetIdsTemp[i]);
		}
		for(int i = 0; i < myList.size(); i++){
			Log.i("CHECK","CHECK=" + String.valueOf(myList.get(i)));
			allWidgetIdsForReturn[i] = myList.get(i);
		}
		return allWidgetIdsForReturn;
	}
}
