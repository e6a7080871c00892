/*
 * Shows the device's battery charge as a filled battery image, a percentage and estimated
 * remaining hours for music, video, talk, internet and standby. onCreate binds the views, decodes
 * both fill bitmaps, scales the text to the screen, writes the device name and registers a battery
 * broadcast receiver last. The receiver redraws everything from the reported level on each battery
 * change. The options menu opens the tips or imprint screens, and onDestroy unregisters the
 * receiver.
 */
package com.melravia.batteriemonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Batteriemonitor extends navigationHelper {

	/* Dieser Receiver wird bei Akkuänderungen aufgerufen und aktualisiert */
	/* dabei unter anderem die Akku-Anzeigenelemente des Layouts.				*/
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_LEVEL is used directly as a percentage without dividing by EXTRA_SCALE; a
			// missing extra gives 0.
			int powerPst = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			prozent.setText(powerPst + "%" + getString(R.string.verbleibend));
		
			// At 15 or less the red fill is shown, above it the blue one; both bitmaps come from
			// onCreate, so no decoding happens per broadcast.
			if(powerPst <= 15)
			{
				akku_img.setImageBitmap(null);
				akku_img.setImageBitmap(myBitmap_akku_r);
			}
			else
			{
				akku_img.setImageBitmap(null);
				akku_img.setImageBitmap(myBitmap_akku_b);
			}
			
			// Height 0 with weight powerPst lets the layout size the fill by its weight, so the
			// image grows with the charge.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, powerPst);
			akku_img.setLayoutParams(param);
			
			int maxren = 60;
			//Berechnungen für Musik, Video, Internet usw.
			int minuten_musik = ((powerPst * maxren) * 61) / 100;
			// All estimates use integer math: at 50 %, 50*60=3000, so music is 3000*61/100=1830
			// minutes, passed on as 30 hours and 30 minutes, and video is 300 minutes, or 5 and 0.
			int minuten_video = ((powerPst * maxren) * 10) / 100;
			int minuten_sprechen = ((powerPst * maxren) * 17) / 100;
			int minuten_internet = ((powerPst * maxren) * 9) / 100;
			
			String btmusik = setAkkuTimeText(minuten_musik / 60, minuten_musik % 60);
			String btvideo = setAkkuTimeText(minuten_video / 60, minuten_video % 60);
			String btsprechen = setAkkuTimeText(minuten_sprechen / 60, minuten_sprechen % 60);
			String btinternet = setAkkuTimeText(minuten_internet / 60, minuten_internet % 60);
			
			musik.setText(btmusik + " h");
			video.setText(btvideo + " h");
			internet.setText(btinternet + " h");
			sprechen.setText(btsprechen + " h");
			// Evaluated left to right in integers: at 50 %, 3000*71=213000, /10=21300, /60=355.
			standby.setText(((powerPst * maxren) * 71 / 10 / 60) + " " + getString(R.string.standby_dauer));
		}
	};
	
	
	/* Sorgt dafür, dass der erste Buchstabe eines Textes groß ist */
	private String capitalize(String s)
	{
		// Null and empty input both yield an empty string, so callers never get null back.
		if (s == null || s.length() == 0)
			return "";

		char first = s.charAt(0);
		// Only the first character is changed; the rest of the string is kept as is.
		if (Character.isUpperCase(first))
			return s;
		else
			return Character.toUpperCase(first) + s.substring(1);
	}
	
	
	
	/*Menü */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater anzeigemenu = getMenuInflater();
		anzeigemenu.inflate(R.menu.main_menu, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_tipps:
			Intent myIntent = new Intent(this, Batteriemonitor_info.class); 
			// LeaveActivity is set to 1 before each start of another screen from this menu.
			LeaveActivity = 1;
			startActivity(myIntent);
			overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
			break;
		case R.id.menu_impressum:
			Intent myIntent2 = new Intent(this, Impressum.class); 
			LeaveActivity = 1;
			startActivity(myIntent2);
			overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
			break;
		
		default:
			// Unhandled items go to the superclass; handled ones fall through to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Released at destroy, not at pause, because only onCreate registers it.
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		// Clearing the field means a later onDestroy skips the call.
		if (mBatInfoReceiver != null)
		{
			unregisterReceiver(mBatInfoReceiver);
			mBatInfoReceiver = null;
		}
	}

	
	
	/**
	 * Handed to setBackGround in onCreate.
	 */
	Activity aktuelle_activity = this;
	ImageView bm_bg, bm_info, akku_img, bg_prozent;
	LinearLayout bg_flaeche;
	View menu;
	Bitmap myBitmap_akku_b, myBitmap_akku_r;
	TextView musik, video, internet, sprechen, standby, prozent, modell;
	TextView txtmusik, txtvideo, txtinternet, txtsprechen, txtstandby;
	
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batteriemonitor);
		Log.i("ABLAUF", "ABLAUF=01");

		// Removing the window's own background leaves only the layout's backgrounds to draw.
		setBackGround(aktuelle_activity, 0);

		getWindow().setBackgroundDrawable(null);
		
		
		//Bestimmung der Auflösung und Pixeldichte
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		
		// Both operands are int, so the division truncates before the float conversion: 1080/480
		// gives 2 and 1920/480 gives 4, a multiplier of 6.
		float x = dm.widthPixels/dm.densityDpi;
		float y = dm.heightPixels/dm.densityDpi;
		float dp_multiplikator = y+x;		
		

		view_content = (FrameLayout) findViewById(R.id.view_content);

		akku_img = (ImageView) findViewById(R.id.akku_img);
		bm_bg = (ImageView) findViewById(R.id.huelse);
		bm_info = (ImageView) findViewById(R.id.info);
		bg_prozent = (ImageView) findViewById(R.id.bg_prozent);
		bg_flaeche = (LinearLayout) findViewById(R.id.bg_flaeche);
		// Decoded once here so the receiver can switch between them on every level change.
		myBitmap_akku_b = BitmapFactory.decodeResource(getResources(), R.drawable.huelse_inhalt_blau);
		myBitmap_akku_r = BitmapFactory.decodeResource(getResources(), R.drawable.huelse_inhalt_rot);

		akku_img.setImageBitmap(myBitmap_akku_b);
		bm_bg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.huelse));
		bm_info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.info));
		bg_prozent.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.prozent_verbleibend));
		bg_flaeche.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.flaeche)));

		prozent = (TextView) findViewById(R.id.prozent);
		modell = (TextView) findViewById(R.id.modell);
		musik = (TextView) findViewById(R.id.musik);
		video = (TextView) findViewById(R.id.video);
		internet = (TextView) findViewById(R.id.internet);
		sprechen = (TextView) findViewById(R.id.sprechen);
		
		txtmusik = (TextView) findViewById(R.id.txtmusik);
		txtvideo = (TextView) findViewById(R.id.txtvideo);
		txtinternet = (TextView) findViewById(R.id.txtinternet);
		txtsprechen = (TextView) findViewById(R.id.txtsprechen);
		txtstandby = (TextView) findViewById(R.id.txtstandby);
		standby = (TextView) findViewById(R.id.standby);
		
		
		//Dynamische Schriftgröße je nach Auflsung+Bildschirmgröße
		float textSize = (float) (2.6*dp_multiplikator);
		musik.setTextSize(textSize);
		video.setTextSize(textSize);
		internet.setTextSize(textSize);
		sprechen.setTextSize(textSize);
		standby.setTextSize(textSize);
		
		txtmusik.setTextSize(textSize);
		txtvideo.setTextSize(textSize);
		txtinternet.setTextSize(textSize);
		txtsprechen.setTextSize(textSize);
		txtstandby.setTextSize(textSize);
		
		modell.setTextSize(textSize);
		prozent.setTextSize(textSize);

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;

		// startsWith is case-sensitive; when the model already begins with the manufacturer, the
		// manufacturer is not shown twice.
		if (model.startsWith(manufacturer))
		{
			Log.i("1", "1");
			model = capitalize(model);
			version = capitalize(version);
			modell.setText(model + ". Firmware: " + version);
		}
		else
		{
			Log.i("1", "2");
			manufacturer = capitalize(manufacturer);
			version = capitalize(version);
			modell.setText(manufacturer + " " + model + ". Firmware: " + version);
		}

		bm_info.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openOptionsMenu();
			}
		});
		
		bm_info.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                    // The icon is darkened while pressed and the filter is cleared on release or
                    // cancel; move events keep it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	bm_info.setColorFilter(Color.argb(120, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    	bm_info.clearColorFilter();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    } else {
                    	bm_info.clearColorFilter();
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still opens the menu.
                    return false;
            }
    });


		// Registered last because onReceive writes to the views bound above;
		// ACTION_BATTERY_CHANGED is sticky, so the current level arrives right after registering.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		Log.i("ABLAUF", "ABLAUF=02");
	}
}
