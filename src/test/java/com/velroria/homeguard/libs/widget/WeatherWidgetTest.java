/*
 * Drives the lock screen's weather widget end to end under Robolectric, against a local HTTP
 * weather server. The server starts once per class on a port the OS picks. Its address is
 * published through the homeguard.weather.url system property before any test builds the activity
 * or service, and both are undone after the class. The test seeds preferences, builds RunActivity,
 * fires the app-start broadcast and starts WeatherServer by hand from the recorded intent. It then
 * polls the temperature view until the request completes, and the service controller is destroyed
 * after each test.
 */
package com.velroria.homeguard.libs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velroria.homeguard.R;
import com.velroria.homeguard.WeatherServer;
import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.libs.weather.WeatherLoader;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import weatherstub.WeatherStubServer;

/** The lock screen's weather widget shows the city WeatherServer stored, refreshed by its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
	private static HttpServer stub;
	private ServiceController<WeatherServer> service;

	@BeforeClass
	public static void startStub() throws Exception {
		// Port 0 lets the OS choose a free port, and the URL is built from the port actually
		// bound.
		stub = WeatherStubServer.start(0);
		System.setProperty("homeguard.weather.url", "http://127.0.0.1:" + stub.getAddress().getPort() + "/forecastrss/");
	}

	@AfterClass
	public static void stopStub() {
		stub.stop(0);
		// Cleared so that later classes in the same JVM do not point at the closed port.
		System.clearProperty("homeguard.weather.url");
	}

	@After
	public void stopServer() {
		// Null when the test failed before the service was built, for example when no
		// WeatherServer intent was recorded.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void lockScreenShowsStoredCityInChosenUnit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the activity built next already sees these values.
		app.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE).edit()
				.putString("com.velroria.homeguard.DEFAULT.CITYCODE", "KSXX0037")
				.putString("com.velroria.homeguard.DEFAULT.CITYNAME", "Seoul, South Korea")
				.putBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", true).commit();
		RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
		TextView temp = (TextView) run.findViewById(R.id.weather_temp);
		assertNotNull(temp);

		// The app's way in: HgBootReceiver starts WeatherServer, the city pick requests its weather.
		app.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_APP_START").putExtra("pkgName", app.getPackageName()));
		// Robolectric only records the startService calls the receiver makes. The WeatherServer
		// intent is therefore picked out below and the service is created by hand.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Drains the recorded intents until one targets WeatherServer. The loop body is empty on
		// purpose, and started ends up null when none matches.
		while ((started = shadowOf(app).getNextStartedService()) != null
				&& !WeatherServer.class.getName().equals(started.getComponent().getClassName())) {
		}
		assertNotNull(started);
		service = Robolectric.buildService(WeatherServer.class, started).create().startCommand(0, 1);
		WeatherLoader.requestWeather(run, "KSXX0037");

		// The Celsius form of that reading is (68 - 32) * 5 / 9 = 20.
		awaitText(temp, "20\u2103"); // 68 F
		assertEquals("CLOUDY", ((TextView) run.findViewById(R.id.weather_condition)).getText().toString());
		assertEquals("Seoul\nSouth Korea", ((TextView) run.findViewById(R.id.weather_city)).getText().toString());
		ImageView icon = (ImageView) run.findViewById(R.id.weather_icon);
		// Checks which resource the background was created from, not its pixels.
		assertEquals(R.drawable.weather_cloudy_partly, shadowOf(icon.getBackground()).getCreatedFromResId());

		// Offline the server answers WEATHERDATA_EXIST from its cache; the widget redraws in Fahrenheit.
		app.getSharedPreferences("com.velroria.homeguard.DEFAULT", Context.MODE_PRIVATE).edit()
				.putBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", false).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		WeatherLoader.requestWeather(run, "KSXX0037");
		// The same reading is now shown unconverted, which passes only if the Fahrenheit setting
		// committed above is applied when the widget redraws.
		awaitText(temp, "68\u2109");
	}

	/**
	 * Polls on wall-clock time for up to 15 s because the fetch runs on real threads. Each round
	 * idles the main looper so posted view updates run, then sleeps 20 ms.
	 */
	private static void awaitText(TextView view, String expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (expected.equals(view.getText().toString())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("expected " + expected + " but shows " + view.getText());
	}
}
