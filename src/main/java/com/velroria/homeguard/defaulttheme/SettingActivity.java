/*
 * Settings screen with four elements above a page group preview. The first is a guard switch, the
 * second a full-screen toggle and the third a menu overlay. The fourth is four card buttons, each
 * opening a sliding card panel. onCreate binds the views and links each card to its button and to
 * the shared page group. It then loads the pages, pauses the preview and restores the switch and
 * full-screen icons from the "com.velroria.homeguard" preferences. switchCard keeps at most one
 * card open. Back closes a card first, then the menu, and only then leaves. Results from picker
 * activities are saved to the ".DEFAULT" preferences and pushed into the media or weather cards.
 */
package com.velroria.homeguard.defaulttheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.DeviceUtils;
import com.velroria.homeguard.libs.page.PageGroup;
import com.velroria.homeguard.libs.weather.WeatherLoader;
import com.velroria.tiffany.widget.TFSlideSwitchView;

public class SettingActivity extends Activity implements View.OnClickListener {

	PageGroup pageGroup;
	private String cityCode;
	InputMethodManager inputManager;
	private Toast homeGuardToast;

	private ImageView stateIcon;
	RelativeLayout weatherButton;
	RelativeLayout memoButton;
	RelativeLayout mediaButton;
	RelativeLayout unlockButton;
	ImageButton fullScreenButton;
	private RelativeLayout rootLayout;
	Button actionButton;

	private TFSlideSwitchView guardSwitch;
	FrameLayout overlay;
	LinearLayout menuLayout;
	private SharedPreferences prefs;
	private boolean fullScreen;
	private SharedPreferences defaultPrefs;
	private Toast preparingToast;
	private int leftPadding;

	SettingMediaLayout mediaLayout;
	SettingMemoLayout memoLayout;
	SettingUnlockLayout unlockLayout;
	SettingWeatherLayout weatherLayout;

	boolean previewRunning;
	View.OnClickListener overlayClickListener = new SettingInfoClickListener(this);

	/**
	 * Each handler is built with this activity. itemClickListener serves all four card buttons,
	 * and pausePreviewTask is posted on every resume.
	 */
	Runnable enableButtonsTask = new MediaWidgetController(this);
	View.OnClickListener itemClickListener = new SettingItemClickListener(this);
	Runnable pausePreviewTask = new SettingResetRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

        DeviceUtils.logDisplayMetrics(getWindowManager());

