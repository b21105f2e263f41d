/*
 * Timer task that asks the WeatherServer to update every city each time the timer fires.
 */
package com.velroria.homeguard;

import java.util.TimerTask;

class WeatherRefreshTask extends TimerTask {
	final WeatherServer server;
	
	WeatherRefreshTask(WeatherServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		
		server.updateAllCities();
	}
}
