/*
 * Drives SettingActivity, launched through HgSettingsActivity, and checks what its controls write
 * to the com.velroria.homeguard.DEFAULT preferences and show in the preview PageGroup. Setup
 * builds the launcher and the settings screen from the launcher's intent, then idles a second.
 * Tests open a card, idle 600 ms for its transition and act on it. Slide switches go through tap,
 * because they move only as frames are drawn. The info-screen tests build HgInfoActivity and check
 * its share dialog, option switch and e-mail entry.
 */
package com.velroria.homeguard.defaulttheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velroria.homeguard.HgRunService;
import com.velroria.homeguard.HgSettingsActivity;
import com.velroria.homeguard.R;
import com.velroria.homeguard.WeatherServer;
import com.velroria.homeguard.commonui.CitySearch;
import com.velroria.homeguard.libs.page.HgContainerWidget;
import com.velroria.homeguard.libs.widget.HgMemoWidget;
import com.velroria.homeguard.libs.widget.HgUnlockWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;
import com.velroria.tiffany.widget.TFSlideSwitchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity's guard switch, cards, media history and info screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Holds the JPEG files the history test stores as image paths.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SettingActivity settings;
	private SharedPreferences widgets;
	/**
	 * Records the services started and stopped and the broadcasts sent by the whole application,
	 * in order.
	 */
	private ShadowApplication app;

	@Before
	public void openSettings() {
		// Only the intent the launcher started is used, so the settings screen opens as it would
		// from the launcher.
		HgSettingsActivity launcher = Robolectric.buildActivity(HgSettingsActivity.class).setup().get();
		settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		idle(1000); // the cards are put aside one second after the screen opens
		widgets = settings.getSharedPreferences("com.velroria.homeguard.DEFAULT", 0);
		app = shadowOf(settings.getApplication());
	}

	@Test
	public void guardSwitchIsOnAtFirstRunAndTappingItOffStopsTheServices() {
		TFSlideSwitchView guard = settings.findViewById(R.id.toggle_homeguard);
		// The on/off flags live in a separate preferences file from the widget settings.
		SharedPreferences flags = settings.getSharedPreferences("com.velroria.homeguard", 0);
		assertTrue(guard.isOn());
		assertTrue(flags.getBoolean("com.velroria.homeguard.GUARDONOFF", false));
		assertEquals(settings.getString(R.string.setting_homeguard_on_toast), ShadowToast.getTextOfLatestToast());
		// On first run the services start in this order: HgRunService first, then WeatherServer.
		assertEquals(HgRunService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(WeatherServer.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// Drains the stop records left from startup, so the checks after the tap see only the
		// stops the tap causes.
		while (app.getNextStoppedService() != null) {
		}
		tap(guard);
		// The default of true makes the false read prove the tap wrote the flag.
		assertFalse(flags.getBoolean("com.velroria.homeguard.GUARDONOFF", true));
		assertEquals(HgRunService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(WeatherServer.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void memoCardStoresTextAndSizeWhichThePreviewShows() {
		View memoButton = settings.findViewById(R.id.card_memo_button);
		memoButton.performClick();
		// The button is disabled during the card transition and both card buttons are enabled
		// again 600 ms later.
		assertFalse(memoButton.isEnabled());
		idle(600);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.card_memo_layout).getVisibility());
		assertTrue(memoButton.isEnabled() && settings.findViewById(R.id.card_weather_button).isEnabled());

		TextView memo = settings.findViewById(R.id.memoedittext);
		memo.setText("Buy milk");
		// The size button saves the typed text along with size 23.
		settings.findViewById(R.id.memo_mode_23).performClick();
		assertEquals("Buy milk", widgets.getString("com.velroria.homeguard.DEFAULT.MEMO_INPUT", null));
		assertEquals(23, widgets.getInt("com.velroria.homeguard.DEFAULT.MEMO_SIZE", 0));
		TextView shown = widget(HgMemoWidget.class).findViewById(R.id.widget_memo);
		assertEquals("Buy milk", shown.getText().toString());
		// Converts 23 sp to pixels with the screen's display metrics; the check allows a 0.01 px
		// difference.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, settings.getResources().getDisplayMetrics());
		assertEquals(size, shown.getTextSize(), 0.01f);
		memo.setText("A memo of more than twenty characters");
		// Only the first 20 characters are kept: "A memo of more than " is exactly 20, including
		// its trailing space.
		assertEquals("A memo of more than ", widgets.getString("com.velroria.homeguard.DEFAULT.MEMO_INPUT", null));
	}

	@Test
	public void unlockCardTypeOneSwitchesThePreviewToTheCircleLayout() {
		settings.findViewById(R.id.card_unlock_button).performClick();
		idle(600);
		settings.findViewById(R.id.unlock_type_1).performClick();
		assertEquals(1, widgets.getInt("com.velroria.homeguard.DEFAULT.UNLOCK_TYPE", 0));
		View handle = widget(HgUnlockWidget.class).findViewById(R.id.unlock_handle);
		// Unlock type 1 gives the handle a GradientDrawable background.
		assertTrue(handle.getBackground() instanceof GradientDrawable);
	}

	@Test
	public void weatherCardStoresColourUnitAndCity() {
		settings.findViewById(R.id.card_weather_button).performClick();
		idle(600);
		settings.findViewById(R.id.widget_bg_checkbox_blue).performClick();
		// The blue checkbox is index 1 of bgColors; that index is stored, and its colour is
		// applied to the screen and both preview widgets.
		int colour = SettingWeatherLayout.bgColors[1];
		assertEquals(1, widgets.getInt("com.velroria.homeguard.DEFAULT.BGCOLOR", 0));
		assertEquals(colour, colour(settings.findViewById(R.id.screenlayout)));
		assertEquals(colour, colour(widget(HgContainerWidget.class)));
		assertEquals(colour, colour(widget(HgUnlockWidget.class).findViewById(R.id.unlock_background)));
		settings.findViewById(R.id.fahrenheiticon).performClick();
		// Each unit's default is the opposite of the expected value, so each read proves its click
		// wrote the setting.
		assertFalse(widgets.getBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", true));
		settings.findViewById(R.id.celsiusicon).performClick();
		assertTrue(widgets.getBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", false));

		settings.findViewById(R.id.selectcitybutton).performClick();
		ShadowActivity.IntentForResult search = shadowOf(settings).getNextStartedActivityForResult();
		// The city pick goes to CitySearch under request code 102.
		assertEquals(102, search.requestCode);
		assertEquals(CitySearch.class.getName(), search.intent.getComponent().getClassName());
		Intent city = new Intent().putExtra("cityCode", "KSXX0037").putExtra("cityName", "Seoul, South Korea");
		// Feeds a city result directly, without running CitySearch.
		shadowOf(settings).receiveResult(search.intent, Activity.RESULT_OK, city);
		assertEquals("KSXX0037", widgets.getString("com.velroria.homeguard.DEFAULT.CITYCODE", null));
		assertEquals("Seoul, South Korea", widgets.getString("com.velroria.homeguard.DEFAULT.CITYNAME", null));
		assertEquals("Seoul, South Korea", ((TextView) settings.findViewById(R.id.selectcitytext)).getText().toString());
		// After storing the city, the screen's latest broadcast is REQUEST_WEATHER for the picked
		// code.
		Intent request = lastBroadcast();
		assertEquals(WeatherServer.REQUEST_WEATHER, request.getAction());
		assertEquals("KSXX0037", request.getStringExtra("cityCode"));
	}

	@Test
	public void historySlotsSelectDefaultVideosAndLastImagesAndThePreviewPlaysAndPauses() throws IOException {
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every data source reports a 20000 ms duration, so any video, default or picked, can be
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		settings.findViewById(R.id.card_media_button).performClick();
		idle(600);
		MediaInfoManager media = settings.pageGroup.getMediaInfo();
		settings.findViewById(R.id.slot1icon_frame).performClick();
		idle(0);
		// Slot 1 selects index 1 and stores the 480x360 default video; slot 0 then selects index 0
		// and the 360x600 one.
		assertEquals(1, media.getCurrentIndex());
		assertEquals("defaultVideo/default_video_480x360.mp4", storedVideo());
		assertTrue(settings.findViewById(R.id.slot1icon_frame).isSelected());
		settings.findViewById(R.id.slot0icon_frame).performClick();
		assertEquals(0, media.getCurrentIndex());
		assertEquals("defaultVideo/default_video_360x600.mp4", storedVideo());

		// Robolectric creates no surfaces: the video widget's surface is reported created here
		HgVideoWidget video = settings.pageGroup.findVideoWidget();
		// The SurfaceView is the first child of the widget's video_container.
		SurfaceView surface = (SurfaceView) ((ViewGroup) video.findViewById(R.id.video_container)).getChildAt(0);
		// These are the callbacks the widget registered on the fake holder, so calling them starts
		// its player.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		idle(0);
		// The most recently created player belongs to the video now shown.
		MediaPlayer player = players.get(players.size() - 1);
		// Each press of actionButton toggles between playing and paused.
		settings.actionButton.performClick();
		assertTrue(player.isPlaying());
		settings.actionButton.performClick();
		assertFalse(player.isPlaying());

		// Two JPEG paths in the gallery's result format: '|'-joined with a trailing '|'.
		String images = jpeg("a.jpg") + "|" + jpeg("b.jpg") + "|";
		settings.findViewById(R.id.imagesettingbutton).performClick();
		Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Feeds the gallery's result directly, without building the gallery.
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", images));
		settings.findViewById(R.id.slot0icon_frame).performClick();
		// Slot 3 takes the last image set, so the preview switches to images and hides the video
		// widget.
		settings.findViewById(R.id.slot3icon_frame).performClick();
		idle(0);
		assertEquals(4, media.getCurrent().type);
		assertEquals(images, widgets.getString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", null));
		assertTrue(settings.findViewById(R.id.slot3icon_frame).isSelected());
		assertEquals(View.INVISIBLE, video.getVisibility());
	}

	@Test
	public void menuOverlayOpensInfoWhichSharesByMessengerAndSendsTheOptionSwitch() throws InterruptedException {
		// A down then up of the menu key shows the menu overlay; clicking the overlay hides it and
		// opens the info screen.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, settings.menuLayout.getVisibility());
		settings.findViewById(R.id.overlay_menu_layout).performClick();
		assertEquals(View.GONE, settings.menuLayout.getVisibility());
		// Built from the intent the overlay click started.
		HgInfoActivity info = Robolectric.buildActivity(HgInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.hg_info_version)).getText().toString());

		// a messenger that views the share link is installed
		ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
		// An activity with a DEFAULT-category VIEW filter on the sharelink scheme makes the link
		// resolvable, so the third share entry becomes Messenger.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("sharelink");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(messenger);
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(messenger, filter);
		assertEquals("[SMS, E-mail, Messenger]", shareEntries(info));
		// Item 2 is the Messenger entry; choosing it starts an activity viewing a sharelink URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("sharelink", shadowOf(info).getNextStartedActivity().getData().getScheme());

		tap(info.findViewById(R.id.option_switch));
		// The tapped switch sends this action, spelled as the app spells it.
		assertEquals("com.velroria.homeguard.ACTION_APP_OPTON", lastBroadcast().getAction());
		SharedPreferences flags = info.getSharedPreferences("com.velroria.homeguard", 0);
		// HgBootReceiver stores the flag on a thread of its own
		for (int i = 0; i < 1000 && !flags.getBoolean("com.velroria.homeguard.OPTONOFF", false); i++) {
			// Up to 1000 polls of 10 ms each, about ten seconds, before the final check.
			Thread.sleep(10);
		}
		assertTrue(flags.getBoolean("com.velroria.homeguard.OPTONOFF", false));
	}

	@Test
	public void tellFriendsOffersTheOtherShareWhenNoMessengerViewsTheLink() {
		HgInfoActivity info = Robolectric.buildActivity(HgInfoActivity.class).setup().get();
		// With nothing resolving the link, the third entry is Social network.
		assertEquals("[SMS, E-mail, Social network]", shareEntries(info));
	}

	@Test
	public void eMailEntryWithNoMailAppLeavesTheInfoScreenUp() {
		HgInfoActivity info = Robolectric.buildActivity(HgInfoActivity.class).setup().get();
		// as on a phone, starting an activity that nothing handles throws
		app.checkActivities(true);
		info.findViewById(R.id.hg_info_email).performClick();
		// No exception reaches the test, and the info screen stays open.
		assertFalse(info.isFinishing());
	}

	private static String shareEntries(HgInfoActivity info) {
		info.findViewById(R.id.tell_friends).performClick();
		// Opens the tell-friends dialog and renders its items with Arrays.toString, for example
		// "[SMS, E-mail, Messenger]".
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that becomes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A tap on a slide switch; Robolectric draws no frames, so the frames that run its slide are drawn here. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, which the switch treats as a tap, not a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// Three frames, 500 ms apart on the looper clock, carry the slide to its end; the final
		// idle runs whatever the last frame posted.
		for (int frame = 0; frame < 3; frame++) {
			idle(500);
			view.draw(canvas);
		}
		idle(0);
	}

	private static int colour(View view) {
		// Assumes a ColorDrawable background; any other drawable fails the test with a
		// ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = app.getBroadcastIntents();
		// The most recent broadcast from any part of the app, not only from the settings screen;
		// throws if none was sent.
		return sent.get(sent.size() - 1);
	}

	private String storedVideo() {
		// Reverses the Base64 NO_WRAP encoding the screen stores the video path with.
		return new String(Base64.decode(widgets.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", ""), Base64.NO_WRAP));
	}

	private String jpeg(String name) throws IOException {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 40x30 JPEG so the image widget can decode it.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** The preview's widget of that type, a child of its first page. */
	private <T extends View> T widget(Class<T> type) {
		ViewGroup page = settings.pageGroup.getPageLayout(0);
		// Only direct children of page 0 are searched, and the first instance of the type wins; if
		// none matches, the error names the type.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (type.isInstance(page.getChildAt(i))) {
				return type.cast(page.getChildAt(i));
			}
		}
		throw new AssertionError(type.getSimpleName());
	}
}
