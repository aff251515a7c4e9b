package com.talrivia.upapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One location source for the whole app, on top of the platform LocationManager.
 * start() and stop() turn the gps and network updates on and off; registered listeners get
 * every update.
 */
public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private static LocationClient sInstance;

	private Context mContext;
	private LocationManager mLocationManager;
	private List<LocationListener> mListeners = new ArrayList<LocationListener>();
	/** newest fix received since the client was made */
	private Location mLocation;

	private LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
			// a copy, so a listener may remove itself while called
			for (LocationListener l : new ArrayList<LocationListener>(mListeners)) {
				l.onLocationChanged(location);
			}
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
	};

	private LocationClient(Context appContext) {
		mContext = appContext;
		mLocationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The client of the application that context belongs to. */
	public static synchronized LocationClient getInstanceForApplication(Context context) {
		Context appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new LocationClient(appContext);
		}
		return sInstance;
	}

	/** Requests updates from the enabled providers. */
	public void start() {
		for (String provider : PROVIDERS) {
			if (mLocationManager.isProviderEnabled(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, mListener,
						Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		mLocationManager.removeUpdates(mListener);
	}

	/** The newest fix received, else the newest last known location of the providers, else null. */
	public Location getCurrentLocation() {
		if (mLocation != null) {
			return mLocation;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			Location loc = mLocationManager.getLastKnownLocation(provider);
			if (loc != null && (best == null || loc.getTime() > best.getTime())) {
				best = loc;
			}
		}
		return best;
	}

	public void registerLocationListener(LocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLocationListener(LocationListener listener) {
		mListeners.remove(listener);
	}
}
