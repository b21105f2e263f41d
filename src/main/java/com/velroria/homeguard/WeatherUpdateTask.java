/*
 * Timer task whose every run asks the server to refresh all cities.
 */
package com.velroria.homeguard;

import java.util.TimerTask;

class WeatherUpdateTask extends TimerTask {
	final WeatherServer server;
	
	WeatherUpdateTask(WeatherServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		
		server.updateAllCities();
	}
}
