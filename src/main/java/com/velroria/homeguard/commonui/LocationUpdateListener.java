/*
 * Receives location fixes for a CitySearch and hands the first one's latitude and longitude to a
 * reverse-geocoding task built on that search. The other LocationListener callbacks are empty, so
 * provider or status changes have no effect.
 */
package com.velroria.homeguard.commonui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

    final CitySearch search;

    LocationUpdateListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first location is enough: updates stop and its city is looked up.
        search.stopLocationUpdates();
        // The new task replaces whatever task reference the search's geocodeTask field held
        // before.
        search.geocodeTask = search.new ReverseGeocodeTask();
        search.geocodeTask.execute(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
