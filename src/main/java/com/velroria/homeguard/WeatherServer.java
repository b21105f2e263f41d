/*
 * Background service that keeps the weather provider's rows fresh and reports results by
 * broadcast. onCreate registers a receiver for the request, remove and period actions, builds the
 * YahooWeatherParser and the request-count map, and broadcasts WEATHER_PULL. onStart then passes
 * the period extra to restartTimer, which schedules a repeating TimerTask on a java.util.Timer.
 * updateAllCities reads the city codes stored with temperature unit 0 and hands each one to
 * requestUpdate, which calls the parser only while Wi-Fi or mobile data is connected.
 * upsertWeather stores a WeatherRecord as an insert or an update and announces it with
 * WEATHER_CHANGED.
 */
package com.velroria.homeguard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.velroria.homeguard.libs.weather.WeatherRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherServer extends Service {
    /**
     * Update interval in milliseconds: -1 until first set, 0 when periodic updates are switched
     * off, and otherwise the active interval.
     */
    private long period;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Last known scheduled run time. It supplies the phase when scheduledExecutionTime reports 0,
     * so a reschedule keeps the old phase instead of counting the interval from now.
     */
    private long lastScheduledTime;
    private YahooWeatherParser weatherFetcher;
    /**
     * Refers to this service once onCreate runs; it is what the parser receives in requestUpdate.
     */
    private WeatherServer service;
    
    /**
     * Number of outstanding requests per city code, stored as Integer values.
     */
    private LinkedHashMap<String, Integer> cityRequestCounts;
    
    /**
     * Actions the service listens for through requestReceiver.
     */
    public static final String REQUEST_WEATHER = "com.velroria.homeguard.weatherserver.REQUEST_WEATHER";
    public static final String REMOVE_WEATHER = "com.velroria.homeguard.weatherserver.REMOVE_WEATHER";
    public static final String UPDATE_PERIOD = "com.velroria.homeguard.weatherserver.UPDATE_PERIOD";
    
    /**
     * Actions the service broadcasts; where a cityCode extra is present, it names the affected
     * city.
     */
    public static final String WEATHER_PULL = "com.velroria.homeguard.weatherserver.WEATHERDATA_PULL";
    public static final String WEATHER_EXIST = "com.velroria.homeguard.weatherserver.WEATHERDATA_EXIST";
    public static final String WEATHER_CHANGED = "com.velroria.homeguard.weatherserver.WEATHERDATA_CHANGED";
    public static final String WEATHER_ERROR = "com.velroria.homeguard.weatherserver.WEATHERDATA_ERROR";
    
    public static final int ERROR_NETWORK = 0;
    public static final int ERROR_INVALIDCODE = 1;
    public static final int ERROR_UNKNOWN = 2;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives actions only while the
     * service exists.
     */
    private final BroadcastReceiver requestReceiver = new WeatherReceiver(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start intents and
        // broadcasts.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(REQUEST_WEATHER);
        filter.addAction(REMOVE_WEATHER);
        filter.addAction(UPDATE_PERIOD);

        Log.d("WeatherServer", "WeatherServer service created");

        this.weatherFetcher = new YahooWeatherParser();
        this.service = this;
        this.cityRequestCounts = new LinkedHashMap<>();

        registerReceiver(this.requestReceiver, filter);

        sendPullBroadcast();

        // Starting at -1 guarantees that the first onStart reschedules, whatever period it asks
        // for.
        this.period = -1L;
        this.lastScheduledTime = 0L;
    }
    
    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
        
        Log.d("WeatherServer", "WeatherServer Received start id " + startId + ": " + intent);
        
        if (intent != null) {
            // A missing extra reads as -1, which restartTimer turns into the one-hour default.
            long requestedPeriod = intent.getLongExtra("period", -1L);

            // For example, when running at 3600000 and asked for 3600000 again, nothing restarts;
            // when asked for 600000, the timer is rebuilt.
            if ((this.period != requestedPeriod) || (this.period == -1L)) {
                restartTimer(requestedPeriod);
            }
        } else {
            // A null intent keeps the current period but still rebuilds the timer.
            restartTimer(this.period);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("WeatherServer", "service destroyed");

        // cancel stops any further scheduled runs once the service is destroyed.
        if (this.timer != null) {
            this.timer.purge();
            this.timer.cancel();
        }

        unregisterReceiver(this.requestReceiver);
    }

    /**
     * A negative period selects the default of 3600000 ms; zero cancels the running timer and sets
     * period to 0; a positive period is used as given. When a task already exists, the next run
     * keeps the old phase: with a period of 600000 and the last run 200000 ms ago, the delay is
     * 400000. An overdue run is clamped to a delay of 0 and fires at once.
     */
    void restartTimer(long period) {
        Log.d("WeatherServer","starting Timer reset, period = "+period);
        
        long filteredPeriod;
        
        if (period < 0L) {
            filteredPeriod = 3600000L;
        } else {
            if (period > 0L) {
                filteredPeriod = period;
            } else {
                // The timer and task references survive the cancel, so a later positive period
                // takes the rescheduling branch and builds a new Timer.
                if ((this.timer != null) && (this.timerTask != null)) {
                    Log.d("WeatherServer", "canceling previous Timer! never update itself");
                    this.period = 0L;
                    this.timer.cancel();
                    this.timer.purge();
                }
                return;
            }
        }
        
        this.period = filteredPeriod;
        
        if ((this.timer != null) && (this.timerTask != null)) {
            long startTime = this.timerTask.scheduledExecutionTime();
            // A reading of 0 is treated as no recorded run. If lastScheduledTime is also 0, the
            // delay computes to a large negative value and is clamped to 0 below.
            if (startTime == 0L) {
                startTime = this.lastScheduledTime;
            } else {
                this.lastScheduledTime = startTime;
            }
            startTime = filteredPeriod - (System.currentTimeMillis() - startTime);
            
            // A cancelled Timer cannot accept new tasks, which is why a fresh Timer and task are
            // created below.
            this.timer.cancel();
            this.timer.purge();
            
            if (startTime <= 0L) {
                startTime = 0L;
            }

            Log.d("WeatherServer","rescheduling!!, startTime : " + startTime
                    + ", filteredPeriod : " + filteredPeriod);
            
            this.timer = new Timer();
            this.timerTask = new WeatherUpdateTask(this);
            this.timer.schedule(this.timerTask,startTime,filteredPeriod);
        } else {
            Log.d("WeatherServer","start first task!!, filteredPeriod : " + filteredPeriod);
            this.timer = new Timer();
            // The first scheduling runs immediately and then every filteredPeriod ms.
            this.timerTask = new WeatherRefreshTask(this);
            this.timer.schedule(this.timerTask, 0L, filteredPeriod);
        }
    }
    
    final void updateAllCities() {
        // Only rows stored with temp_units 0 are refreshed here.
        ArrayList<String> cities = queryCityCodes(0);
        if (cities != null) {
            int count = cities.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // The result of requestUpdate is ignored, so a city skipped for lack of
                    // network waits for the next run.
                    requestUpdate(cities.get(i));
                    Log.d("WeatherServer", "weatherServer - update!! cityCode = "+cities.get(i));
                }
            }
        }
    }
    
    synchronized void incrementRequest(String cityCode) {
        if (this.cityRequestCounts.containsKey(cityCode)) {
            // Removing and then putting moves the code to the end of the LinkedHashMap's order,
            // e.g. a count of 2 becomes 3 at the tail.
            int count = this.cityRequestCounts.remove(cityCode) + 1;
            this.cityRequestCounts.put(cityCode, count);
        } else {
            this.cityRequestCounts.put(cityCode, 1);
        }
    }
    
    /**
     * A count of 1 removes the city entirely, so stored counts never drop below 1. Unknown codes
     * are ignored.
     */
    final synchronized void decrementRequest(String cityCode) {
        if (this.cityRequestCounts.containsKey(cityCode)) {
            int count = this.cityRequestCounts.remove(cityCode);
            if (count > 1) {
                // Re-inserting also moves a surviving entry to the end of the iteration order.
                this.cityRequestCounts.put(cityCode, count - 1);
            }
        }
    }
    
    synchronized ArrayList<String> queryCityCodes(int tempUnit) {
        // The unit is an int, so concatenating it into the clause needs no quoting.
        String whereClause = "temp_units=" + tempUnit;
        Cursor c = getContentResolver().query(WeatherRecord.CONTENT_URI,
                null,           // The columns to return from the query
                whereClause,    // The columns for the where clause
                null,           // The values for the where clause
                null            // don't sort
        );

        ArrayList<String> cityCodes = new ArrayList<>();

        try {
            int cityCodeIndex = c.getColumnIndexOrThrow("city_code");
            while (c.moveToNext()) {
                cityCodes.add(c.getString(cityCodeIndex));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }

        return cityCodes;
    }
    
    public String getErrorMessage(int error) {
        String errorMessage = null;
        switch (error) {
            case ERROR_NETWORK :
                errorMessage = "Network is unavailable";
                break;
            case ERROR_INVALIDCODE :
                errorMessage = "Invalid Region Code";
                break;
            case ERROR_UNKNOWN :
                errorMessage = "Failed to get weather data";
                break;
            default :
                // Unknown codes give null, which sendErrorBroadcast passes on as the errorMsg
                // extra.
                errorMessage = null;
        }
        
        return errorMessage;
    }
    
    public void sendPullBroadcast() {
       sendBroadcast(new Intent(WEATHER_PULL));
    }
    
    public int requestUpdate(String cityCode) {
        if (isNetworkAvailable() == true) {
            // The code is upper-cased before the request. The method returns 1 when the request
            // went to the parser and 0 when no network is connected.
            this.weatherFetcher.requestWeather(cityCode.toUpperCase(), 0, this.service);
            return 1;
        }

        return 0;
    }
    
    public void sendErrorBroadcast(int error, String cityCode){
        Intent intent = new Intent(WEATHER_ERROR);
        intent.putExtra("cityCode",cityCode);
        intent.putExtra("errorMsg", getErrorMessage(error));

        sendBroadcast(intent);
    }
    
    public boolean upsertWeather(WeatherRecord weather) {
        // sqlEscapeString wraps the code in single quotes and doubles any embedded quote, e.g.
        // ab'c becomes 'ab''c'. City and unit together pick out the matching rows.
        String whereClause = "city_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(weather.getCityCode()))
        + " AND temp_units=" + weather.getTempUnits();

        Cursor cursor = getContentResolver().query(
                WeatherRecord.CONTENT_URI,
                null,           // The columns to return from the query
                whereClause,    // The columns for the where clause
                null,           // The values for the where clause
                null            // don't sort
        );

        int count = cursor.getCount();
        cursor.close();
        // No matching row means an insert; otherwise the same clause drives the update, so every
        // row for that city and unit is overwritten.
        if (count <= 0) {
            return insertWeather(weather);
        }
        return updateWeather(whereClause, weather);
    }
    
    public boolean insertWeather(WeatherRecord weather) {
        ContentValues values = new ContentValues();

        values.put("city_code", weather.getCityCode());
        values.put("location", weather.getLocation());
        values.put("cur_weather", weather.getCurrent().getWeather());
        values.put("cur_temp", weather.getCurrent().getTemp());
        values.put("temp_units", weather.getTempUnits());
        // Fills the provider's for0 to for4 columns, so getForecast must serve indexes 0 through
        // 4.
        for (int i = 0; i < 5; i++) {
            values.put("for" + i + "_date", weather.getForecast(i).getDate());
            values.put("for" + i + "_temp_high", weather.getForecast(i).getTempHigh());
            values.put("for" + i + "_temp_low", weather.getForecast(i).getTempLow());
            values.put("for" + i + "_weather", weather.getForecast(i).getWeather());
        }

        Uri returnedUri = getContentResolver().insert(
                WeatherRecord.CONTENT_URI,
                values
        );

        // A non-empty returned URI counts as success and sends WEATHER_CHANGED for the city.
        if (returnedUri.toString().length() > 0) {
            sendChangedBroadcast(weather);
            return true;
        }

        return false;
    }
    
    public boolean updateWeather(String selection, WeatherRecord weather) {
        ContentValues values = new ContentValues();

        values.put("city_code", weather.getCityCode());
        values.put("location", weather.getLocation());
        values.put("cur_weather", weather.getCurrent().getWeather());
        values.put("cur_temp", weather.getCurrent().getTemp());
        values.put("temp_units", weather.getTempUnits());
        for (int i = 0; i < 5; i++) {
            values.put("for" + i + "_date", weather.getForecast(i).getDate());
            values.put("for" + i + "_temp_high", weather.getForecast(i).getTempHigh());
            values.put("for" + i + "_temp_low", weather.getForecast(i).getTempLow());
            values.put("for" + i + "_weather", weather.getForecast(i).getWeather());
        }

        // The provider adds last_update itself; the selection carries its values inline, so no
        // arguments are passed.
        int updatedRows = getContentResolver().update(
                WeatherRecord.CONTENT_URI,
                values,
                selection,
                null
        );

        // A broadcast is sent only when at least one row changed.
        if (updatedRows > 0) {
            sendChangedBroadcast(weather);
            return true;
        }

        return false;
    }
    
    public void sendExistBroadcast(String cityCode) {
        Intent intent = new Intent(WEATHER_EXIST);
        intent.putExtra("cityCode",cityCode);

        sendBroadcast(intent);
    }
    
    public void sendChangedBroadcast(WeatherRecord weather){
        Intent intent = new Intent(WEATHER_CHANGED);
        intent.putExtra("cityCode",weather.getCityCode());

        sendBroadcast(intent);
    }
    
    public boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only Wi-Fi and mobile networks are checked; either one being connected is enough.
        NetworkInfo netInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfoWifi   = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //noinspection RedundantIfStatement
        if (((netInfoWifi != null) && netInfoWifi.isConnected()) ||
            ((netInfoMobile != null) && netInfoMobile.isConnected())) {
            return true;
        } else {
            return false;
        }
    }
}
