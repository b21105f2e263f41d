/*
 * Two separate paths to weather data: requestWeather broadcasts a request carrying the city code
 * and returns at once, while loadWeather reads the row the weather content provider holds for that
 * city now and copies it into a WeatherRecord. loadWeather does not wait for any reply to
 * requestWeather.
 */
package com.velroria.homeguard.libs.weather;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class WeatherLoader {
	public static void requestWeather(Context context, String cityCode) {
		Intent intent = new Intent("com.velroria.homeguard.weatherserver.REQUEST_WEATHER");
		intent.putExtra("cityCode", cityCode);
		context.sendBroadcast(intent);
	}
	
	public static WeatherRecord loadWeather(Context context, String cityCode) {
		WeatherRecord record = null;
		Cursor cursor = context.getContentResolver().query(
            WeatherRecord.CONTENT_URI,
            null, // return all columns
            "city_code=?",
            new String[] { String.valueOf(cityCode) },
            null // sort order
        );
		
		// Null is returned when the query gives no cursor, no rows, or a first row whose city_code
		// differs from cityCode ignoring case; only the first row is read.
		if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
			try {
				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and
				// the finally block still closes the cursor.
				String rowCityCode = cursor.getString(cursor.getColumnIndexOrThrow("city_code"));
				if (cityCode.equalsIgnoreCase(rowCityCode)) {
					record = new WeatherRecord();
					record.setCityCode(rowCityCode);
					record.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
					record.setLastUpdate(cursor.getLong(cursor.getColumnIndexOrThrow("last_update")));
					record.setTempUnits(cursor.getInt(cursor.getColumnIndexOrThrow("temp_units")));
					record.getCurrent().setTemp(cursor.getInt(cursor.getColumnIndexOrThrow("cur_temp")));
					record.getCurrent().setWeather(cursor.getInt(cursor.getColumnIndexOrThrow("cur_weather")));
					// Columns for0_ to for4_ fill the five forecast slots that the WeatherRecord
					// constructor creates.
					for (int i = 0; i < 5; i++){
						record.getForecast(i).setDate(cursor.getLong(cursor.getColumnIndexOrThrow("for" + i + "_date")));
						record.getForecast(i).setTempHigh(cursor.getInt(cursor.getColumnIndexOrThrow("for" + i + "_temp_high")));
						record.getForecast(i).setTempLow(cursor.getInt(cursor.getColumnIndexOrThrow("for" + i + "_temp_low")));
						record.getForecast(i).setWeather(cursor.getInt(cursor.getColumnIndexOrThrow("for" + i + "_weather")));
					}
				}
			} finally {
				cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}
}
