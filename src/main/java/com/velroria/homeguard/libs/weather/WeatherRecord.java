/*
 * An in-memory weather snapshot for one city, made of a current reading plus five forecast days
 * with temperatures and weather values. WeatherLoader fills it field by field from the provider at
 * CONTENT_URI. The inner classes are non-static, so their objects exist only inside a record.
 */
package com.velroria.homeguard.libs.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public class WeatherRecord implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.velroria.homeguard.weatherserver/weather");
	
	/**
	 * Empty rather than null before setCityCode; location and lastUpdate stay null until set.
	 */
	private String cityCode = "";
	private String location;
	private CurrentWeather current = new CurrentWeather();
	private Long lastUpdate;
	private ForecastDay[] forecasts = new ForecastDay[5];
	
	/**
	 * Holds the provider's temp_units integer as read; no conversion is done here.
	 */
	private int tempUnits;
	
	public WeatherRecord() {
		// All five forecast slots are filled here, so getForecast never returns null for indexes 0
		// to 4.
		for (int i = 0; i < 5; i ++) {
			forecasts[i] = new ForecastDay();
		}
	}
		
	public String getCityCode() {
		return cityCode;
	}
	
	/**
	 * Returns the value just stored.
	 */
	public Long setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
		return this.lastUpdate;
		
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setTempUnits(int tempUnits) {
		this.tempUnits = tempUnits;
	}
	
	public int getTempUnits() {
		return this.tempUnits;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public CurrentWeather getCurrent() {
		return current;
	}
	
	public ForecastDay getForecast(int index) {
		// Any index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return forecasts[index];
	}
	
	
	public class CurrentWeather {
		private Long date;
		private int temp = 0;
		private int weather = 0;
		
		public int getTemp() {
			return temp;
		}
		
		public int getWeather() {
			return weather;
		}
		
		public void setTemp(int temp) {
			this.temp = temp;
		}
		
		public void setWeather(int weather) {
			this.weather = weather;
		}
		
		public void setDate(Long date) {
			this.date = date;
		}
	}
	
	public class ForecastDay {
		private Long date;
		private int tempHigh = 0;
		private int tempLow = 0;
		private int weather = 0;
				
		public int getTempHigh() {
			return tempHigh;
		}
		
		public int getTempLow() {
			return tempLow;
		}
		
		public int getWeather() {
			return weather;
		}
		
		public Long getDate() {
			return date;
		}

		public void setTempHigh(int tempHigh) {
			this.tempHigh = tempHigh;
		}
		
		public void setTempLow(int tempLow) {
			this.tempLow = tempLow;
		}
		
		public void setWeather(int weather) {
			this.weather = weather;
		}
			
		public void setDate(Long date) {
			this.date = date;
		}
	}
}
