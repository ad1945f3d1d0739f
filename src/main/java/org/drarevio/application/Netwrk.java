/*
 * Follows the network location provider. The constructor registers this object for updates and
 * seeds the location with the provider's last known fix; onLocationChanged then replaces it with
 * each new fix. Status becomes 1 once a location is held. Until then every getter returns 0. If
 * setup throws, for example because location permission is missing, the error is printed and
 * Status stays 0.
 */
package org.drarevio.application;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Like GPS, on the network provider: the last known network location. Status is 1 once there is
 * one.
 */
public class Netwrk implements LocationListener {
	Location location;
	/**
	 * Boxed Integer: compare it with equals or unbox it, not with ==, against other Integer
	 * objects.
	 */
	Integer Status = 0;

	public Netwrk(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// Asks for updates at most every 1000 ms or every 1 m of movement. With no looper
				// argument, updates arrive on the calling thread's looper, so the constructor must
				// run on a thread that has one.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					Status = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Integer getStatus() {
		return Status;
	}

	public long getNetworkTime() {
		// A missing location returns 0, which looks like a real value. Check getStatus to tell the
		// two apart.
		return location == null ? 0 : location.getTime();
	}

	public float getNetworkAccuracy() {
		return location == null ? 0 : location.getAccuracy();
	}

	public double getNetworkLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getNetworkLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		// Any fix, whatever its accuracy, marks the location as known.
		Status = 1;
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
