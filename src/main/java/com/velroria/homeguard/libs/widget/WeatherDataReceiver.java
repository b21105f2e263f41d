/*
 * Receives weather broadcasts for the owner widget and refreshes it when data for the widget's own
 * city has changed or is reported to exist; broadcasts for other cities are ignored.
 */
package com.velroria.homeguard.libs.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class WeatherDataReceiver extends BroadcastReceiver {
	final HgWeatherWidget owner;
	WeatherDataReceiver(HgWeatherWidget owner) {
		this.owner = owner;
	}
	public void onReceive(Context context, Intent intent) {
		Log.d("HomeGuard", "WeatherWidget - onReceive:" + String.valueOf(owner.weatherData) + " mCurWeather:" + owner.currentCode);

		if (intent.getAction().equals("com.velroria.homeguard.weatherserver.WEATHERDATA_CHANGED")) {
			// City codes match case-insensitively, and both actions lead to the same refresh.
			if (intent.getStringExtra("cityCode").equalsIgnoreCase(owner.cityCode)){
				owner.refreshWeather();
			}
		} else if (intent.getAction().equals("com.velroria.homeguard.weatherserver.WEATHERDATA_EXIST")) {
			if (intent.getStringExtra("cityCode").equalsIgnoreCase(owner.cityCode)) {
				owner.refreshWeather();
			}
		}
	}
}
