/*
 * Tests CitySearch's current-location search. The background step of every AsyncTask is captured
 * into a list instead of run, so the test chooses when geocoding happens. Setup enables GPS,
 * presses search with an empty field, and expects the find_location progress dialog. findCity
 * feeds a Seoul fix, runs the first captured task and idles so its result reaches the UI. One test
 * uses SeoulGeocoder to get a locality; the other keeps Robolectric's geocoder, and its assertions
 * show no address is found.
 */
package com.velroria.homeguard.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.velroria.homeguard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** CitySearch's current-location path: empty input, a location, its reverse geocoding, then a dialog. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

	/** The AsyncTasks' background work, run when the test says. */
	private final List<Runnable> background = new ArrayList<>();
	private CitySearch search;
	private ShadowLocationManager locations;

	@Before
	public void emptyInputStartsTheLocationSearch() {
		// Every task's background runnable is appended to the list instead of running, until
		// findCity or the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		search = Robolectric.buildActivity(CitySearch.class).setup().get();
		locations = shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE));
		// Enabled before the click, because the click is what starts the location search.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The search field is still empty, so pressing search takes the current-location path.
		search.findViewById(R.id.btn_search_ok).performClick();
		assertEquals(search.getString(R.string.find_location), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	@Config(shadows = SeoulGeocoder.class)
	public void locationIsReverseGeocodedAndItsConfirmDialogSearchesTheCity() {
		findCity();
		// After the first fix, no location listener remains registered.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message is the found_location string with the geocoded locality appended.
		assertEquals(search.getString(R.string.found_location) + "Seoul", shadowOf(confirm).getMessage());

		// Confirming searches the found city. Idling lets that search show its dialog and queue
		// its own task.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(search.getString(R.string.searching), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// findCity removed the geocoding task, so the single queued runnable is the city search's.
		assertEquals(1, background.size());
	}

	@Test
	public void noAddressShowsTheErrorDialog() {
		findCity();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(search.getString(R.string.current_location_fail_title), shadowOf(error).getTitle());
		assertEquals(search.getString(R.string.failed_to_get_city_name), shadowOf(error).getMessage());
		// The list shows the no_data placeholder in its first row, read through the activity's
		// listView field.
		assertEquals(search.getString(R.string.no_data), search.listView.getAdapter().getItem(0));
	}

	/** Robolectric's location manager reports a location in Seoul; the geocoding runs. */
	private void findCity() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.5665);
		here.setLongitude(126.978);
		// The shadow delivers the fix to the listeners registered on the enabled GPS provider.
		locations.simulateLocation(here);
		// First idle: the listener handles the fix and queues the geocoding task in background.
		shadowOf(Looper.getMainLooper()).idle();
		// remove(0) takes the oldest queued task, the geocoding, and runs it on the test thread.
		background.remove(0).run();
		// Second idle: delivers the task's result to the main thread, which shows the confirm or
		// error dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A geocoder that places the test in Seoul. ShadowGeocoder.setFromLocation works per instance,
	 * and CitySearch makes its Geocoder inside the task.
	 */
	@Implements(Geocoder.class)
	public static class SeoulGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setLocality("Seoul");
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			return List.of(address);
		}
	}
}
