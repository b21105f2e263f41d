/*
 * Tests WeatherServer by launching it the way the app's start broadcast does, then checking its
 * replies and stored rows against a local HTTP server made by WeatherStubServer. The server and
 * the homeguard.weather.url property are set up once for the class and torn down after the last
 * test. Each test registers a receiver that collects the three reply actions into seen, starts the
 * service with startAsApp, sends requests through WeatherLoader, and polls with await until the
 * matching reply arrives. It then reads the WeatherRecord provider to check what was written.
 */
package com.velroria.homeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velroria.homeguard.libs.weather.WeatherLoader;
import com.velroria.homeguard.libs.weather.WeatherRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import weatherstub.WeatherStubServer;

/** WeatherServer, started as HgBootReceiver starts it, answers REQUEST_WEATHER against the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
	private static HttpServer stub;
	/**
	 * Holds every collected reply in arrival order. It only grows when the main looper is idled,
	 * because the receiver runs there, and JUnit makes a new list for each test method.
	 */
	private final List<Intent> seen = new ArrayList<>();
	/**
	 * Stays null until startAsApp finds the service start; itemUriReadsItsRowOnly never starts it,
	 * which is why stopServer checks for null.
	 */
	private ServiceController<WeatherServer> service;
	private Application app;

	@BeforeClass
	public static void startStub() throws Exception {
		// Port 0 lets the system choose a free port; the chosen port is read back from the
		// server's address to build the URL.
		stub = WeatherStubServer.start(0);
		// Set before any test creates the service, so every request in the class is aimed at the
		// local server.
		System.setProperty("homeguard.weather.url", "http://127.0.0.1:" + stub.getAddress().getPort() + "/forecastrss/");
	}

	@AfterClass
	public static void stopStub() {
		stub.stop(0);
		// Cleared so that test classes run later in the same JVM do not inherit the local URL.
		System.clearProperty("homeguard.weather.url");
	}

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		// Only these three actions are collected; any other broadcast the service sends never
		// reaches seen.
		IntentFilter filter = new IntentFilter(WeatherServer.WEATHER_CHANGED);
		filter.addAction(WeatherServer.WEATHER_EXIST);
		filter.addAction(WeatherServer.WEATHER_ERROR);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, filter);
	}

	@After
	public void stopServer() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The app's way in: ACTION_APP_START reaches HgBootReceiver, which starts WeatherServer. */
	private void startAsApp() {
		// The broadcast names the app's own package in the pkgName extra.
		app.sendBroadcast(new Intent("com.velroria.homeguard.ACTION_APP_START").putExtra("pkgName", app.getPackageName()));
		// Robolectric queues broadcasts on the main looper, so idling is what runs the receiver
		// and records its startService call.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Robolectric records service starts instead of running them. This drains the recorded
		// starts, skips any that are not WeatherServer, and builds the service from the same
		// intent with flags 0 and start id 1.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (WeatherServer.class.getName().equals(started.getComponent().getClassName())) {
				service = Robolectric.buildService(WeatherServer.class, started).create().startCommand(0, 1);
				return;
			}
		}
		// Reached only when the queue empties without a WeatherServer start.
		fail("WeatherServer not started");
	}

	private Intent await(String action, String cityCode) throws InterruptedException {
		// The fetch runs on real threads, so the loop alternates idling the main looper with 20 ms
		// sleeps for up to 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Replies sent from background threads are queued on the main looper and only reach
			// seen when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : seen) {
				// Both the action and the cityCode extra must match. Otherwise a reply for another
				// city, such as the refresh of stored cities at start, could satisfy the wait.
				if (action.equals(intent.getAction()) && cityCode.equals(intent.getStringExtra("cityCode"))) {
					return intent;
				}
			}
			Thread.sleep(20);
		}
		// The message lists every intent seen, which shows what arrived instead.
		throw new AssertionError("no " + action + " for " + cityCode + ", seen " + seen);
	}

	/**
	 * Sets mobile and Wi-Fi to the same state, so the result does not depend on which type the
	 * service checks.
	 */
	private static void setOnline(boolean online) {
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// The arguments are detailed state, type, subtype 0, available true, and state; only
			// the two states change with the flag.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
		}
	}

	@Test
	public void requestStoresFeedAndSendsChanged() throws Exception {
		startAsApp();
		WeatherLoader.requestWeather(app, "KSXX0037");
		await(WeatherServer.WEATHER_CHANGED, "KSXX0037");

		Cursor c = app.getContentResolver().query(WeatherRecord.CONTENT_URI, null, "city_code=?", new String[] { "KSXX0037" }, null);
		assertTrue(c.moveToFirst());
		// These values are the ones the local server serves for KSXX0037, as stored in the row's
		// columns.
		assertEquals("Seoul", c.getString(c.getColumnIndexOrThrow("location")));
		assertEquals(68, c.getInt(c.getColumnIndexOrThrow("cur_temp")));
		assertEquals(30, c.getInt(c.getColumnIndexOrThrow("cur_weather")));
		assertEquals(0, c.getInt(c.getColumnIndexOrThrow("temp_units")));
		assertEquals(72, c.getInt(c.getColumnIndexOrThrow("for0_temp_high")));
		assertEquals(55, c.getInt(c.getColumnIndexOrThrow("for0_temp_low")));
		assertEquals(34, c.getInt(c.getColumnIndexOrThrow("for4_weather")));
		c.close();
	}

	@Test
	public void unknownCodeSendsInvalidRegionCode() throws Exception {
		startAsApp();
		// A code the local server does not know; the reply is an error carrying the message text.
		WeatherLoader.requestWeather(app, "XXXX0000");
		assertEquals("Invalid Region Code", await(WeatherServer.WEATHER_ERROR, "XXXX0000").getStringExtra("errorMsg"));
	}

	@Test
	public void offlineAnswersFromCacheOrNetworkError() throws Exception {
		// This row gives KSXX0050 a cached entry before the service starts, while KSXX0037 has
		// none. Offline, the first request is answered from the row and the second fails.
		ContentValues row = new ContentValues();
		row.put("city_code", "KSXX0050");
		row.put("location", "Busan");
		row.put("temp_units", 0);
		app.getContentResolver().insert(WeatherRecord.CONTENT_URI, row);
		// Set before the start, so both the start's own refresh and the later requests see no
		// network.
		setOnline(false);
		startAsApp();

		WeatherLoader.requestWeather(app, "KSXX0050");
		await(WeatherServer.WEATHER_EXIST, "KSXX0050");
		WeatherLoader.requestWeather(app, "KSXX0037");
		assertEquals("Network is unavailable", await(WeatherServer.WEATHER_ERROR, "KSXX0037").getStringExtra("errorMsg"));
	}

	/** The row's own URI, as insert returns it, reads that row alone. */
	@Test
	public void itemUriReadsItsRowOnly() {
		Uri first = null;
		for (String code : new String[] { "KSXX0037", "KSXX0050" }) {
			ContentValues row = new ContentValues();
			row.put("city_code", code);
			Uri added = app.getContentResolver().insert(WeatherRecord.CONTENT_URI, row);
			// Only the URI returned by the first insert is kept; the second insert just adds a row
			// that must not be returned.
			first = first == null ? added : first;
		}
		Cursor c = app.getContentResolver().query(first, null, null, null, null);
		// A count of 1 shows the item URI limits the query to its row, rather than returning both
		// inserted rows.
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("KSXX0037", c.getString(c.getColumnIndexOrThrow("city_code")));
		c.close();
	}

	/** The start runs the refresh of every stored city at once, then hourly. */
	@Test
	public void startRefreshesStoredCities() throws Exception {
		ContentValues row = new ContentValues();
		row.put("city_code", "USNY0996");
		row.put("location", "New York");
		row.put("temp_units", 0);
		// Seeded as 99 so that the 30 read later can only come from the local server. The count of
		// 1 shows the row was updated, not duplicated.
		row.put("cur_temp", 99);
		app.getContentResolver().insert(WeatherRecord.CONTENT_URI, row);
		startAsApp();

		// There is no requestWeather call here, so this reply can only come from the refresh the
		// start runs.
		await(WeatherServer.WEATHER_CHANGED, "USNY0996");
		Cursor c = app.getContentResolver().query(WeatherRecord.CONTENT_URI, null, "city_code=?", new String[] { "USNY0996" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(30, c.getInt(c.getColumnIndexOrThrow("cur_temp")));
		assertEquals(1, c.getCount());
		c.close();
	}
}
