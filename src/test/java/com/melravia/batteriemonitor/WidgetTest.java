/*
 * Robolectric tests for the home-screen widgets: the configuration screen, seven size-specific
 * providers that pass drawing to `MyWidgetProviderService`, and `MRPWidget` with its
 * `WidgetUpdate` service and alarm. `place` plays the widget host by reading each provider's
 * manifest meta-data and xml, then binding a widget id. `configure` starts the configuration
 * activity that xml declares, and `runStartedService` turns the app's latest start request into a
 * created, started service. State passes between the parts through the "myPrefs" preferences: one
 * entry per widget id holding "layout:opacity", plus an "isFilled" flag. Native graphics mode
 * gives the drawn text bitmaps real pixels, and `ShadowPartialUpdate` applies partial updates so
 * their result can be read from the host view.
 */
package com.melravia.batteriemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/** Jobs 5 to 7: the configuration screen, the seven providers with MyWidgetProviderService, and MRPWidget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.ShadowPartialUpdate.class)
public class WidgetTest {

	/**
	 * XML namespace for the android: attributes read from the provider xml.
	 */
	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	final Context context = RuntimeEnvironment.getApplication();
	final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/**
	 * Opened under the same name the app uses. Widget entries are keyed by the id as a string, for
	 * example "7" maps to "layoutId:200".
	 */
	final SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

	/** Plays the widget host: binds a widget of the provider as its manifest entry and xml describe it. */
	AppWidgetProviderInfo place(Class<?> provider, int widgetId) throws Exception {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(context, provider);
		// The receiver's meta-data holds the provider xml resource under the app-widget provider
		// key.
		int xml = context.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
				.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		XmlResourceParser parser = context.getResources().getXml(xml);
		// Skips the document start and any whitespace until the root provider tag; `next()` does
		// the advancing, so the loop body stays empty.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		// Defaults to 0 when the xml gives no initial layout.
		info.initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
		// The configure attribute holds a class name, resolved against the app's own package.
		info.configure = new ComponentName(context, parser.getAttributeValue(ANDROID, "configure"));
		// Registers the id with this provider info, so the app finds the widget when it asks the
		// manager for its provider's ids.
		shadowOf(manager).addBoundWidget(widgetId, info);
		return info;
	}

	/** The host starts the provider's configuration activity for the new widget. */
	ConfigurationWidget configure(AppWidgetProviderInfo info, int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName());
		// The implicit configure intent, limited to this package, must resolve to exactly the
		// activity the provider xml names, so the manifest filter and the xml have to agree.
		assertEquals(info.configure, context.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		// The widget id extra is what the configuration screen reads to know which widget it sets
		// up.
		intent.setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(ConfigurationWidget.class, intent).setup().get();
	}

	void battery(int level) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
	}

	static Intent nextStartedService(Class<?> service) {
		// Takes the oldest queued start request off the queue; if none was made, the result is
		// null and the next line fails.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Android creates and starts the service that the app asked for. */
	void runStartedService() {
		// Start flags 0 and start id 1, as for a first start.
		Robolectric.buildService(MyWidgetProviderService.class, nextStartedService(MyWidgetProviderService.class))
				.create().startCommand(0, 1);
	}

	void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		// Idling delivers the broadcast and runs any work its receivers posted before the test
		// reads the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The colour of the most opaque pixel of drawn text; the text may be drawn a little translucent. */
	static int inkColor(Bitmap text) {
		// Starts fully transparent, so any pixel with alpha above 0 replaces it; a blank bitmap
		// returns 0.
		int ink = 0;
		for (int x = 0; x < text.getWidth(); x++) {
			for (int y = 0; y < text.getHeight(); y++) {
				// The strict comparison keeps the first pixel found at the highest alpha, scanning
				// column by column.
				if (Color.alpha(text.getPixel(x, y)) > Color.alpha(ink)) {
					ink = text.getPixel(x, y);
				}
			}
		}
		return ink;
	}

	/** Robolectric leaves partial updates out; the host applies them to the widget's current view. */
	@Implements(AppWidgetManager.class)
	public static class ShadowPartialUpdate extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// Reapplies the partial views to the view built from the widget's last full update, so
			// later reads see both.
			views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}

	View widget(int widgetId) {
		return shadowOf(manager).getViewFor(widgetId);
	}

	@Test
	public void confirmingDarkStoresTheDarkLayoutOfTheSizeAndStartsTheService() throws Exception {
		// The same id 7 is used for binding and configuring; a mismatch would make the screen set
		// up an unbound widget.
		ConfigurationWidget activity = configure(place(MyWidgetProvider_4x1.class, 7), 7);
		activity.findViewById(R.id.lay_dark).performClick();
		((SeekBar) activity.findViewById(R.id.widgetOpacity)).setProgress(200);
		activity.findViewById(R.id.button_ok).performClick();

		// The stored value is the chosen layout id, a colon, then the seek-bar opacity.
		assertEquals(R.layout.widget_layout_4x1_dark + ":200", prefs.getString("7", null));
		// Confirming also pushes the chosen layout to the widget right away, before the service
		// runs.
		assertEquals(R.layout.widget_layout_4x1_dark, widget(7).getSourceLayoutResId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
		// Runs the service that confirming asked for; that run sets "isFilled" to "1".
		runStartedService();
		assertEquals("1", prefs.getString("isFilled", null));
	}

	@Test
	public void confirmingLightStoresTheInitialLayoutAtTheDefaultOpacity() throws Exception {
		ConfigurationWidget activity = configure(place(MyWidgetProvider_1x2.class, 8), 8);
		activity.findViewById(R.id.lay_light).performClick();
		activity.findViewById(R.id.button_ok).performClick();

		// With the slider left alone, the opacity saved is 80. Light maps to the provider's plain
		// 1x2 layout.
		assertEquals(R.layout.widget_layout_1x2 + ":80", prefs.getString("8", null));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void confirmingWithNoStyleShowsAToastAndStays() throws Exception {
		ConfigurationWidget activity = configure(place(MyWidgetProvider_3x2.class, 9), 9);
		activity.findViewById(R.id.button_ok).performClick();

		assertEquals(activity.getString(R.string.kein_layout), ShadowToast.getTextOfLatestToast());
		// The screen stays open and saves nothing until a style is chosen.
		assertFalse(activity.isFinishing());
		assertFalse(prefs.contains("9"));
	}

	@Test
	public void previewsHighlightOneStyleAndTakeTheOpacity() throws Exception {
		ConfigurationWidget activity = configure(place(MyWidgetProvider_2x1.class, 10), 10);
		FrameLayout light = (FrameLayout) activity.findViewById(R.id.lay_light);
		FrameLayout dark = (FrameLayout) activity.findViewById(R.id.lay_dark);
		ImageView lightBackground = (ImageView) light.findViewById(R.id.bg_widget);
		ImageView darkBackground = (ImageView) dark.findViewById(R.id.bg_widget);
		// The previews start at 80, the same default opacity that is saved.
		assertEquals(80, lightBackground.getImageAlpha());

		light.performClick();
		// The selected frame gets a bitmap background; after the other frame is picked, the first
		// one falls back to a fully transparent colour.
		assertTrue(light.getBackground() instanceof BitmapDrawable);
		dark.performClick();
		assertTrue(dark.getBackground() instanceof BitmapDrawable);
		assertEquals(0, ((ColorDrawable) light.getBackground()).getAlpha());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.widgetOpacity);
		seekBar.setProgress(150);
		assertEquals(150, lightBackground.getImageAlpha());
		assertEquals(150, darkBackground.getImageAlpha());
		seekBar.setProgress(0);
		// A progress of 0 is raised to alpha 1 on the preview, not 0.
		assertEquals(1, darkBackground.getImageAlpha());
	}

	/**
	 * Order matters: index i goes with widget id 20 + i in the update test and 40 + i in the
	 * preferences test.
	 */
	static final Class<?>[] PROVIDERS = {MyWidgetProvider_1x1.class, MyWidgetProvider_1x2.class, MyWidgetProvider_2x1.class,
			MyWidgetProvider_3x1.class, MyWidgetProvider_3x2.class, MyWidgetProvider_4x1.class, MyWidgetProvider_4x2.class};

	@Test
	public void providerUpdateResetsTheFlagAndTheServiceRedrawsEveryWidget() throws Exception {
		int[] layouts = new int[PROVIDERS.length];
		for (int i = 0; i < PROVIDERS.length; i++) {
			layouts[i] = place(PROVIDERS[i], 20 + i).initialLayout;
		}
		// Only widget 21, the 1x2, gets a stored entry (dark layout, opacity 120); the others have
		// no entry and must keep their initial layout.
		layouts[1] = R.layout.widget_layout_1x2_dark;
		// "isFilled" starts at "1" so the test can see the provider reset it.
		prefs.edit().putString("21", layouts[1] + ":120").putString("isFilled", "1").commit();
		battery(40);

		// The update names only the 3x2 provider and id 24, yet the loop below expects all seven
		// widgets to be redrawn.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(context, MyWidgetProvider_3x2.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {24}));
		// The provider resets the flag itself, before the service it starts has run.
		assertEquals("0", prefs.getString("isFilled", null));
		runStartedService();
		assertEquals("1", prefs.getString("isFilled", null));

		// The service takes the level from the battery broadcast and redraws on each time tick.
		broadcast(new Intent(Intent.ACTION_TIME_TICK));

		for (int i = 0; i < PROVIDERS.length; i++) {
			View widget = widget(20 + i);
			assertEquals(layouts[i], widget.getSourceLayoutResId());
			// Widgets with no stored entry are drawn at opacity 50, not the 80 default of the
			// configuration screen; widget 21 takes its stored 120.
			assertEquals(i == 1 ? 120 : 50, ((ImageView) widget.findViewById(R.id.bg_widget)).getImageAlpha());
			assertEquals(40, ((ProgressBar) widget.findViewById(R.id.battery)).getProgress());
			// The 1x1 widget shows only the percentage and credit images; every other size also
			// draws time and date. All of these are text drawn into bitmaps.
			int[] images = i == 0 ? new int[] {R.id.prozent, R.id.powered_by} : new int[] {R.id.time, R.id.date, R.id.prozent, R.id.powered_by};
			for (int image : images) {
				Bitmap text = ((BitmapDrawable) ((ImageView) widget.findViewById(image)).getDrawable()).getBitmap();
				// Setting the alpha bits to full compares colour only, so 0xCCFFFFFF counts as
				// white. Widget 21 is expected to draw black text and the others white.
				assertEquals(i == 1 ? Color.BLACK : Color.WHITE, inkColor(text) | 0xFF000000);
			}
		}
	}

	/**
	 * Android 7 and later refuse world-readable preferences to the apps that target them. Each part
	 * opens the preferences first here, as it does when it runs in a new process.
	 */
	@Test
	public void everyPartOpensThePreferencesOnATargetThatRefusesWorldReadableFiles() throws Exception {
		// A target of Android 7 makes the framework refuse world-readable preferences, so any part
		// that asks for that mode fails here.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		for (int i = 0; i < PROVIDERS.length; i++) {
			AppWidgetProviderInfo info = place(PROVIDERS[i], 40 + i);
			// Clears the context shadow's state before each part runs, so each one opens the
			// preferences from scratch.
			ShadowContextImpl.reset();
			// Android hands the update to the one provider that it names.
			((BroadcastReceiver) PROVIDERS[i].getDeclaredConstructor().newInstance()).onReceive(context,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {40 + i}));
			ShadowContextImpl.reset();
			runStartedService();
			ShadowContextImpl.reset();
			ConfigurationWidget activity = configure(info, 40 + i);
			// Alternates dark and light by index, so both styles are confirmed across the seven
			// providers.
			activity.findViewById(i % 2 == 0 ? R.id.lay_dark : R.id.lay_light).performClick();
			activity.findViewById(R.id.button_ok).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void withNoWidgetPlacedTheServiceResetsTheFlagAndStopsRedrawing() {
		prefs.edit().putString("isFilled", "1").commit();
		// The service is started with no widget bound anywhere; this request is what
		// `runStartedService` then consumes.
		context.startService(new Intent(context, MyWidgetProviderService.class));
		runStartedService();
		// With no widget placed, the service resets the flag to "0".
		assertEquals("0", prefs.getString("isFilled", null));

		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		// A later time tick leaves the flag at "0", showing that no redraw happened after the
		// reset.
		assertEquals("0", prefs.getString("isFilled", null));
	}

	@Test
	public void mrpWidgetRedrawsOnEachAlarmWhileTheScreenIsOn() throws Exception {
		place(MRPWidget.class, 30);
		// The enabled broadcast for `MRPWidget` must start `WidgetUpdate`.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(context, MRPWidget.class)));
		// The service is only created, not started; the test calls `onHandleIntent` by hand with
		// each start request.
		WidgetUpdate service = Robolectric.buildService(WidgetUpdate.class, nextStartedService(WidgetUpdate.class)).create().get();

		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The repeating alarm's interval is `UPDATE_FREQUENCY_SEC` converted to milliseconds.
		assertEquals(WidgetUpdate.UPDATE_FREQUENCY_SEC * 1000, alarm.getIntervalMs());
		shadowOf(alarms).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm queues a new start of `WidgetUpdate`, which is handled here directly.
		service.onHandleIntent(nextStartedService(WidgetUpdate.class));
		// On a device the battery state reaches the receiver after updateMRP has drawn the widget.
		battery(60);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress shows 60, the level sent after the redraw, so the level that arrives later
		// still reaches the widget.
		assertEquals(60, ((ProgressBar) widget(30).findViewById(R.id.battery)).getProgress());

		// The host rebuilds the widget from its last full update, as after a rotation.
		shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(30);
		View widget = widget(30);
		// After the rebuild from the last full update, the time image is still set, so the full
		// update carries it and not only a partial one.
		assertNotNull(((ImageView) widget.findViewById(R.id.time)).getDrawable());
		// Clicking the widget content must start the main activity.
		widget.findViewById(R.id.widget_content).performClick();
		assertEquals(Batteriemonitor.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		service.onHandleIntent(new Intent());
		// With the screen off, handling an update leaves no alarm scheduled.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void userPresentStartsWidgetUpdateOnlyWithAnMrpWidgetPlaced() throws Exception {
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// With no `MRPWidget` placed, unlocking the device starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		place(MRPWidget.class, 31);
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Once an `MRPWidget` is placed, unlocking the device starts `WidgetUpdate`.
		nextStartedService(WidgetUpdate.class);
	}
}
