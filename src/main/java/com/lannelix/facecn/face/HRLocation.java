/*
 * Static helpers over the system LocationManager: they read the last cached location fix, check
 * whether any provider is on, and open the system location settings screen.
 */
package com.lannelix.facecn.face;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class HRLocation {

	public static Location GetCurrentLocation(Context ctx) {

		Location location = null;
		LocationManager locationManager = (LocationManager) ctx.getSystemService (Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
		// With both providers off the method returns null without querying. Otherwise the cached
		// GPS fix is preferred and the network fix is used only when GPS has none, so null also
		// comes back when neither provider has a cached fix.
		if (!gpsEnabled && !networkEnabled) {
			// no location provider available
		} else {
			location = locationManager.getLastKnownLocation (LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation (LocationManager.NETWORK_PROVIDER);
			}

		}

		return location;
	}

	public static void openGPSManual(Context ctx) {
		LocationManager locationManager = (LocationManager) ctx.getSystemService (Context.LOCATION_SERVICE);

		ctx.startActivity (new Intent (Settings.ACTION_LOCATION_SOURCE_SETTINGS));

	}

	public static Boolean IsOnGPS(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService (Context.LOCATION_SERVICE);
		boolean gpsOn = lm.isProviderEnabled (LocationManager.GPS_PROVIDER);
		boolean netOn = lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER);

		// Returns true when either GPS or the network provider is on, not GPS alone.
		return (gpsOn || netOn);
	}
}
