/*
 * Tests CitySearch's text search against a local HTTP server, whose address the class puts in
 * homeguard.citysearch.url for all its tests. Each test builds the activity, uses search to type
 * terms, press the search button and wait for the list's adapter. It then clicks an entry and
 * checks the result code and the cityCode and cityName extras handed back to the caller.
 */
package com.velroria.homeguard.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.velroria.homeguard.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import weatherstub.WeatherStubServer;

/** CitySearch, opened for request 102, searches the typed name on the stand-in and returns the pick. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {
	/**
	 * Shared by all tests; it is started and stopped once per class.
	 */
	private static HttpServer stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = WeatherStubServer.start(0);
		// Uses a different path from the weather feed's URL on the same kind of local server.
		System.setProperty("homeguard.citysearch.url", "http://127.0.0.1:" + stub.getAddress().getPort() + "/v1/public/yql");
	}

	@AfterClass
	public static void stopStub() {
		stub.stop(0);
		System.clearProperty("homeguard.citysearch.url");
	}

	/** Types the terms, presses search and waits until the list shows its first entry. */
	private static ListView search(CitySearch activity, String terms) throws InterruptedException {
		((EditText) activity.findViewById(R.id.edit_search)).setText(terms);
		// The lookup answers off the main thread, so the list fills only after later looper idles.
		activity.findViewById(R.id.btn_search_ok).performClick();
		ListView list = (ListView) activity.findViewById(R.id.list_search);
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A non-null adapter is the only readiness signal checked; its entry count is left to
			// the caller.
			if (list.getAdapter() != null) {
				return list;
			}
			Thread.sleep(20);
		}
		fail("no results listed for " + terms);
		// Never reached after fail, but the compiler needs a return value.
		return null;
	}

	private static String item(ListView list, int position) {
		// String.valueOf compares entries by their text and turns a null item into "null" instead
		// of throwing.
		return String.valueOf(list.getAdapter().getItem(position));
	}

	@Test
	public void typedNameListsMatchesAndPickReturnsCity() throws Exception {
		CitySearch activity = Robolectric.buildActivity(CitySearch.class, new Intent()).setup().get();
		ListView list = search(activity, "south korea");
		// The local server's answer for "south korea" lists six entries, with Busan at position 1.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Busan, South Korea", item(list, 1));

		// Clicks position 1 with id 1 and no view; the result returned is that entry's code and
		// display name.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("KSXX0050", result.getStringExtra("cityCode"));
		assertEquals("Busan, South Korea", result.getStringExtra("cityName"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanNameSearchedInEnglishListedInKorean() throws Exception {
		CitySearch activity = Robolectric.buildActivity(CitySearch.class, new Intent()).setup().get();
		// Under the ko qualifier, a Korean name is searched and matches exactly one entry, which
		// is listed in Korean.
		ListView list = search(activity, "서울");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("서울, 대한민국", item(list, 0));

		list.performItemClick(null, 0, 0);
		assertEquals("KSXX0037", shadowOf(activity).getResultIntent().getStringExtra("cityCode"));
	}

	@Test
	public void noMatchListsNoDataAndItsPickReturnsNothing() throws Exception {
		CitySearch activity = Robolectric.buildActivity(CitySearch.class, new Intent()).setup().get();
		ListView list = search(activity, "Atlantis");
		// With no match, the list holds a single placeholder row whose text is the no_data string.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.no_data), item(list, 0));

		list.performItemClick(null, 0, 0);
		// Picking the placeholder neither finishes the activity nor sets a result, so the default
		// RESULT_CANCELED remains.
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
