// Stand-in for the Baidu location SDK (not served by Maven Central): the listener that LocationClient feeds.
package com.baidu.location;

public interface BDLocationListener {

	/** location is null when there is no fix. */
	void onReceiveLocation(BDLocation location);
}
