package com.melravia.batteriemonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Imprint screen showing text and logo; BACK returns to the main screen with a short fade.
 */
public class Impressum extends navigationHelper {
	
	Activity aktuelle_activity = this;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// wenn die zurücktaste gedrückt wurde
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent myIntent = new Intent(this, Batteriemonitor.class);

			// ladet die neue aktivity mit Überblendung
			startActivity(myIntent);
			overridePendingTransition(R.anim.fade_in_short,
					R.anim.fade_out_short);

			// BACK is consumed here, so the default back handling that would finish this screen
			// never runs; other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);
		setBackGround(aktuelle_activity,0);
		
		
		
		
		// FONT BERECH
		// Display abrufen
		Display display = getWindowManager().getDefaultDisplay();

		// Abgerufene Daten in das Display schreiben
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		//Berechnung der zu benutzenden Schriftgröße
		float dp_multiplikator = (metrics.heightPixels / metrics.densityDpi)
				+ (metrics.widthPixels / metrics.densityDpi);
		// Each quotient is integer division: 1080×1920 px at 480 dpi gives 2 + 4 = 6, so the text
		// size is 15.6 sp.
		float dp_textSize = (float) (dp_multiplikator*2.6);
		
		
		
		
		TextView impressum_txt = (TextView) findViewById(R.id.impressum_txt);
		
		impressum_txt.setTextSize(dp_textSize); 
		
		ImageView logo=(ImageView)findViewById(R.id.logo);
		// lädt das Logo
		Bitmap bmLogo = BitmapFactory.decodeResource(
				getResources(), R.drawable.twos_logo_app);
		logo.setImageBitmap(bmLogo);
		
		
		
		
	}

}
