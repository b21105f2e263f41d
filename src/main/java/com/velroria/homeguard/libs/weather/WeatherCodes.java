/*
 * Three table lookups for weather display: getWeatherCategory folds a condition code into a
 * category from 0 to 8, or -1 for any other code, and getWeatherName and getIconResource turn that
 * category into an upper-case name and a drawable id. Callers chain them; for example code 32
 * gives category 4, the name SUNNY and weather_sunny.
 */
package com.velroria.homeguard.libs.weather;

import com.velroria.homeguard.R;

public class WeatherCodes {
    // Maps a weather category (see getWeatherCategory) to its display name
    public static String getWeatherName(int category) {
		// Returned for -1 and for any category outside 0 to 8.
		String weatherText = "Weather";
		switch (category) {
		case 0:
			weatherText = "CLOUDY";
			break;
		case 1:
			weatherText = "FOGGY";
			break;
		case 2:
			weatherText = "RAINING";
			break;
		case 3:
			weatherText = "SNOWY";
			break;
		case 4:
			weatherText = "SUNNY";
			break;
		case 5:
			weatherText = "THUNDER";
			break;
		case 6:
			weatherText = "WINDY";
			break;
		// Categories 7 and 8 share the name of category 0, but getIconResource gives each its own
		// icon.
		case 7:
			weatherText = "CLOUDY";
			break;
		case 8:
			weatherText = "CLOUDY";
			break;
		}
		return weatherText;
	}
    
    // Maps a weather category to its drawable resource id
    public static int getIconResource(int category) {
    	
		// Kept for -1 and any other category not listed below.
		int weatherResource = R.drawable.weather_unknown;

		switch (category) {
		case 0:
			weatherResource = R.drawable.weather_cloudy;
			break;
		case 1:
			weatherResource = R.drawable.weather_foggy;
			break;
		case 2:
			weatherResource = R.drawable.weather_rain;
			break;
		case 3:
			weatherResource = R.drawable.weather_snow;
			break;
		case 4:
			weatherResource = R.drawable.weather_sunny;
			break;
		case 5:
			weatherResource = R.drawable.weather_thunder;
			break;
		case 6:
			weatherResource = R.drawable.weather_windy;
			break;
		case 7:
			weatherResource = R.drawable.weather_cloudy_mostly;
			break;
		case 8:
			weatherResource = R.drawable.weather_cloudy_partly;
			break;
		}	

		return weatherResource;
	}
    
    // Maps a weather condition code to a category, -1 if unknown
    public static int getWeatherCategory(int code) {
    	// Kept for any code not listed, including negative codes and codes above 47; for example
    	// code 48 returns -1, which the other two methods turn into the fallback name and icon.
    	int weatherCategory = -1;

    	switch (code) {
    		case 0:
    		case 1:
    		case 2:
    		case 23:
    		case 24:
    			weatherCategory = 6;
    			break;
    		case 3:
    		case 4:
    		case 37:
    		case 38:
    		case 39:
    			weatherCategory = 5;
    			break;
    		case 5:
    		case 6:
    		case 7:
    		case 13:
    		case 14:
    		case 15:
    		case 16:
    		case 17:
    		case 18:
    		case 41:
    		case 42:
    		case 43:
    		case 46:
    			weatherCategory = 3;
    			break;
    			
    		case 8:
    		case 9:
    		case 10:
    		case 11:
    		case 12:
    		case 40:
    		case 45:
    		case 47:
    			weatherCategory = 2;
    			break;
    		
    		case 19:
    		case 20:
    		case 21:
    		case 22:
    			weatherCategory = 1;
    			break;
    			
    		case 25:
    		case 31:
    		case 32:
    		case 33:
    		case 34:
    		case 35:
    		case 36:
    			weatherCategory = 4;
    			break;
    		case 26:
    		case 44:
    			weatherCategory = 0;
    			break;
    		case 27:
    		case 28:
    			weatherCategory = 7;
    			break;
    		case 29:
    		case 30:
    			weatherCategory = 8;
    			break;
    	}	

    	return weatherCategory;
    }

}
