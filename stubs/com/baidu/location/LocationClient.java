// Stand-in for the Baidu location SDK (not served by Maven Central), i.e. the device's location service. After
// start() it posts on the main looper one fix to each listener, again every scan span (>= 1000 ms) until stop().
// The fix comes from the Java system property "app.location" = "Province,City[,District]" (e.g. "云南省,昆明市,五华区");
// when the property is unset or empty there is no fix and the listeners get null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String LOCATION_PROPERTY = "app.location";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000) {
				main.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			main.post(fix);
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(fix);
	}

	private BDLocation currentLocation() {
		String setting = System.getProperty(LOCATION_PROPERTY);
		if (setting == null || setting.trim().length() == 0) {
			return null;
		}
		if (!option.isNeedAddress) {
			return new BDLocation(null, null, null);
		}
		String[] parts = setting.split(",");
		return new BDLocation(parts[0].trim(), parts.length > 1 ? parts[1].trim() : null,
				parts.length > 2 ? parts[2].trim() : null);
	}
}
