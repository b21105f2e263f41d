/*
 * Loads weather for the owner's city code, then refreshes the owner once that load call returns.
 */
package com.velroria.homeguard.libs.widget;

import com.velroria.homeguard.libs.weather.WeatherLoader;

class WeatherLoadTask implements Runnable {
	final HgWeatherWidget owner;

	WeatherLoadTask(HgWeatherWidget owner) {
		this.owner = owner;
	}

	public void run() {
		WeatherLoader.loadWeather(this.owner.getContext(), owner.cityCode);
		this.owner.refreshWeather();
	}
}
