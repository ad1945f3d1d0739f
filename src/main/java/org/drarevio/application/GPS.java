/*
 * Location source that registers itself for GPS updates and caches the newest fix for its getters.
 * The constructor calls getLocation, which reads which providers are enabled. When no fix is
 * cached, it requests GPS updates at most every second or metre and seeds the cache with the last
 * known GPS location. onLocationChanged then replaces the cache and sets Status to 1. Each getter
 * reads the cache and falls back to its previous value, or zero, when there is no fix.
 */
package org.drarevio.application;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class GPS extends Service implements LocationListener {

	/**
	 * Context used for the location service and the toast; it is passed in rather than taken from
	 * the Service itself.
	 */
	private final Context mContext;

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for location availability
	boolean canGetLocation = false;

	Location location, location1; // location
	double latitude; // latitude
	double longitude; // longitude
	double speed;
	Location endLocation = null, getLocation = null;
	/**
	 * 1 once a GPS fix has been seen, and 0 when GPS was disabled at the last getLocation call.
	 */
	Integer Status = 0;
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1; // 1 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 1; // 1 second

	// Declaring a Location Manager
	protected LocationManager locationManager;

	public GPS(Context context) {
		this.mContext = context;

		getLocation();
	}
	public Location getLocation() {
		try {
		    locationManager = (LocationManager) mContext
		            .getSystemService(LOCATION_SERVICE);
			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// Set true whenever the provider checks complete, whatever they report.
			this.canGetLocation = true;
			
			if (isGPSEnabled) 
			{
				// Registration happens only while no fix is cached, so a later call with a cached
				// fix just refreshes the provider flags.
				if (location == null) 
				{
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) 
					{
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							Status = 1;
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
			}
			else
			{
				Status = 0;
			}
		} catch (Exception e) {
			System.out.println(e.toString()+"ERRORRORORROROROR");
			e.printStackTrace();
		}

		// no provider is enabled
		if (!isGPSEnabled && !isNetworkEnabled) 
		{
			// Warns only when neither GPS nor the network provider is enabled.
			Toast.makeText(mContext, "Please Turn On The Location", Toast.LENGTH_LONG).show();
		}
		return location;
	}

	public Location getLastLocation() {
		return location;
	}
	public double getGpsLatitude() {
		// With no fix, returns the latitude from the previous call, which starts at 0.0.
		getLocation = getLastLocation();
		// check if a location is available
		if (getLocation != null) {
			latitude = getLocation.getLatitude();
		}

		// return latitude
		return latitude;
	}

	Integer getStatus() {

		return Status;
	}

	public double getGpsLongitude() {
		getLocation = getLastLocation();
		// check if a location is available
		if (getLocation != null) {
			longitude = getLocation.getLongitude();
		}

		return longitude;
	}

	public long getGpsTime() {
		getLocation = getLastLocation();
		// Fix time in milliseconds, or 0 when there is no fix.
		long dear = 0;
		// check if a location is available
		if (getLocation != null) {
			dear = getLocation.getTime();
		}

		return dear;
	}

	public double getGpsSpeed() {
		getLocation = getLastLocation();
		if (getLocation != null) {
			// Speed as reported by the fix; the previous value is kept when there is none.
			speed = getLocation.getSpeed();
		}

		return speed;
	}

	public float getGpsAccuracy() {
		getLocation = getLastLocation();
		float accurate = 0;
		if (getLocation != null) {
			accurate = getLocation.getAccuracy();
		}

		return accurate;
	}
	
	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Both location fields get the new fix; the getters read location.
		location1 = location;
		this.location = location;
		Status = 1;
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		System.out.println("DIsbacled");
	}
	

	@Override
	public void onProviderEnabled(String provider) 
	{
		System.out.println("Enabled ");
	}
	

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
