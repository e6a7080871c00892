/*
 * Robolectric tests that drive the main battery activity and its two side screens through the
 * framework's own lifecycle and input paths. `launch` posts a sticky battery-changed broadcast
 * before building the launcher activity, so the level is there as soon as the activity registers
 * for it. `text` and `imageResource` read back what the screens show. Menu, touch and back-key
 * tests check the activity starts and pending transitions that the activity shadow records, not
 * real navigation.
 */
package com.melravia.batteriemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 1 to 4: the main screen, its menu, the tips and the imprint screen. */
@RunWith(RobolectricTestRunner.class)
public class BatteriemonitorTest {

	/**
	 * Application context shared by all helpers; sticky broadcasts sent through it stay in place
	 * for every receiver registered later in the same test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Android launches the manifest's launcher activity with the sticky battery broadcast in place. */
	private Batteriemonitor launch(int level) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
		// Sent before the activity exists, so its receiver gets the level when it registers during
		// setup; a broadcast sent afterwards needs the main looper idled, as in
		// `levelStillUpdatesAfterLeavingAndReturning`.
		context.sendStickyBroadcast(battery);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest's launcher entry stops pointing at `Batteriemonitor`, so the test
		// never builds a screen the user would not actually get.
		assertEquals(Batteriemonitor.class.getName(), launcher.getComponent().getClassName());
		// `setup` runs create, start, post-create, resume and visible, so the screen is fully
		// drawn when the asserts read it.
		return Robolectric.buildActivity(Batteriemonitor.class, launcher).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The drawable resource that the image view's bitmap was decoded from. */
	private static int imageResource(Activity activity, int id) {
		ImageView image = (ImageView) activity.findViewById(id);
		// Works only when the view holds a `BitmapDrawable`; any other drawable type throws
		// `ClassCastException` here.
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void mainScreenShowsLevelAndRunTimes() {
		Batteriemonitor activity = launch(50);

		assertEquals("50%" + activity.getString(R.string.verbleibend), text(activity, R.id.prozent));
		assertEquals(R.drawable.huelse_inhalt_blau, imageResource(activity, R.id.akku_img));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.findViewById(R.id.akku_img).getLayoutParams();
		// With a weight sum of 100, the image's weight is the level itself; at 50% the fill takes
		// half the row.
		assertEquals(50f, params.weight, 0f);
		assertEquals(100f, ((LinearLayout) activity.findViewById(R.id.akku_img).getParent()).getWeightSum(), 0f);
		// The expected strings pin the format: hours and minutes zero-padded to two digits,
		// followed by " h".
		assertEquals("30:30 h", text(activity, R.id.musik));
		assertEquals("05:00 h", text(activity, R.id.video));
		assertEquals("04:30 h", text(activity, R.id.internet));
		assertEquals("08:30 h", text(activity, R.id.sprechen));
		assertEquals("355 " + activity.getString(R.string.standby_dauer), text(activity, R.id.standby));
	}

	@Test
	public void levelStillUpdatesAfterLeavingAndReturning() {
		// Goes through a full leave-and-return cycle with no broadcast sent first, so the check
		// below passes only if the receiver is active again after the restart.
		Batteriemonitor activity = Robolectric.buildActivity(Batteriemonitor.class).setup()
				.pause().stop().restart().start().resume().get();

		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
		// Delivery of the broadcast is queued on the main looper; idling runs it before the text
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40%" + activity.getString(R.string.verbleibend), text(activity, R.id.prozent));
	}

	@Test
	public void fillTurnsRedAtFifteenPercentAndBelow() {
		// Both sides of the threshold: 15 gives the red fill and 16 the blue one, so the red range
		// includes 15.
		assertEquals(R.drawable.huelse_inhalt_rot, imageResource(launch(15), R.id.akku_img));
		assertEquals(R.drawable.huelse_inhalt_blau, imageResource(launch(16), R.id.akku_img));
	}

	@Test
	public void deviceLineNamesTheMakerOnce() {
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setManufacturer("google");
		ShadowBuild.setModel("Pixel 9");
		// A lower-case maker name comes out with a capital first letter.
		assertEquals("Google Pixel 9. Firmware: 15", text(launch(50), R.id.modell));

		ShadowBuild.setManufacturer("samsung");
		// The model already starts with the maker's name; the expected line shows it only once,
		// not as "Samsung samsung SM-G991B".
		ShadowBuild.setModel("samsung SM-G991B");
		assertEquals("Samsung SM-G991B. Firmware: 15", text(launch(50), R.id.modell));
	}

	@Test
	public void infoIconDarkensWhilePressedAndOpensTheMenu() {
		Batteriemonitor activity = launch(50);
		ImageView info = (ImageView) activity.findViewById(R.id.info);
		long now = SystemClock.uptimeMillis();

		// A down event must set a colour filter on the icon, and the matching up event must clear
		// it again.
		info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(info.getColorFilter());
		info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(info.getColorFilter());

		info.performClick();
		// Opening the options panel is posted, so the looper is idled before the panel is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The window opens its options panel, filled by onCreateOptionsMenu.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		// No public API tells whether the options panel is open, so the window's internal panel
		// state is read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(panel, "isOpen"));
		assertNotNull(((Menu) ReflectionHelpers.getField(panel, "menu")).findItem(R.id.menu_impressum));
	}

	@Test
	public void menuOpensTipsAndImprintWithTheFade() {
		Batteriemonitor activity = launch(50);
		ShadowActivity shadow = shadowOf(activity);

		// `getNextStartedActivity` takes the oldest recorded start off the queue, so each check
		// sees only the start caused by its own click.
		shadow.clickMenuItem(R.id.menu_tipps);
		assertEquals(Batteriemonitor_info.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The enter and exit fades are the ones passed to `overridePendingTransition` for the tips
		// screen.
		assertEquals(R.anim.fade_in_short, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.fade_out_short, shadow.getPendingTransitionExitAnimationResourceId());

		shadow.clickMenuItem(R.id.menu_impressum);
		assertEquals(Impressum.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	private static void pressBack(Activity activity) {
		// Only a back key-down event is sent; the screen must answer it by starting the main
		// activity, not only by finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Batteriemonitor.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tipsScreenShowsTheTipsAndBackStartsTheMainScreen() {
		// Built with no intent extras, so the tips screen must work when opened bare.
		Batteriemonitor_info activity = Robolectric.buildActivity(Batteriemonitor_info.class).setup().get();
		assertEquals(activity.getString(R.string.spar_txt), text(activity, R.id.spar_txt));
		pressBack(activity);
	}

	@Test
	public void imprintShowsTextAndLogoAndBackStartsTheMainScreen() {
		Impressum activity = Robolectric.buildActivity(Impressum.class).setup().get();
		// The imprint text and logo come from resources; `imageResource` confirms which drawable
		// the logo bitmap was decoded from.
		assertEquals(activity.getString(R.string.impressum_txt), text(activity, R.id.impressum_txt));
		assertEquals(R.drawable.twos_logo_app, imageResource(activity, R.id.logo));
		pressBack(activity);
	}
}
