/*
 * Shows the battery tips screen, sizing its text from the screen's size in inches the same way the
 * main screen does. The back key returns to the main monitor with a fade transition.
 */
package com.melravia.batteriemonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;

public class Batteriemonitor_info extends navigationHelper
{

	Activity aktuelle_activity = this;

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back starts the main activity with a fade instead of using the default back
	        // handling.
	        Intent myIntent = new Intent(this, Batteriemonitor.class); 
	        startActivity(myIntent);
	        overridePendingTransition(R.anim.fade_in_short, R.anim.fade_out_short);
	        // Returning true consumes the back key, so the superclass never handles it.
	        return true;
	    }

	    // Keys other than back keep their default handling.
	    return super.onKeyDown(keyCode, event);
	}
	
	
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batteriemonitor_info);
		setBackGround(aktuelle_activity, 0);
		
		//Bestimmung der Auflösung und Pixeldichte
		Display d = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		
		// Integer division truncates to whole inches before the float conversion, e.g. 720/320
		// gives 2.
		float x = dm.widthPixels/dm.densityDpi;
		float y = dm.heightPixels/dm.densityDpi;
		float dp_multiplikator = y+x;

		TextView spar_txt = (TextView) findViewById(R.id.spar_txt);
		
		//Dynamische Schriftgröße je nach Auflsung+Bildschirmgröße
		float textSize = (float) (2.6*dp_multiplikator);
		spar_txt.setTextSize(textSize);
	}
}
