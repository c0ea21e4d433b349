// Stand-in for AMap's location client: hands on the fixes of Android's LocationManager (GPS provider),
// the last known one first, each as an AMapLocation with error code 0; 12 (no permission) if refused.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new AMapLocation(location));
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	private void deliver(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	public void startLocation() {
		try {
			// Fixes come only from the device's GPS provider, passed on unconverted. AMap's own
			// client instead fuses network positioning and reports GCJ-02 coordinates.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, fixes, Looper.getMainLooper());
			final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(new AMapLocation(last));
					}
				});
			}
		} catch (SecurityException e) {
			final AMapLocation refused = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
			refused.setErrorCode(12);
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(refused);
				}
			});
		}
	}

	public void stopLocation() {
		manager.removeUpdates(fixes);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
