// Stand-in for the Baidu location SDK (not served by Maven Central): BDLocation, one fix made by LocationClient.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private final String province;
	private final String city;
	private final String district;
	private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

	BDLocation(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getAddrStr() {
		return province == null ? null : province + (city == null ? "" : city) + (district == null ? "" : district);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/** No city code is known here. */
	public String getCityCode() {
		return "";
	}

	public String getTime() {
		return time;
	}
}
