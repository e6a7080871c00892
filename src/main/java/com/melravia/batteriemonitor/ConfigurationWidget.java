/*
 * Configuration screen for a home-screen widget: the user picks a light or dark style and a
 * background opacity on two live previews, then confirms. The click and seek-bar listeners write
 * the shared fields style_choosen and backgroundOpacity, which the OK handler reads. On OK, the
 * chosen layout and opacity are stored as "layout:opacity" under the widget id in the "myPrefs"
 * preferences. The widget is then redrawn through AppWidgetManager, RESULT_OK is returned with the
 * id, and MyWidgetProviderService is started. getFontBitmap renders preview text in the asset font
 * into a bitmap, using convertDiptoPix for sizing.
 */
package com.melravia.batteriemonitor;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class ConfigurationWidget extends navigationHelper {



	SharedPreferences myPrefs;
	Activity aktuelle_activity = this;
	private PendingIntent pending = null;
	/**
	 * Starting alpha (0 to 255) for both preview backgrounds; it is also what gets stored if the
	 * seek bar is never moved.
	 */
	int backgroundOpacity = 80;
	int style_choosen = 0; // 1 für black | 2 für white | 0 für nicht gesetzt


	/**
	 * Stays 0 unless the OK handler reads an id from the launching intent's extras.
	 */
	int mAppWidgetId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CON", "CON=1");
		setContentView(R.layout.widget_configuration);
		setBackGround(aktuelle_activity,1);


		// FONT BERECH
		// Display abrufen
		Display display = getWindowManager().getDefaultDisplay();

		// Abgerufene Daten in das Display schreiben
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		//Berechnung der zu benutzenden Schriftgröße
		float dp_multiplikator = (metrics.heightPixels / metrics.densityDpi)
				+ (metrics.widthPixels / metrics.densityDpi);
		float dp_textSize = (float) (dp_multiplikator * 2.6);






        //STYLE WAHL
		final FrameLayout include_white = (FrameLayout) findViewById(R.id.lay_light);
		final FrameLayout include_black = (FrameLayout) findViewById(R.id.lay_dark);

		include_white.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Highlights the tapped preview and clears the other with a fully transparent
				// colour, so only one preview appears selected.
				include_white.setBackgroundResource(R.drawable.background_widget_choosen);
				include_black.setBackgroundColor(Color.argb(0, 255, 195, 35));
                style_choosen = 2;
			}
		});

		include_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				include_white.setBackgroundColor(Color.argb(0, 255, 195, 35));
				include_black.setBackgroundResource(R.drawable.background_widget_choosen);
                style_choosen = 1;
			}
		});


		final ImageView bg_light = (ImageView) include_white.findViewById(R.id.bg_widget);
		final ImageView bg_dark = (ImageView) include_black.findViewById(R.id.bg_widget);

		bg_light.setAlpha(backgroundOpacity);
		bg_dark.setAlpha(backgroundOpacity);



		// Verändere die Bgtransparenz mittels Seekbar
		final SeekBar mySeek = (SeekBar) findViewById(R.id.widgetOpacity);
		mySeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Percent of the 0..255 alpha, e.g. 128 * 100 / 255 = 50 after integer
					// division.
					int show_progress_in_percent = 0;

					public void onStopTrackingTouch(SeekBar seekBar) {
						bg_light.setAlpha(backgroundOpacity);
						bg_dark.setAlpha(backgroundOpacity);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// A progress of 0 is raised to 1, so the stored opacity is never 0.
						if (progress != 0){
                            backgroundOpacity = progress;
                        }
						else
                            backgroundOpacity = 1;
						show_progress_in_percent = backgroundOpacity * 100
								/ 255;
						bg_light.setAlpha(backgroundOpacity);
						bg_dark.setAlpha(backgroundOpacity);
					}
				});

        //ZEICHNE SCHRIFTEN
        ImageView powered_light = (ImageView) include_white.findViewById(R.id.powered_by);
        ImageView powered_dark = (ImageView) include_black.findViewById(R.id.powered_by);

        ImageView percent_light = (ImageView) include_white.findViewById(R.id.prozent);
        ImageView percent_dark = (ImageView) include_black.findViewById(R.id.prozent);

        ProgressBar progress_light = (ProgressBar) include_white.findViewById(R.id.battery);
        ProgressBar progress_dark = (ProgressBar) include_black.findViewById(R.id.battery);

        // Fixed sample charge level so both previews show a filled bar next to the matching "75%"
        // text below.
        progress_light.setProgress(75);
        progress_dark.setProgress(75);

        powered_light.setImageBitmap(getFontBitmap(getApplicationContext(),getString(R.string.poweredby), Color.WHITE, 10,0));
        powered_dark.setImageBitmap(getFontBitmap(getApplicationContext(),getString(R.string.poweredby), Color.BLACK, 10,0));

        // Mode 2 keeps normal width but uses the higher baseline in getFontBitmap.
        percent_light.setImageBitmap(getFontBitmap(getApplicationContext(),"75%", Color.WHITE, 50,2));
        percent_dark.setImageBitmap(getFontBitmap(getApplicationContext(),"75%", Color.BLACK, 50,2));






		Typeface myTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/FUTURAL.TTF");

		final TextView design = (TextView) findViewById(R.id.design);
		design.setTypeface(myTypeface);
		final TextView deckkraft = (TextView) findViewById(R.id.deckkraft);
		deckkraft.setTypeface(myTypeface);
		final TextView bestaetigen = (TextView) findViewById(R.id.bestaetigen);
		bestaetigen.setTypeface(myTypeface);


		final ImageView button_ok = (ImageView) findViewById(R.id.button_ok);

		// Darkens the button while pressed and clears the tint on release or cancel. Returning
		// false leaves the event unconsumed, so the click listener below still fires.
		button_ok.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button_ok.setColorFilter(Color.argb(60, 0, 0, 0),
							PorterDuff.Mode.SRC_ATOP);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button_ok.clearColorFilter();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					button_ok.clearColorFilter();
				}
				return false;
			}
		});



		button_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {




				// Dark style: the widget's light layout is mapped to its dark counterpart. If no
				// case matches, layoutID stays 0.
				if (style_choosen==1) {
					myPrefs = getApplicationContext().getSharedPreferences("myPrefs", 
					        Context.MODE_PRIVATE);

					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					// Written and committed before the widget's own entry.
					prefsEditor.putString("isFilled", "0");
					prefsEditor.commit();
				
					
					// Unbox the appWidgetId from the intent

					Intent ActiveIntent = getIntent();
					Bundle extras = ActiveIntent.getExtras();

					if (extras != null) {
						// Falls back to INVALID_APPWIDGET_ID when the extras lack the id key.
						mAppWidgetId = extras.getInt(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID);
					}

					// AppWidgetManager holen
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(getApplicationContext());
					// Dunkles Layout passend zur Widgetgröße wählen
					int layoutID = 0;

					// The provider's initialLayout identifies the widget size, and each size has
					// its own dark layout resource.
					if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_1x1) {
						
						layoutID = R.layout.widget_layout_1x1_dark;
						
					}
					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_2x1) {
						layoutID = R.layout.widget_layout_2x1_dark;

					}
					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_3x1) {
						layoutID = R.layout.widget_layout_3x1_dark;

					}
					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_4x1) {
						layoutID = R.layout.widget_layout_4x1_dark;

					}
					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_1x2) {
						layoutID = R.layout.widget_layout_1x2_dark;
					}
					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_3x2) {
						layoutID = R.layout.widget_layout_3x2_dark;
					}

					else if (appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout == R.layout.widget_layout_4x2) {
						layoutID = R.layout.widget_layout_4x2_dark;
					}

					// Layout und Deckkraft für dieses Widget speichern
					prefsEditor = myPrefs.edit();
					// Key is the widget id as text, and the value is e.g. "<layout id>:80", so a
					// reader must split on ':' to get the layout and opacity.
					prefsEditor.putString(""+mAppWidgetId, layoutID+":"+backgroundOpacity);

					prefsEditor.commit();
					// Instanzieren der RemoteViews Objekt für den Aufruf
					RemoteViews remoteViews = new RemoteViews(
							getApplicationContext().getPackageName(), layoutID);
					String lname =  getResources().getResourceEntryName(layoutID);
					Log.i("CON", "CON="+lname);

					// Anweisung der neuen RemoteViews an das AppWidget
					appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

					// Erfolgreiches Ergebnis zurückgeben
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					// The result must be set before finish() so the host receives the widget id
					// with RESULT_OK.
					setResult(RESULT_OK, resultValue);
					// Starte den Widget-Dienst
					Intent myIntent = new Intent(getApplicationContext(),
							MyWidgetProviderService.class);
					myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
							mAppWidgetId);
					startService(myIntent);
					Log.i("CON", "CON=2");


					// Closing here ends configuration. Without it the screen would stay open after
					// OK.
					finish();

				}
				else if (style_choosen==2)
				{
					myPrefs = getApplicationContext().getSharedPreferences("myPrefs",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putString("isFilled", "0");
					prefsEditor.commit();


					// Unbox the appWidgetId from the intent

					Intent ActiveIntent = getIntent();
					Bundle extras = ActiveIntent.getExtras();

					if (extras != null) {
						mAppWidgetId = extras.getInt(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								AppWidgetManager.INVALID_APPWIDGET_ID);
					}

					// AppWidgetManager holen
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(getApplicationContext());
					// Helles Layout ist das ursprüngliche Layout des Widgets
					int layoutID = appWidgetManager.getAppWidgetInfo(mAppWidgetId).initialLayout;


					// Layout und Deckkraft für dieses Widget speichern
					prefsEditor = myPrefs.edit();
					prefsEditor.putString(""+mAppWidgetId, layoutID+":"+backgroundOpacity);

					prefsEditor.commit();
					// Instanzieren der RemoteViews Objekt für den Aufruf
					RemoteViews remoteViews = new RemoteViews(
							getApplicationContext().getPackageName(), layoutID);
					String lname =  getResources().getResourceEntryName(layoutID);
					Log.i("CON", "CON="+lname);

					// Anweisung der neuen RemoteViews an das AppWidget
					appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

					// Erfolgreiches Ergebnis zurückgeben
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					setResult(RESULT_OK, resultValue);
					// Starte den Widget-Dienst
					Intent myIntent = new Intent(getApplicationContext(),
							MyWidgetProviderService.class);
					myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
							mAppWidgetId);
					startService(myIntent);
					Log.i("CON", "CON=2");


					finish();

				} else
				Toast.makeText(getApplicationContext(), getString(R.string.kein_layout),
						Toast.LENGTH_LONG).show();
			}
		});

	}



    /**
     * Renders text into a bitmap sized to fit it. fontSize is in dp and converted to pixels, the
     * padding is one twelfth of that on each side, and the height equals the pixel size. Example:
     * 50 dp at density 2 gives 100 px, padding 8, and width equal to the text width plus 16.
     * zusatz 1 stretches glyphs by 1.1, and zusatz 1 or 2 places the baseline at size/1.15 (86 px
     * here) instead of size/1.25 (80 px).
     */
    public Bitmap getFontBitmap(Context context, String text, int color,
			int fontSize,int zusatz) {
		//get the actual font size
		int convertfontSize = convertDiptoPix(context, fontSize);
		//get the padding
		int convertPadding = convertfontSize/12; // ein Zwölftel der Schriftgröße als Padding
		// Create the paint for the Canvas
		Paint paint = new Paint();
		// Setzt den Font auf dem Canvas
		Typeface myTypeface = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "fonts/FUTURAL.TTF");
		paint.setTypeface(myTypeface);
		// Setze die Schriftfarbe
		paint.setColor(color);
		paint.setTextSize(convertfontSize);

		if (zusatz==1)
		{
			// Set before measureText below, so the computed width reflects the stretched glyphs.
			paint.setTextScaleX(1.1f);
		}

		// Turn on anti alias
		paint.setAntiAlias(true);
		// Calculate the width and height of the text
		int w = (int) (paint.measureText(text) + convertPadding * 2);
		// The height is only the font size, so parts of glyphs that extend below the baseline
		// beyond the remaining space may be cut off.
		int h = convertfontSize;
		//create the bitmap with transparent background
		Bitmap fontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

		// Generate a new canvas on which to draw the text

		Canvas myCanvas = new Canvas(fontBitmap);
		// sets padding
		float x = convertPadding;
		// print the calculation
		Log.i("DRAWTEXT", "DRAWTEXT="+text+"W="+w+"H="
				+h+"P="+convertPadding+"MEA="+paint.measureText(text)
				+"ORI="+x+"foPX="+convertfontSize
				+"foSP="+fontSize+"Zu="+zusatz);
		if (zusatz==1||zusatz==2)
		{
			myCanvas.drawText(text, x,
					(int) (convertfontSize / 1.15), paint);
		} else
			// draw the text
			myCanvas.drawText(text, x,
					(int) (convertfontSize / 1.25), paint);

		return fontBitmap;

	}

	/**
	 * Multiplies dip by the display density and truncates toward zero, e.g. 10 dp at density 1.5
	 * gives 15 px.
	 */
	public int convertDiptoPix(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip,
				context.getResources().getDisplayMetrics());
	}
}
