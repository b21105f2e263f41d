/*
 * Downloads and parses weather for one city code on its own thread and passes the result to the
 * WeatherServer. The URL is a base, which the homeguard.weather.url system property can override,
 * plus the city code and a unit suffix. A parsed record with a location is stored; one without a
 * location is reported as an invalid code, and a bad URL or I/O error as unknown.
 */
package com.velroria.homeguard;

import com.velroria.homeguard.libs.weather.WeatherRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class WeatherFetchThread extends Thread {
	final YahooWeatherParser parser;
	private final int unit;
	private final String cityCode;
	private final WeatherServer server;

	WeatherFetchThread(YahooWeatherParser parser, int unit,
			String cityCode, WeatherServer server) {
		this.parser = parser;
		this.unit = unit;
		this.cityCode = cityCode;
		this.server = server;
	}

	@Override
	public void run() {
		WeatherRecord weatherData;
		String unitSuffix;
		URL url;
		String strUrl;
		
		try {
			// Unit 1 selects _c.xml and any other value _f.xml; with code 12345 and unit 1, the
			// URL ends in 12345_c.xml.
			if (unit == 1) {
				unitSuffix = "_c.xml";
			} else {
				unitSuffix = "_f.xml";
			}
			
			strUrl = System.getProperty("homeguard.weather.url", "http://xml.weather.yahoo.com/forecastrss/").concat(cityCode).concat(unitSuffix);
			url = new URL(strUrl);
       		URLConnection connection;
       		connection = url.openConnection();
       		InputStream in;
       		connection.setReadTimeout(2000);
       		in = connection.getInputStream();
       		weatherData = parser.parseWeather(in);
       		weatherData.setCityCode(cityCode);
       		if (weatherData.getLocation() != null) {
       			server.upsertWeather(weatherData);
       		} else {
       			// The invalid-code error is sent only while the network is available; otherwise
       			// nothing is broadcast.
       			if (server.isNetworkAvailable()) {
       				server.sendErrorBroadcast(WeatherServer.ERROR_INVALIDCODE, cityCode);
       			}
       		}
       		
       	} catch (MalformedURLException e) {
	    	server.sendErrorBroadcast(WeatherServer.ERROR_UNKNOWN, cityCode);
			e.printStackTrace();
		} catch (IOException e) {
	    	server.sendErrorBroadcast(WeatherServer.ERROR_UNKNOWN, cityCode);
			e.printStackTrace();
		}
	}
}
