package afzkl.devlopment.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks the LocationManager for GPS updates and hands each location to the callback.
 */
public class GPSManager {

	// Minimum time between updates in ms, and minimum distance in metres.
	private static final long GPS_MIN_TIME = 1000;
	private static final float GPS_MIN_DISTANCE = 0;

	private LocationManager locationManager = null;
	private GPSCallback gpsCallback = null;

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (gpsCallback != null) {
				gpsCallback.onGPSUpdate(location);
			}
		}

		// Abstract before API 30; only the fixes are used.
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public void startListening(Context context) {
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				GPS_MIN_TIME, GPS_MIN_DISTANCE, locationListener);
	}

	public void stopListening() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationManager = null;
	}

	public void setGPSCallback(GPSCallback callback) {
		gpsCallback = callback;
	}

}