		prefs = getSharedPreferences("com.velroria.homeguard", Context.MODE_PRIVATE);
		defaultPrefs = getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE);
		// Each toast is created once here and reused on every show.
		homeGuardToast = Toast.makeText(this, getResources().getString(R.string.setting_homeguard_on_toast), Toast.LENGTH_SHORT);
		preparingToast = Toast.makeText(this, "준비중입니다.", Toast.LENGTH_SHORT);

		guardSwitch = findViewById(R.id.toggle_homeguard);
		guardSwitch.setOnCheckedChangeListener(new SettingSwitchListener(this));

		stateIcon = findViewById(R.id.homeguard_status_icon);
		fullScreenButton = findViewById(R.id.button_full_screen);

		weatherButton = findViewById(R.id.card_weather_button);
		memoButton = findViewById(R.id.card_memo_button);
		mediaButton = findViewById(R.id.card_media_button);
		unlockButton = findViewById(R.id.card_unlock_button);

		mediaLayout = findViewById(R.id.card_media_layout);
		memoLayout = findViewById(R.id.card_memo_layout);
		// Card indices: memo 2, unlock 3, weather 4. Media's index is not set here.
		memoLayout.setCardIndex(2);
		unlockLayout = findViewById(R.id.card_unlock_layout);
		unlockLayout.setCardIndex(3);
		weatherLayout = findViewById(R.id.card_weather_layout);
		weatherLayout.setCardIndex(4);

		// Each card is tied to the button that opens it.
		mediaLayout.setAnchorView(mediaButton);
		memoLayout.setAnchorView(memoButton);
		unlockLayout.setAnchorView(unlockButton);
		weatherLayout.setAnchorView(weatherButton);

		rootLayout = findViewById(R.id.activity_root_layout);
		rootLayout.setOnClickListener(new SettingHideKeyboardClickListener(this));
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		fullScreenButton.setOnClickListener(this);
		weatherButton.setOnClickListener(itemClickListener);
		memoButton.setOnClickListener(itemClickListener);
		mediaButton.setOnClickListener(itemClickListener);
		unlockButton.setOnClickListener(itemClickListener);

		pageGroup = findViewById(R.id.main_page_group);

		// All four cards share the one page group.
		mediaLayout.setPageGroup(pageGroup);
		memoLayout.setPageGroup(pageGroup);
		unlockLayout.setPageGroup(pageGroup);
		weatherLayout.setPageGroup(pageGroup);

		pageGroup.setPageHeight(DeviceUtils.getScreenHeight());
		pageGroup.setPageWidth(DeviceUtils.getScreenWidth());
		pageGroup.setDensity(DeviceUtils.getScreenDensity());
		pageGroup.setState(1);

		pageGroup.loadPagesFromXml(this);

		actionButton = findViewById(R.id.settings_action_button);
		actionButton.setOnClickListener(new SettingToggleClickListener(this));

		// previewRunning starts false, and the page group is paused for preview before the stored
		// state is applied.
		previewRunning = false;
		pageGroup.onPreviewPause();
		restoreState();

		// Runs once, one second after creation.
		pageGroup.postDelayed(new SettingUpdateRunnable(this), 1000);

		menuLayout = findViewById(R.id.menu_layout);
		overlay = menuLayout.findViewById(R.id.overlay_menu_layout);
		// The overlay inside the menu layout gets the info click listener.
		overlay.setOnClickListener(overlayClickListener);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean processed;

		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// A menu key release flips the menu layout between visible and gone and consumes
				// the event. Other keys get the default handling.
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
				} else {
					menuLayout.setVisibility(View.VISIBLE);
				}
				processed = true;
				break;

			default:
				processed = super.onKeyUp(keyCode, event);
				break;
		}

		return processed;
	}

	final void showToast() {
		homeGuardToast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("HomeGuard", "SettingActivity - onActivityResult: reqCode:" + requestCode + " res:" + resultCode);

		// Only RESULT_OK results are handled, so a cancelled picker changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				// Request 100 adds external media item 3 to the page group's media info and
				// refreshes the media card.
				pageGroup.getMediaInfo().addExternalItem(3);
				mediaLayout.applyCurrentMedia();
			} else if (requestCode == 101) {
				// Request 101 saves the "data" extra as the image path. commit writes it before
				// item 4 is added and the media card refreshed.
				String imagePaths = data.getStringExtra("data");
				SharedPreferences.Editor editor = defaultPrefs.edit();
				editor.putString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", imagePaths);
				editor.commit();

				pageGroup.getMediaInfo().addExternalItem(4);
				mediaLayout.applyCurrentMedia();
			} else if (requestCode == 102) {
				// Request 102 saves the city name and code, keeps the code in cityCode, requests
				// weather for it at once and relabels the weather card.
				String cityName = data.getStringExtra("cityName");
				cityCode = data.getStringExtra("cityCode");

				SharedPreferences.Editor editor = defaultPrefs.edit();
				editor.putString("com.velroria.homeguard.DEFAULT.CITYNAME", cityName);
				editor.putString("com.velroria.homeguard.DEFAULT.CITYCODE", cityCode);
				editor.commit();

				WeatherLoader.requestWeather(this, cityCode);
				weatherLayout.refreshCityName();
				Log.d("HomeGuard", "SettingActivity - cityName:" + cityName + " cityCode:" + cityCode);
			}
		}
	}

	final void disableButtons() {
		fullScreenButton.setEnabled(false);
		weatherButton.setEnabled(false);
		memoButton.setEnabled(false);
		mediaButton.setEnabled(false);
		unlockButton.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Flips the full-screen state. It updates the icons, broadcasts FULLON or FULLOFF with
		// "pkgName" and closes any open card. restoreState reads FULLSCREENONOFF, but this class
		// does not write toggles back.
		if (view.equals(fullScreenButton)) {
			Intent intent = new Intent();
			if (!fullScreen) {
				updateFullScreen(true);
				intent.setAction("com.velroria.homeguard.ACTION_APP_FULLON");
			} else {
				updateFullScreen(false);
				intent.setAction("com.velroria.homeguard.ACTION_APP_FULLOFF");
			}

			intent.putExtra("pkgName", getPackageName());
			sendBroadcast(intent);

			switchCard(null);
		}
	}

	private void restoreState() {
		// Example: with nothing stored, GUARDONOFF gives false and FIRST gives true, so the switch
		// ends up on and ACTION_APP_START is broadcast. Once FIRST is false, the stored GUARDONOFF
		// value stands.
		boolean onOff = prefs.getBoolean("com.velroria.homeguard.GUARDONOFF", false);
		guardSwitch.setOn(onOff);

		// FIRST is cleared only in onBackPressed's leaving branch, so every creation until then
		// repeats the start broadcast.
		boolean first = prefs.getBoolean("com.velroria.homeguard.FIRST", true);
		if (first) {
			guardSwitch.setOn(first);

			Intent intent = new Intent();
			intent.setAction("com.velroria.homeguard.ACTION_APP_START");
			intent.putExtra("pkgName", getPackageName());
			sendBroadcast(intent);
		}

		onOff = prefs.getBoolean("com.velroria.homeguard.FULLSCREENONOFF", false);
		updateFullScreen(onOff);
	}

	final void refreshLayouts() {
		// leftPadding takes the screen width and is only logged here.
		leftPadding = DeviceUtils.getScreenWidth();
		Log.d("HomeGuard", "mLeftPadding : " + leftPadding);

		// Each card is hidden and parked off the right edge.
		weatherLayout.hideCard();
		memoLayout.hideCard();
		mediaLayout.hideCard();
		unlockLayout.hideCard();
	}

	/**
	 * Keeps the status icon, the button image and the fullScreen flag in step. onClick reads the
	 * flag to decide which way to toggle.
	 */
	private void updateFullScreen(boolean fullOn) {
		if (fullOn) {
			stateIcon.setImageResource(R.drawable.widget_btn_full_o);
			fullScreenButton.setImageResource(R.drawable.settings_full_screenon);
		} else {
			stateIcon.setImageResource(R.drawable.widget_btn_full_x);
			fullScreenButton.setImageResource(R.drawable.settings_full_screenoff);
		}

		fullScreen = fullOn;
	}

	void switchCard(View view) {
		// A null view closes the open card. A different card makes the old one slide out and the
		// new one appear later. The card already open is closed, so a second tap toggles it.
		// Example: weather is open and memo is tapped, so delay becomes 300 and the show is posted
		// at 301 ms. That is just after weather's 300 ms slide-out.
		SettingCardLayout visibleLayout = (SettingCardLayout) getVisibleCard();
		long delay = 0;
		
		if (view == null) {
			if (visibleLayout != null) {
				visibleLayout.animateOut();
			}
		} else {
			if (!view.equals(visibleLayout)) {
				// let the open card slide out before the new one is shown
				if (visibleLayout != null) {
					delay = 300;
					visibleLayout.animateOut();
				}
				// With no open card the delay is 0, so the show is still posted and runs after 1
				// ms.
				view.postDelayed(new SettingCardShowRunnable(this, view), delay + 1);
			} else {
				if (visibleLayout != null) {
					visibleLayout.animateOut();
				}
			}
		}
	}

	/**
	 * Checks weather, memo, media and unlock in that order and returns the first visible card, or
	 * null. If several are visible, only the first is reported.
	 */
	private View getVisibleCard() {
		View visibleLayout = null;
		if (weatherLayout.getVisibility() == View.VISIBLE) {
			visibleLayout = weatherLayout;
		} else if (memoLayout.getVisibility() == View.VISIBLE) {
			visibleLayout = memoLayout;
		} else if (mediaLayout.getVisibility() == View.VISIBLE) {
			visibleLayout = mediaLayout;
		} else if (unlockLayout.getVisibility() == View.VISIBLE) {
			visibleLayout = unlockLayout;
		}
		return visibleLayout;
	}

	@Override
	public void onBackPressed() {
		SettingCardLayout visibleLayout = (SettingCardLayout) getVisibleCard();

		int vis = menuLayout.getVisibility();
		if (visibleLayout != null) {
			visibleLayout.animateOut();
		} else if (vis == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
		} else {
			// Only this branch actually leaves. It also clears FIRST and shows the toast if the
			// guard switch is on.
			super.onBackPressed();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("com.velroria.homeguard.FIRST", false);
			editor.commit();

			if (guardSwitch.isOn()) {
				showToast();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the page group after super.
		pageGroup.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageGroup.onResume();

		// pausePreviewTask runs 100 ms after every resume, not just the first.
		pageGroup.postDelayed(pausePreviewTask, 100);

	}

	@Override
	protected void onDestroy() {
		// The page group is torn down before super.onDestroy.
		pageGroup.onDestroy();
		super.onDestroy();
	}

}
