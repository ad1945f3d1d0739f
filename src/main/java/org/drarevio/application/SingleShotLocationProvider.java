/*
 * Requests one location fix and hands it to the callback wrapped in GPSCoordinates. It uses the
 * network provider when that is on, otherwise GPS. If neither is on, or permission is refused, it
 * returns without ever calling the callback.
 */
package org.drarevio.application;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks for one fresh location, from the network if it is on, else from GPS.
 */
public class SingleShotLocationProvider {

	public interface LocationCallback {
		void onNewLocationAvailable(GPSCoordinates location);
	}

	public static class GPSCoordinates {
		public Location Loctn;

		public GPSCoordinates(Location location) {
			Loctn = location;
		}
	}

	public static void requestSingleUpdate(final Context context, final LocationCallback callback) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		// This is reached with GPS chosen and off only when the network is also off, so no
		// provider is on and nothing is requested.
		if (!locationManager.isProviderEnabled(provider)) {
			return;
		}
		try {
			// The main looper delivers the single fix on the UI thread, whatever thread made the
			// request.
			locationManager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onNewLocationAvailable(new GPSCoordinates(location));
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
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Thrown when location permission is missing. The callback is then never called.
			e.printStackTrace();
		}
	}
}
