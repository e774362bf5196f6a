/* Stand-in for the AMap location SDK's LocationManagerProxy: hands on Android's own location.
 * Requesting updates answers at once (on the main thread) with the provider's last known fix, if
 * any, and then passes on each fix Android reports. The AMap "lbs" provider is Android's network
 * provider. */
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each call builds a new proxy with its own listener map, so removeUpdates and destory reach
	 * only listeners registered through that same instance; the AMap SDK's getInstance instead
	 * hands back one shared proxy.
	 */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (mLocationManager == null || listener == null) {
			return;
		}
		final String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (mListeners.get(listener) == this) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		removeUpdates(listener);
		mListeners.put(listener, forward);
		try {
			final Location last = mLocationManager.getLastKnownLocation(androidProvider);
			if (last != null) {
				final LocationListener current = forward;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						current.onLocationChanged(last);
					}
				});
			}
			mLocationManager.requestLocationUpdates(androidProvider, minTime, minDistance, forward, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			// The device has no such provider.
			e.printStackTrace();
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null && mLocationManager != null) {
			mLocationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : mListeners.values()) {
			mLocationManager.removeUpdates(forward);
		}
		mListeners.clear();
	}
}
