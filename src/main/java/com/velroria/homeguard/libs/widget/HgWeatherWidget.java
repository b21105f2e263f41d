/*
 * Shows weather for a stored city: an icon and a condition name from WeatherCodes, the city name
 * and the temperature. Data is read through WeatherLoader by city code. It is refreshed once when
 * the view is inflated and by refreshTask one second later, provided a code is stored. A broadcast
 * receiver for the three weather-data actions is registered on the owning Activity in the
 * constructor and unregistered in onDetach. The context must therefore be an Activity.
 */
package com.velroria.homeguard.libs.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.libs.weather.WeatherRecord;
import com.velroria.homeguard.libs.weather.WeatherLoader;
import com.velroria.homeguard.libs.weather.WeatherCodes;

import java.util.Locale;

public class HgWeatherWidget extends HgAbstractWidget {

    private ImageView iconView;
    private TextView conditionText;
    private TextView cityText;
    private TextView tempText;
    private String cityName;
    String cityCode;
    WeatherRecord weatherData;
    /**
     * Stays -1 until data loads, and keeps its last value if a later load returns null.
     */
    int currentCode = -1;
    private final BroadcastReceiver weatherReceiver;
    private IntentFilter filter;

    Runnable refreshTask;

    public HgWeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        weatherReceiver = new WeatherDataReceiver(this);
        refreshTask = new WeatherLoadTask(this);
        cityName = prefs.getString("com.velroria.homeguard.DEFAULT.CITYNAME", "");
        cityCode = prefs.getString("com.velroria.homeguard.DEFAULT.CITYCODE", "");
        // Puts each comma-separated part on its own line, for example "Paris, France" becomes two
        // lines.
        cityName = cityName.replace(", ", "\n");

        filter = new IntentFilter();
        filter.addAction("com.velroria.homeguard.weatherserver.WEATHERDATA_CHANGED");
        filter.addAction("com.velroria.homeguard.weatherserver.WEATHERDATA_ERROR");
        filter.addAction("com.velroria.homeguard.weatherserver.WEATHERDATA_EXIST");
        ((Activity) getContext()).registerReceiver(weatherReceiver, filter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (cityCode.length() > 0) {
            postDelayed(refreshTask, 1000L);
        }

        iconView = findViewById(R.id.weather_icon);
        conditionText = findViewById(R.id.weather_condition);
        cityText = findViewById(R.id.weather_city);
        tempText = findViewById(R.id.weather_temp);

        Log.d("HomeGuard", "SettingActivity - cityName:" + cityName + " cityCode:" + cityCode);

        // This must come after the view lookups above, because it writes into those views.
        refreshWeather();
    }

    /**
     * With no data, the temperature text is left unchanged. The icon and condition are still set
     * from the last known code, or from -1.
     */
    final void refreshWeather() {
        if (cityCode != null) {
            weatherData = WeatherLoader.loadWeather(getContext(), cityCode);
        }

        if (weatherData != null) {
            currentCode = weatherData.getCurrent().getWeather();
            int temperature = weatherData.getCurrent().getTemp();
            // Celsius is the default unless the device language is English. A stored preference
            // overrides this.
            boolean celsiusDefault = !"en".equalsIgnoreCase(Locale.getDefault().getLanguage());
            if (prefs.getBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", celsiusDefault)) {
                // Treats the loaded value as Fahrenheit, with the int cast cutting toward zero: 50
                // gives 10, and 20 gives -6.
                tempText.setText(String.format("%d\u2103", (int) ((temperature - 32) / 1.8F)));
            } else {
                tempText.setText(String.format("%d\u2109", temperature));
            }
        }

        Log.d("HomeGuard", "WeatherWidget - mWeatherData:" + weatherData + " mCurWeather:" + currentCode);

        int category = WeatherCodes.getWeatherCategory(currentCode);
        int iconRes = WeatherCodes.getIconResource(category);

        Log.d("HomeGuard", "WeatherWidget - code:" + category + " value:" + iconRes);
        iconView.setBackgroundDrawable(getContext().getResources().getDrawable(iconRes));
        conditionText.setText(WeatherCodes.getWeatherName(category));
        cityText.setText(cityName);
    }

    /**
     * Stops a pending refresh and unregisters the receiver that the constructor registered.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        removeCallbacks(refreshTask);
        ((Activity) getContext()).unregisterReceiver(weatherReceiver);
    }
}
