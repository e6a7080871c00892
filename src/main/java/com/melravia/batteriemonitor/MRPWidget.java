/*
 * Keeps this provider's home-screen widgets drawn. The WidgetUpdate service is started when the
 * first widget is placed and again on each user unlock. updateMRP redraws every widget, choosing
 * texts and sizes by its initial layout, and makes a tap open the Batteriemonitor activity. It
 * then registers a battery receiver that reads the ids updateMRP stored in allWidgetIds, so
 * updateMRP must run before that receiver fires. The receiver adds the battery bar and percentage
 * by partial update and then unregisters itself. Each text is drawn into a bitmap by getFontBitmap
 * with a font from the app assets.
 */
package com.melravia.batteriemonitor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MRPWidget extends AppWidgetProvider {

	/**
	 * Written by updateMRP and read by the battery receiver, so it links the two steps; it stays
	 * null until updateMRP has run.
	 */
	int[] allWidgetIds;
	/**
	 * Called when the first instance of this provider is placed, so the update service starts as
	 * soon as there is something to draw.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		MRPWidget.startWidgetUpdateService(context);
	    
	}
	
	protected static void startWidgetUpdateService(Context context){
	
		Intent serviceIntent = new Intent(context, WidgetUpdate.class);
	    context.startService(serviceIntent);

	    
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    super.onReceive(context, intent);

	    // With no widget placed, every broadcast is ignored and the service is not started.
	    int anzahl = widgetsInstalled(context);
		if(anzahl!=0){

			String action = intent.getAction();
			    // The service is restarted only after the user unlocks the device; other actions
			    // reaching this provider go only to the superclass handling.
			    if ((action.equals(Intent.ACTION_USER_PRESENT))) {
			    	
			    	startWidgetUpdateService(context);
			    	
				   }
			    
		}
		  
	}
	
	/**
	 * Returns how many widgets of this provider are currently placed, 0 when none are.
	 */
	private int widgetsInstalled(Context context){
		
		ComponentName thisWidget = new ComponentName(context, MRPWidget.class);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		return mgr.getAppWidgetIds(thisWidget).length; 
		
		
	}
	
	public void updateMRP(Context context){
		Log.i("ABLAUF", "ABLAUF=2");

		// Get widget manager and ids for this widget provider, then update them all
		ComponentName thisWidget = new ComponentName(context, MRPWidget.class);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// Stored in the field rather than a local so the battery receiver can update these same
		// widgets later.
		allWidgetIds = mgr.getAppWidgetIds(thisWidget);
			for (int widgetId : allWidgetIds) {

			    RemoteViews remoteViews = new RemoteViews(
				        context.getPackageName(),
				        mgr.getAppWidgetInfo(widgetId).initialLayout);
			    
			    String poweredby = "powered by Example Studio";
			    
			    DateFormat df = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
				String zeit = df.format(new Date());

				// The layout each widget was created with decides which views exist and which
				// texts go in them: the configuration layout gets only the credit line, 1x1 and
				// the final fallback split date and year into two images, and the 2x1 and 1x2 dark
				// layouts use one combined date line.
				if (mgr.getAppWidgetInfo(widgetId).initialLayout == R.layout.widget_configuration){

					
					remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(context, poweredby, Color.WHITE, 10, 0));


				}else{
					
					
					if (mgr.getAppWidgetInfo(widgetId).initialLayout == R.layout.widget_layout_1x1){

						String tag = "Mittwoch,";


						String datum = "30 Oktober 2013";

						// Style flag 1 widens the glyphs by 10 percent; only the time uses it.
						remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(context, zeit, Color.WHITE, 80, 1));
						
						remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(context, tag, Color.WHITE, 25, 0));
						remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(context, datum, Color.WHITE, 25, 0));

						remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(context, poweredby, Color.WHITE, 10, 0));

						
					}else{
						if (mgr.getAppWidgetInfo(widgetId).initialLayout == R.layout.widget_layout_2x1_dark){

							String tagundjahr = "Mittwoch, 30 Oktober 2013";


							remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(context, zeit, Color.WHITE, 120, 1));
							remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(context, tagundjahr, Color.WHITE, 14, 0));

							remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(context, poweredby, Color.WHITE, 14, 0));


						}else{
							if (mgr.getAppWidgetInfo(widgetId).initialLayout == R.layout.widget_layout_1x2_dark){

								String datum = "Mittwoch, 30 Oktober 2013";
								
								
								remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(context, zeit, Color.WHITE, 120, 1));
								remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(context, datum, Color.WHITE, 11, 0));

								remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(context, poweredby, Color.WHITE, 11, 0));

								
							}else{

								String datum = "Mittwoch, 30 Oktober";
								String jahr = "2013";

								remoteViews.setImageViewBitmap(R.id.time, getFontBitmap(context, zeit, Color.WHITE, 80, 1));
								
								remoteViews.setImageViewBitmap(R.id.date, getFontBitmap(context, datum, Color.WHITE, 25, 0));
								remoteViews.setImageViewBitmap(R.id.year, getFontBitmap(context, jahr, Color.WHITE, 25, 0));

								
								remoteViews.setImageViewBitmap(R.id.powered_by, getFontBitmap(context, poweredby, Color.WHITE, 12, 0));

								
							}
							
							
						}
						
						
					}
					
				
				}

				// Battery-changed is a sticky broadcast, so the receiver is normally called soon
				// after registration with the current level.
				context.registerReceiver(mBatInfoReceiver_from_service,
					      new IntentFilter(
						      Intent.ACTION_BATTERY_CHANGED));

				Intent myIntent = new Intent(context, Batteriemonitor.class);
				// Request code 0 and no flags, so every widget shares one PendingIntent for the
				// same activity.
				PendingIntent click = PendingIntent.getActivity(context, 0, myIntent, 0);
				remoteViews.setOnClickPendingIntent(R.id.widget_content, click); 
				

			    Log.i("ABLAUF", "ABLAUF=22");
	   			mgr.updateAppWidget(widgetId, remoteViews);

			}
		
		
		
	}	
	
	// One-shot receiver: shows the current battery level on all widgets, then unregisters itself
	private BroadcastReceiver mBatInfoReceiver_from_service = new BroadcastReceiver() {
		
		   @Override
		   public void onReceive(Context context, Intent intent) {
		    Log.i("ABLAUF", "ABLAUF=3");

			    	// Falls back to 0 if the extra is missing.
			    	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			    	String akku = String.valueOf(level)+"%";
			    	Log.i("LEV", "LEV="+level);

					AppWidgetManager mgr2 = AppWidgetManager.getInstance(context);

		       		// Get all ids
		       		int[] widgetIds = allWidgetIds;
		       		for (int widgetId : widgetIds) {

		       		    RemoteViews remoteViews = new RemoteViews(
		       		        context.getPackageName(),
		       		        mgr2.getAppWidgetInfo(widgetId).initialLayout);
		       		   
		       		 // The bar's maximum is 100, so the level is used directly, e.g. level 57
		       		 // fills 57 of 100 and shows "57%".
		       		 remoteViews.setProgressBar(R.id.battery, 100, level, false);
		       		  remoteViews.setImageViewBitmap(R.id.prozent, getFontBitmap(context, akku, Color.WHITE, 50, 0));

		       		    // A partial update keeps the time, date and tap action that updateMRP drew.
		       		    mgr2.partiallyUpdateAppWidget(widgetId, remoteViews); 

		       		}
		       		
		       		// Unregistering makes this a one-shot read; later battery changes are not
		       		// shown until updateMRP registers it again.
		       		context.unregisterReceiver(mBatInfoReceiver_from_service);
		       		
		       		 Log.i("ABLAUF", "ABLAUF=4");
		   }
		   
		  };
	

	
	/**
	 * Produces a bitmap sized to the text. For example, 80 at density 2.0 gives 160 px, pad 13,
	 * height 160, width measured text plus 26, and baseline 160/1.15, about 139.
	 */
	public Bitmap getFontBitmap(Context context, String text, int color, int fontSizeSP, int zusatz) {
	    
		// Converted as dp, not sp, so the user's font scale setting does not change the size.
		int fontSizePX = convertDiptoPix(context, fontSizeSP);
	    int pad = (fontSizePX / 12);

	    Paint paint = new Paint();
	    Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/FUTURAL.TTF");

	    paint.setTypeface(tf);
	    
	    paint.setColor(color);

	    paint.setTextSize(fontSizePX);


	    if (zusatz == 1){
	    	paint.setTextScaleX(1.1f);
	    }
	    
	    
	    paint.setAntiAlias(true);
	    // measureText already includes the 1.1 horizontal scale, so the stretched time still fits,
	    // with pad on each side.
	    int width = (int) (paint.measureText(text) + pad * 2);
	    int height = fontSizePX ;
	    // The 4-bit-per-channel format keeps alpha, so the area around the glyphs stays
	    // transparent.
	    Bitmap image = Bitmap.createBitmap(width, height, Config.ARGB_4444);
	    Canvas canvas = new Canvas(image);

	    // text baseline
	    double yOriginal = fontSizePX / 1.15;
	    
	    float xOriginal = pad;
	      
	      Log.i("DRAWTEXT", "DRAWTEXT="+ text+"W="+width+"H="+height+"P="+pad+"MEA="+paint.measureText(text)+"ORI="+ xOriginal+"foPX="+fontSizePX+"foSP="+fontSizeSP+"Zu="+zusatz);
	      
	      canvas.drawText(text, xOriginal, (int)yOriginal, paint);

	    return image;
	}	  
	
	/**
	 * Truncates toward zero, so fractional pixel results are rounded down.
	 */
	public int convertDiptoPix(Context context, float dip) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	        dip, context.getResources().getDisplayMetrics());
	}
	

}
