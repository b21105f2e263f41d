/*
 * Tests the lock screen's behaviour, each test building its own RunActivity or service and
 * advancing the main looper's fake clock with idle so posted and delayed work runs. Shared helpers
 * build the lock screen while recording every MediaPlayer created, raise the video surface and the
 * size report a real player sends, register media info for the bundled default video, install
 * packages for other apps and themes, and find views by type depth first. A SurfaceView shadow
 * hands the image widget a real bitmap so pixel colours can be checked.
 */
package com.velroria.homeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.velroria.homeguard.defaulttheme.MediaInfoManager;
import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.defaulttheme.SettingActivity;
import com.velroria.homeguard.libs.page.DockBar;
import com.velroria.homeguard.libs.page.HgContainerWidget;
import com.velroria.homeguard.libs.page.PageGroup;
import com.velroria.homeguard.libs.page.PageLayout;
import com.velroria.homeguard.libs.widget.HgClockWidget;
import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgUnlockWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The lock screen's jobs, the clock and the container, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
	/**
	 * Asset path of the bundled video; the offset openFd gives for it keys the video's registered
	 * media info.
	 */
	private static final String DEFAULT_VIDEO = "defaultVideo/default_video_360x600.mp4";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created since lockScreen set the listener, in creation order; the last
	 * entry is the current player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/** TemplateManager keeps its list for the JVM's life; each test starts and ends without one. */
	@Before
	@After
	public void resetStatics() {
		// DataSource.reset also clears the descriptor transform that assetSource installs.
		DataSource.reset();
		ReflectionHelpers.setStaticField(TemplateManager.class, "instance", null);
	}

	@Test
	public void screenOffStartsItemZeroAndHoldsWakeLockUnlessInCall() {
		// Only created, never given a start command; the test relies on creation alone being
		// enough for screen off to act.
		Robolectric.buildService(HgRunService.class).create();
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screenOff();
		// While a call is off the hook, screen off must open nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		screenOff();
		Intent run = shadowOf(app).getNextStartedActivity();
		assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
		// The most recently created wake lock anywhere, taken to be the one acquired for this
		// screen off.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// After 15 s of simulated time the lock must have been released.
		idle(15000);
		assertFalse(lock.isHeld());
	}

	@Test
	public void onlyThisAppsBroadcastsTurnTheKeyguardOffOrFinishTheLockScreen() throws Exception {
		HgRunService service = Robolectric.buildService(HgRunService.class).create().get();
		// Read by field name, so renaming keyguardLock in HgRunService breaks this test.
		KeyguardManager.KeyguardLock keyguard = ReflectionHelpers.getField(service, "keyguardLock");
		RunActivity run = lockScreen().get();
		Context other = otherApp();
		// Sent from another package's context; both broadcasts must be ignored, so the keyguard
		// stays enabled and the lock screen stays open.
		other.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_APP_OPTON").putExtra("pkgName", app.getPackageName()));
		other.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_FINISH"));
		idle(0);
		assertTrue(shadowOf(keyguard).isEnabled());
		assertFalse(run.isFinishing());

		// the info screen's option switch
		app.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_APP_OPTON").putExtra("pkgName", app.getPackageName()));
		idle(0);
		// The same broadcast from this app's own context does disable the keyguard.
		assertFalse(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void clockShowsTodaysDateWeekdayAndTime() {
		// Expected image names are computed before the lock screen is built and again after the
		// slots are read.
		List<String> before = clockImages(System.currentTimeMillis());
		HgClockWidget clock = find(lockScreen().get(), HgClockWidget.class);
		List<String> shown = new ArrayList<>();
		for (int id : new int[] { R.id.slot_year_thousands, R.id.slot_year_ones, R.id.slot_month_tens, R.id.slot_month_ones,
				R.id.slot_day_tens, R.id.slot_day_ones, R.id.slot_weekday, R.id.slot_time_tens, R.id.slot_time_ones,
				R.id.slot_time_tens2, R.id.slot_time_ones2, R.id.slot_time_ampm }) {
			ImageView slot = clock.findViewById(id);
			// Each slot's drawable is named by the resource it was created from, so the lists
			// compare resource names in slot order.
			shown.add(app.getResources().getResourceEntryName(shadowOf(slot.getDrawable()).getCreatedFromResId()));
		}
		// The clock reads the real time; a minute may turn while the lock screen is built.
		List<String> after = clockImages(System.currentTimeMillis());
		// If the shown list equals the earlier expectation it is compared to that, otherwise to
		// the later one, so a turning minute passes while a wrong image fails against both.
		assertEquals(shown.equals(before) ? before : after, shown);
	}

	@Test
	public void slideToUnlockFinishesPastNinetyPercentOnly() {
		RunActivity run = lockScreen().get();
		HgUnlockWidget unlock = find(run, HgUnlockWidget.class);
		View handle = unlock.findViewById(R.id.unlock_handle);
		// Handle travel is track width minus handle width; a 300 px track and a 60 px handle give
		// 240 px.
		int track = unlock.findViewById(R.id.unlock_track).getWidth() - handle.getWidth();

		// Half the travel stays below ninety percent, so the handle moves but is back at margin 0
		// within 500 ms and the activity stays.
		drag(run, unlock, track / 2);
		assertTrue(((FrameLayout.LayoutParams) handle.getLayoutParams()).leftMargin > 0);
		idle(500);
		assertFalse(run.isFinishing());
		assertEquals(0, ((FrameLayout.LayoutParams) handle.getLayoutParams()).leftMargin);

		// 95 percent of the travel, e.g. 228 of 240 px, is past the threshold, so the lock screen
		// finishes.
		drag(run, unlock, track * 95 / 100);
		idle(500);
		assertTrue(run.isFinishing());
	}

	@Test
	public void dockOpensOnMenuTogglesSoundAndOpensSettings() throws Exception {
		// Registers the default video with an audio track, which leaves the sound toggle enabled.
		audioAsset(true);
		RunActivity run = lockScreen().get();
		MediaPlayer player = startVideo(run);
		// Only the key-up of MENU is sent, and it alone opens the dock.
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		DockBar dock = run.findViewById(R.id.dockbar);
		assertTrue(dock.isExpanded());
		assertEquals(View.VISIBLE, dock.getVisibility());
		// The dock collapses on its own within 3 s.
		idle(3000);
		assertFalse(dock.isExpanded());
		// Reopened so the dock's buttons can be clicked.
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

		run.findViewById(R.id.dock_toggles_sound).performClick();
		// The first click brings volume to 1 and a second back to 0, so playback starts muted.
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
		run.findViewById(R.id.dock_toggles_sound).performClick();
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

		// The icon opens SettingActivity and also finishes the lock screen.
		run.findViewById(R.id.dock_toggles_icon).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
		assertTrue(run.isFinishing());
	}

	@Test
	public void dockFlingsUpThroughItsPagesAndBackClosesIt() {
		RunActivity run = lockScreen().get();
		DockBar dock = run.findViewById(R.id.dockbar);
		// Two extra children give the dock three pages.
		dock.addView(new View(run));
		dock.addView(new View(run));
		// Lets the new children be laid out so that their tops are known.
		idle(100);
		// the menu key opens it; each upward fling toggles it on to its next page
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		dock.toggle();
		dock.toggle();
		// Two toggles after the menu key leave the scroll on child 2, the third page.
		assertEquals(dock.getChildAt(2).getTop(), dock.getScrollY());

		// Both the down and up of BACK are sent; the open dock takes them, so the activity does
		// not finish.
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dock.isExpanded());
		assertFalse(run.isFinishing());
	}

	@Test
	public void everyPageTakesTheGroupsLayoutMode() {
		PageGroup group = lockScreen().get().findViewById(R.id.main_page_group);
		// Added after the group was built, so only setState can hand it the group's layout mode.
		PageLayout second = new PageLayout(app, null);
		group.addView(second, 1);
		group.setState(1);
		// a page in layout mode 1 takes every touch
		assertTrue(second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
	}

	@Test
	public void videoWithoutAudioDisablesSoundToggle() throws Exception {
		// Media info but no HAS_AUDIO metadata, so the video is reported as having no audio.
		audioAsset(false);
		RunActivity run = lockScreen().get();
		// One second lets the widget inspect the video before the toggle is checked.
		idle(1000);
		assertFalse(run.findViewById(R.id.dock_toggles_sound).isEnabled());
	}

	@Test
	public void bootAndUpdateStartTheGuardOnlyWhenOn() {
		// With GUARDONOFF unset, boot starts neither the lock screen nor a service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());

		// commit writes synchronously, so the next broadcast's receiver sees the flag.
		flags().edit().putBoolean("com.velroria.homeguard.GUARDONOFF", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(RunActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Both services must be requested, HgRunService before WeatherServer.
		assertServicesStarted();

		// Robolectric registers the manifest receiver under one filter without its <data>, so the
		// package broadcast is handed to a new receiver the way Android does.
		new HgBootReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertServicesStarted();
	}

	@Test
	public void fullOnMakesNextLockScreenFullScreen() throws Exception {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 0);
		// Held once: with target SDK 10 each getSharedPreferences reloads a file not yet written,
		// and a reload that ends after the receiver's write drops it.
		SharedPreferences flags = flags();
		app.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_APP_FULLON").putExtra("pkgName", app.getPackageName()));
		idle(0);
		// The receiver writes the flag on a thread of its own.
		for (int i = 0; i < 2000 && !flags.contains("com.velroria.homeguard.FULLSCREENONOFF"); i++) {
			Thread.sleep(5);
		}
		assertTrue(flags.getBoolean("com.velroria.homeguard.FULLSCREENONOFF", false));
		// Only a lock screen built after the flag is written is checked for FLAG_FULLSCREEN.
		int windowFlags = lockScreen().get().getWindow().getAttributes().flags;
		assertTrue((windowFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void videoPlaysDefaultAssetAndTapKeepsPosition() throws Exception {
		mediaAsset();
		ActivityController<RunActivity> controller = lockScreen();
		MediaPlayer player = startVideo(controller.get());
		// The player must get the asset's descriptor, matched through the offset key that
		// assetSource sets up.
		assertEquals(assetSource(), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Two seconds of simulated playback give the saved position a known value.
		idle(2000);

		find(controller.get(), SurfaceView.class).performClick();
		assertFalse(player.isPlaying());
		int kept = app.getSharedPreferences("com.velroria.homeguard.DEFAULT", 0).getInt("com.velroria.homeguard.DEFAULT.VIDEO_CURRPOS", -1);
		// The tap pauses and stores the position: 2000 ms after 2 s of play.
		assertEquals(2000, kept);

		// Pausing and resuming the activity builds a new player, which must seek to the kept
		// position.
		controller.pause().resume();
		MediaPlayer next = players.get(players.size() - 1);
		assertNotEquals(player, next);
		// The new player gets the same size report the first one got in startVideo before its
		// position is read.
		reportVideoSize(next);
		assertEquals(kept, next.getCurrentPosition());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = CanvasSurfaceView.class)
	public void imageSlideshowFadesAndSlidesThroughChosenImages() throws Exception {
		// Two solid 40x120 px images, joined with | as the stored path list.
		chooseImages(jpeg("red", Color.RED) + "|" + jpeg("blue", Color.BLUE));
		RunActivity run = lockScreen().get();
		// 400 ms lets the first image reach the shadow's frame.
		idle(400);
		String first = centreColour();
		// Twelve seconds later the other image must be at the centre; the start order is not
		// fixed, so both orders pass.
		idle(12000);
		String turns = first + " then " + centreColour();
		assertTrue(turns, turns.equals("red then blue") || turns.equals("blue then red"));

		((ViewGroup) find(run, HgImageWidget.class)).getChildAt(1).performClick();
		int frames = CanvasSurfaceView.frames;
		idle(1000);
		assertEquals(frames, CanvasSurfaceView.frames);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = CanvasSurfaceView.class)
	public void imageSlideshowWhoseOnlyImageIsGoneShowsNoImage() throws Exception {
		chooseImages(jpeg("red", Color.RED));
		HgImageWidget images = find(lockScreen().get(), HgImageWidget.class);
		idle(400);
		// A path in the temp folder that is never created.
		String gone = new File(tmp.getRoot(), "gone.jpg").getPath();
		// the settings choose other images while it is shown, then the lock screen opens anew
		chooseImages(gone);
		// The widget is told of the change while shown; then a new lock screen opens with only the
		// missing file chosen.
		images.onDataChanged();
		idle(400);
		RunActivity again = lockScreen().get();
		idle(400);
		assertNotNull(find(again, HgImageWidget.class));
		// chooseImages made a fresh frame, so a centre pixel of 0, fully transparent, means
		// nothing was drawn.
		assertEquals(0, CanvasSurfaceView.frame.getPixel(160, 235));
	}

	@Test
	public void containerTakesTurnsWhileShownAndStopsOnPause() {
		ActivityController<RunActivity> controller = lockScreen();
		HgContainerWidget container = find(controller.get(), HgContainerWidget.class);
		View clock = container.getChildAt(0), weather = container.getChildAt(1);
		// The clock, child 0, is shown first.
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals(View.INVISIBLE, weather.getVisibility());
		// After 4 s, past one 3 s turn, the weather child has taken over.
		idle(4000);
		assertEquals(View.INVISIBLE, clock.getVisibility());
		assertEquals(View.VISIBLE, weather.getVisibility());
		idle(4000);
		assertEquals(View.VISIBLE, clock.getVisibility());

		// After pause the turns stop: 4 s later the clock is still the visible child.
		controller.pause();
		idle(4000);
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals(View.INVISIBLE, weather.getVisibility());
	}

	@Test
	public void activityGroupShowsRunActivityAndFinishesOnActionFinish() throws Exception {
		Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// Robolectric's ActivityThread has no system context and its package manager no SDK
		// sandbox name, which LocalActivityManager's launch asks for while this flag is on.
		FakeFeatureFlagsImpl noSandbox = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		noSandbox.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Swapped only for this test and restored in finally, so other tests keep the real flags.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", noSandbox);
		try {
			HgRunActivityGroup group = Robolectric.buildActivity(HgRunActivityGroup.class).setup().get();
			idle(0);
			ViewGroup content = group.findViewById(android.R.id.content);
			// The group's content view is the run activity's PageGroup itself.
			assertTrue(content.getChildAt(0) instanceof PageGroup);
			assertNotNull(find(group, HgUnlockWidget.class));

			// ACTION_FINISH from another package is ignored; only this app's own broadcast
			// finishes the group.
			otherApp().sendBroadcast(new Intent("com.velroria.homeguard.ACTION_FINISH"));
			idle(0);
			assertFalse(group.isFinishing());
			app.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_FINISH"));
			idle(0);
			assertTrue(group.isFinishing());
		} finally {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		}
	}

	@Test
	public void themesListDefaultAndInstalledPackageSortedByName() throws Exception {
		ComponentName theme = new ComponentName("org.example.aurora", "org.example.aurora.AuroraActivity");
		// The theme's own resources, its name and preview, built by aapt from src/test/theme.
		installPackage(theme, new File("target/test-theme.ap_").getAbsolutePath(), true);
		// and a theme package that names no preview
		ComponentName plain = new ComponentName("org.example.plain", "org.example.plain.PlainActivity");
		installPackage(plain, null, true);

		TemplateManager.getInstance().loadItems(app);
		TemplateManager tm = TemplateManager.getInstance();
		// Three items: the two installed themes and the built-in default, with Aurora before
		// Default and the package naming no preview expected last.
		assertEquals(3, tm.getCount());
		assertEquals("Aurora", tm.getItem(0).getAppName());
		assertEquals(theme.getClassName(), tm.getItem(0).getClsName());
		assertNotNull(tm.getItem(0).getPreview());
		assertEquals("Default", tm.getItem(1).getAppName());
		assertEquals(RunActivity.class.getName(), tm.getItem(1).getClsName());
		assertEquals(plain.getClassName(), tm.getItem(2).getClsName());
		assertNull(tm.getItem(2).getPreview());
	}

	/** Hands the widgets' surfaces a real bitmap canvas, which Robolectric's holder does not give. */
	@Implements(SurfaceView.class)
	public static class CanvasSurfaceView extends ShadowSurfaceView {
		/**
		 * Shared by every shadowed surface; chooseImages replaces it with a fresh 320x470 bitmap.
		 */
		static Bitmap frame;
		/**
		 * Counts lockCanvas calls, which is how a test sees whether drawing has stopped.
		 */
		static int frames;
		/**
		 * lockCanvas hands out a canvas on frame in place of a real surface.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				frames++;
				return new Canvas(frame);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Stores the images as the media card's current choice, as SettingActivity does. */
	private void chooseImages(String paths) {
		SharedPreferences widgetPrefs = app.getSharedPreferences("com.velroria.homeguard.DEFAULT", 0);
		widgetPrefs.edit().putString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", paths).commit();
		MediaInfoManager media = new MediaInfoManager(app);
		media.addExternalItem(4);
		// The index the manager reports after addExternalItem(4) is saved as CURRENT_MEDIA, next
		// to the stored paths.
		widgetPrefs.edit().putInt("com.velroria.homeguard.DEFAULT.CURRENT_MEDIA", media.getCurrentIndex()).commit();
		media.release();
		// A new frame on every call, so pixels from an earlier lock screen do not carry over.
		CanvasSurfaceView.frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
	}

	/** An app of another package, installed beside this one. */
	private Context otherApp() throws Exception {
		installPackage(new ComponentName("org.example.other", "org.example.other.Main"), null, false);
		// createPackageContext needs the package installed first; broadcasts sent through this
		// context come from that package.
		return app.createPackageContext("org.example.other", 0);
	}

	private void installPackage(ComponentName activity, String resources, boolean theme) {
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = activity.getPackageName();
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		// The theme's resource file, or null for a package without resources.
		pkg.applicationInfo.publicSourceDir = resources;
		pkg.applicationInfo.dataDir = tmp.getRoot().getPath();
		shadowOf(app.getPackageManager()).installPackage(pkg);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		// Only theme packages get the HOMEGUARD action and category, which the theme list test
		// depends on.
		if (theme) {
			IntentFilter filter = new IntentFilter("com.velroria.homeguard.action.HOMEGUARD");
			filter.addCategory("com.velroria.homeguard.category.HOMEGUARD");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
		}
	}

	private static List<String> clockImages(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		// HOUR runs 0 to 11 and 0 is shown as 12, so both 0:30 and 12:30 give hour 12.
		int h = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR), min = c.get(Calendar.MINUTE);
		String week = new String[] { "sun", "mon", "tue", "wed", "thu", "fri", "sat" }[c.get(Calendar.DAY_OF_WEEK) - 1];
		// Months reuse the year digit images; month 3, day 7 at 2:05 pm gives clock_year_0,
		// clock_year_3, clock_day_0, clock_day_7, clock_hour_0, clock_hour_2, clock_minute_0,
		// clock_minute_5 and clock_pm.
		return Arrays.asList("clock_year_" + y / 1000, "clock_year_" + y % 10, "clock_year_" + m / 10, "clock_year_" + m % 10,
				"clock_day_" + d / 10, "clock_day_" + d % 10, "clock_week_" + week, "clock_hour_" + h / 10, "clock_hour_" + h % 10,
				"clock_minute_" + min / 10, "clock_minute_" + min % 10, c.get(Calendar.AM_PM) == Calendar.AM ? "clock_am" : "clock_pm");
	}

	private static String centreColour() {
		// Pixel (160, 235) lies near the centre of the 320x470 frame.
		int c = CanvasSurfaceView.frame.getPixel(160, 235);
		// The thresholds allow for JPEG loss; a blend midway through a fade counts as mixed.
		return Color.red(c) > 200 && Color.blue(c) < 60 ? "red" : Color.blue(c) > 200 && Color.red(c) < 60 ? "blue" : "mixed";
	}

	private String jpeg(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = tmp.newFile(name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	private ActivityController<RunActivity> lockScreen() {
		// Set before building, so the activity's first MediaPlayer is recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<RunActivity> controller = Robolectric.buildActivity(RunActivity.class).setup();
		// idle(0) runs work posted during setup without moving the clock.
		idle(0);
		return controller;
	}

	/** The surface comes up and the player reports the video's size, as Android does. */
	private MediaPlayer startVideo(RunActivity run) {
		SurfaceView surface = find(run, SurfaceView.class);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric never creates the surface, so each registered callback is told it was
		// created.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// The player created in response is the last one recorded.
		MediaPlayer player = players.get(players.size() - 1);
		reportVideoSize(player);
		return player;
	}

	private void reportVideoSize(MediaPlayer player) {
		idle(0);
		MediaPlayer.OnVideoSizeChangedListener l = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		// 360x600 matches the default video's file name; the widget's size listener is reached
		// through the player's field and called directly.
		l.onVideoSizeChanged(player, 360, 600);
		idle(0);
	}

	/** Keys the bundled asset by its offset in the package, since each openFd gives a new descriptor. */
	private DataSource assetSource() throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor afd = app.getAssets().openFd(DEFAULT_VIDEO);
		return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	private void mediaAsset() throws Exception {
		// Registers a 20 s duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(assetSource(), new ShadowMediaPlayer.MediaInfo(20000, 0));
	}

	private void audioAsset(boolean audio) throws Exception {
		mediaAsset();
		if (audio) {
			ShadowMediaMetadataRetriever.addMetadata(assetSource(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
		}
	}

	private void drag(RunActivity run, View unlock, int dx) {
		int[] at = new int[2];
		unlock.getLocationInWindow(at);
		// The touch starts 10 px right of and 20 px below the widget's top-left corner in window
		// coordinates.
		float x = at[0] + 10, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		// Down and a first move at the start point, then a move and up at the end, 20 ms apart.
		float[] xs = { x, x, x + dx, x + dx };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < xs.length; i++) {
			run.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
		}
	}

	private void screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
	}

	private void assertServicesStarted() {
		assertEquals(HgRunService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(WeatherServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private SharedPreferences flags() {
		return app.getSharedPreferences("com.velroria.homeguard", 0);
	}

	private static void idle(long ms) {
		// Advances the main looper's fake clock by ms and runs all that is due; 0 runs only work
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static <T> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth first, parents before children; returns null when no view of the type exists.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
