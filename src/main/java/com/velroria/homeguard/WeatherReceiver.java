/*
 * Handles three broadcast actions for the WeatherServer: a weather request for a city, the removal
 * of a city, and a change of update period. Requests and removals take the city from the cityCode
 * extra and adjust a per-city request count through incrementRequest and decrementRequest.
 */
package com.velroria.homeguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

class WeatherReceiver extends BroadcastReceiver {
	final WeatherServer server;
	
	WeatherReceiver(WeatherServer server) {
		this.server = server;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {       

		Log.d("WeatherServer", "Weather Server : onReceive..." + intent.getAction());
		
		if (intent.getAction().equals("com.velroria.homeguard.weatherserver.REQUEST_WEATHER")) {
			String city = intent.getStringExtra("cityCode");
			
			// When online, a fresh fetch is started. When offline, the request succeeds only if
			// the city already appears among the codes that queryCityCodes(0) returns.
			if (server.isNetworkAvailable()) {
				// Fetch new data
				server.requestUpdate(city);
				server.incrementRequest(city);
			} else {
				ArrayList cityCodes = server.queryCityCodes(0);
				if (cityCodes != null) {
					int index = cityCodes.indexOf(city);
					if (index >= 0) {
						// We have cache
						server.sendExistBroadcast(city);
						// Increase reference count
						server.incrementRequest(city);
					} else {
						// No cached data for this city
						server.sendErrorBroadcast(WeatherServer.ERROR_NETWORK,
								city);
					}
				} else {
					// Nothing in database, return no cached data error
					server.sendErrorBroadcast(WeatherServer.ERROR_NETWORK, city);
				}
			}			
		} else if (intent.getAction().equals("com.velroria.homeguard.weatherserver.REMOVE_WEATHER")) {
			String city = intent.getStringExtra("cityCode");
			server.decrementRequest(city);
		} else if (intent.getAction().equals("com.velroria.homeguard.weatherserver.UPDATE_PERIOD")) {
			// A missing period extra passes -1 on to restartTimer.
			long period = intent.getLongExtra("period", -1);
			server.restartTimer(period);
		}
	}
}
