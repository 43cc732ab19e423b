/*
 * Runs a Baidu LocationClient that asks for a high-accuracy fix with address every ten seconds;
 * onCreate starts it and onDestroy stops it. Each fix reaches MyLocationListenner. The listener
 * builds a Location from the city, province and district, stores it in the static mLocation and
 * sends a global ACTION_LOCATION_GET broadcast carrying it under LOCATION. Any non-null fix makes
 * the service stop itself. Static getters let other code read the last result, and a separately
 * settable selected location, without binding.
 */
package com.belreria.user.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.entity.Province;
import com.belreria.user.util.CommonUtils;

public class LocationService extends Service
{
	/**
	 * Extra key and broadcast action that receivers must match; both are public and not final.
	 */
	public static String LOCATION = "com.belreria.key.location";
	public static String ACTION_LOCATION_GET = "com.belreria.action.getLocation";
	/**
	 * Null when the last fix was missing or had no city or province.
	 */
	private static Location mLocation = null;
	/**
	 * Copied from mLocation after each non-null fix, and can also be overwritten through
	 * setLocationSelected.
	 */
	private static Location mLocationSelected = null;

	public static Location getLocation() {
		return mLocation;
	}

	private LocationClient mLocClient;
	private MyLocationListenner myListener;

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		initLocation();
		mLocClient.start();
	}

	private void initLocation()
	{
		myListener = new MyLocationListenner();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);// 打开gps
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Scan span is in milliseconds, so 10 * 1000 is ten seconds.
		int span = 10 * 1000;
		option.setScanSpan(span); // 每间隔十秒发送一次请求
		mLocClient.setLocOption(option);
	}

	@Override
	public void onDestroy()
	{
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * 内部类
	 */
	private class MyLocationListenner implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			Intent mIntent = new Intent(ACTION_LOCATION_GET);
			Bundle mBundle = new Bundle();
			// On a null fix the broadcast carries a null location and stopSelf is skipped, so the
			// client keeps scanning and retries on the next span.
			if (location == null)
			{
				mLocation = null;
				mBundle.putSerializable(LOCATION, null);
				mIntent.putExtras(mBundle);
			}else {
				String addrStr = location.getAddrStr();
				String city = location.getCity();
				String province = location.getProvince();
				// A fix without city or province still counts as a result: mLocation becomes null,
				// and the service stops below.
				if (CommonUtils.isTextEmpty(city) || CommonUtils.isTextEmpty(province))
				{
					mLocation = null;
					mBundle.putSerializable(LOCATION, null);
				}else {
					// replace removes every occurrence of the suffix character, not only a
					// trailing one; for example 广州市 becomes 广州.
					city = city.replace("市", "").trim();
					province = province.replace("省", "").trim();
					String cityCode = location.getCityCode();
					String time = location.getTime();
					String area = location.getDistrict();
					
					Log.e("", "addrStr = " + addrStr);
					Log.e("", "city = " + city);
					Log.e("", "cityCode = " + cityCode);
					Log.e("", "province = " + province);
					Log.e("", "time = " + time);
					Log.e("", "area = " + area);

					mLocation = new Location();
					mLocation.setAddrStr(addrStr);
					mLocation.setCity(city);
					mLocation.setCityCode(cityCode);
					// The province id is looked up by the stripped name, so 广东省 is searched as 广东.
					mLocation.setProvinceId(Province.getProvinceId(province));
					mLocation.setProvince(province);
					mLocation.setTime(time);
					mLocation.setArea(area);
					mBundle.putSerializable(LOCATION, mLocation);
				}

				mIntent.putExtras(mBundle);
				mLocationSelected = mLocation;
				
				// stopSelf only requests shutdown; the method goes on and the broadcast below is
				// still sent.
				stopSelf();
			}
			sendBroadcast(mIntent);

		}
	}

	public static void setLocationSelected(Location mLocationSelected) {
		LocationService.mLocationSelected = mLocationSelected;
	}

	public static Location getLocationSelected() {
		return mLocationSelected;
	}
}
