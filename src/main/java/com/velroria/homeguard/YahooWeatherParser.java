/*
 * Turns a weather XML stream into a WeatherRecord and starts background fetches. One XmlPullParser
 * is made in the constructor and reused for every stream, so parseWeather is synchronized and
 * concurrent fetch threads parse one at a time. A single pass over the events stamps the record
 * with the current time at document start, then reads the location, units, current condition and
 * up to five forecasts from attributes by position. Any exception, including an attribute that is
 * not a number, ends the pass and returns whatever was filled so far.
 */
package com.velroria.homeguard;

import com.velroria.homeguard.libs.weather.WeatherRecord;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// Yahoo Weather Parser
public class YahooWeatherParser {
	private XmlPullParserFactory factory;
	private XmlPullParser parser;

	/**
	 * If the factory fails, parser stays null, and every later parse fails inside its try and
	 * returns a fresh WeatherRecord with nothing read.
	 */
	public YahooWeatherParser() {
		try { 
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once; the fetch, the parse and the server update all happen on the new thread.
	 */
	public synchronized void requestWeather(String city, int unit, WeatherServer server) {
		new WeatherFetchThread(this, unit, city, server).start();
	}
	
	final synchronized WeatherRecord parseWeather(InputStream in) {
    	WeatherRecord weatherData = new WeatherRecord();
		
        try {
			parser.setInput(in, "utf-8");
			
			int eventType = parser.getEventType();
			int forecastIndex = 0;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
			       switch (eventType) {
			       case XmlPullParser.START_DOCUMENT:
					  Date currentDate = new Date(System.currentTimeMillis());
					  weatherData.setLastUpdate(currentDate.getTime());
			          break;
			       case XmlPullParser.START_TAG:
			          String name = parser.getName();
			          if (name.equals("yweather:location")) {
			        	  String city = parser.getAttributeValue(0);
			        	  weatherData.setLocation(city);
			          } else if (name.equals("yweather:units")) {
			        	  String unit = parser.getAttributeValue(0);
			        	  // Only an exact "C" gives tempUnits 1, matching unit code 1, which
			        	  // selects the _c.xml feed; anything else gives 0.
			        	  if (unit.equals("C")) {
			        		  weatherData.setTempUnits(1);
			        	  } else {
			        		  weatherData.setTempUnits(0);
			        	  }
			          } else if (name.equals("yweather:condition")) {
			        	  // Attribute positions are fixed: 1 is the weather code, 2 the
			        	  // temperature and 3 the date text; a date that fails the pattern leaves
			        	  // only the date unset.
			        	  int code = Integer.parseInt(parser.getAttributeValue(1));
			        	  weatherData.getCurrent().setWeather(code);
			        	  int temp = Integer.parseInt(parser.getAttributeValue(2));
			        	  weatherData.getCurrent().setTemp(temp);
			        	  
			        	  String sdate = parser.getAttributeValue(3);
			        	  SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy hh:mm aa", Locale.ENGLISH);
			        	  Date date;
							try {
								date = format.parse(sdate);
								weatherData.getCurrent().setDate(date.getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}  
			          } else if (name.equals("yweather:forecast")) {
			        	  // A sixth forecast tag stops the pass and returns, so at most forecast
			        	  // slots 0 to 4 are filled.
			        	  if (forecastIndex >= 5) {
			        		  return weatherData;
			        	  }
			        	  
			        	  int code = Integer.parseInt(parser.getAttributeValue(5));
			        	  weatherData.getForecast(forecastIndex).setWeather(code);
			        	  int low = Integer.parseInt(parser.getAttributeValue(3));
			        	  weatherData.getForecast(forecastIndex).setTempLow(low);
			        	  int high = Integer.parseInt(parser.getAttributeValue(2));
			        	  weatherData.getForecast(forecastIndex).setTempHigh(high);
			        	  
			        	  String dateStr = parser.getAttributeValue(0);
			        	  String timeStr = parser.getAttributeValue(1);
			        	  String sdate = dateStr.concat(" ").concat(timeStr);
			        	  SimpleDateFormat format = new SimpleDateFormat("E dd MMM yyyy", Locale.ENGLISH);
			        	  Date date;
							try {
								date = format.parse(sdate);
								weatherData.getForecast(forecastIndex).setDate(date.getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}  

			        	  forecastIndex++;
			          }
			          break;
			       case XmlPullParser.END_TAG:
			          break;
			       case XmlPullParser.TEXT:
			          break;
			       }
			       eventType = parser.next();
			    }
		} catch (Exception e) {
			e.printStackTrace();
		}   
		
		return weatherData;
	}
}
