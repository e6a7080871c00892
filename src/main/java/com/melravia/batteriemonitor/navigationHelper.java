/*
 * Base activity that counts started activities in static fields shared by every subclass, so it
 * can tell a return from background and finish activities on stop. It also sets a background image
 * on view_content and formats hours and minutes as HH:MM.
 */
package com.melravia.batteriemonitor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.FrameLayout;

public class navigationHelper extends FragmentActivity {

	static int appFromBackground = 0;
	static int LeaveActivity = 0;
	static int activity_counter = 0;
	FrameLayout view_content;

	boolean closeApp = false;

	public void onStart() {
		super.onStart();

		// Paired with the decrement in onStop, this keeps the number of currently started
		// activities.
		activity_counter++;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// onRestart runs before onStart's increment, so a zero count means no activity was started
		// and the app is returning from background.
		if (activity_counter == 0) {
			appFromBackground = 1;
			Log.i("APP", "BACK FROM BACKGROUND");
		}

	}

	@Override
	protected void onStop() {
		Log.i("STOP", "STOP");

	
			Log.i("FINISH", "FINISH=STOP");

			activity_counter--;

			// Ends the whole process only when the static LeaveActivity is 1 and this instance's
			// closeApp is set.
			if (LeaveActivity == 1 && closeApp) {

				closeApp = false;
				Log.i("FINISH", "FINISH=CLOSE=" + closeApp);
				System.exit(0);

			}

			// After the decrement, a nonzero count means another activity is still started, so
			// this one is finished; the last one is not.
			if (activity_counter != 0) {

				finish();
				Log.i("FINISH", "FINISH");
			}
		
		super.onStop();
	}

	protected void setBackGround(Activity act, int mode) {
		
		
		view_content = (FrameLayout) findViewById(R.id.view_content);

		// Mode 0 selects hintergrund; any other value selects hintergrund_config.
		if (mode == 0) {
			view_content.setBackgroundDrawable(new BitmapDrawable(getResources(), 
					BitmapFactory.decodeResource(getResources(), R.drawable.hintergrund)));
		} else {
			
			view_content.setBackgroundDrawable(new BitmapDrawable(getResources(), 
					BitmapFactory.decodeResource(getResources(), R.drawable.hintergrund_config)));
		}

	}

	/**
	 * Pads each part below 10 with a leading zero: (5, 7) gives "05:07", (12, 30) gives "12:30";
	 * values above 99 keep all digits.
	 */
	protected String setAkkuTimeText(int hours, int minutes) {

		String information;

		if (hours < 10) {
			information = "0" + hours;
		} else {
			information = "" + hours;
		}

		if (minutes < 10) {
			information += ":0" + minutes;
		} else {
			information += ":" + minutes;
		}

		return information;
	}

}
