/*
 * Click handler that opens SettingActivity from the dock screen's context and then finishes the
 * current activity.
 */
package com.velroria.homeguard.libs.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velroria.homeguard.defaulttheme.SettingActivity;

class OpenSettingsClickListener implements View.OnClickListener {
	final DockScreen screen;

	OpenSettingsClickListener(DockScreen inst) {
		screen = inst;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(screen.context, SettingActivity.class);
		// The context must be an Activity, because it is cast to one and finished right after the
		// settings screen is started.
		screen.context.startActivity(intent);
		
		((Activity)screen.context).finish();
	}
}
