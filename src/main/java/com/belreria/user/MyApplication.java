/*
 * Holds process-wide static state for the app: the cached user record, lookup caches for
 * specialties, departments and city districts, and a countdown KeepTime driven by a background
 * thread. onCreate sets appContext, so helpers that start activities from here, such as
 * getMemberId, depend on it having run first. Each listener, the user-info one from
 * setUserChangeInfoListener and the auth-code one from startTimer, is held in one static slot, so
 * a new registration replaces the previous one. Timer ticks from the worker thread are turned into
 * listener calls by a Handler bound to the thread that loaded this class.
 */
package com.belreria.user;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belreria.user.common.ActivityLogin;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.dao.entity.KeepTime;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.util.AppManager;
import com.belreria.user.util.CommonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
		/**
		 * Null until onCreate runs, because it is assigned there from getApplicationContext.
		 */
		private static Context appContext;
		public static int localVersioncode = 0; 
		/**
		 * Constant true, so onCreate always applies the MobclickAgent settings before
		 * super.onCreate.
		 */
		private final boolean isLogOut = true;
		
		
		public static Context getAppContext(){
			return appContext;
		}
		
		/**
		 * 用户信息的缓存
		 */
		private static UserInfo userInfo;

		/**
		 * Loads lazily: the first call reads SharedPreferencesData, and later calls return the
		 * cached object until setUserInfo replaces it. If the store yields null, the next call
		 * reads the store again.
		 */
		public static UserInfo getUserInfo() {
			if(userInfo==null){
				userInfo=SharedPreferencesData.getInstance().getUserInfo();
			}
			return userInfo;
		}

		/**
		 * Writes the memory cache and the persistent store together, then notifies the single
		 * registered listener, if there is one.
		 */
		public static void setUserInfo(UserInfo userInfo) {
			MyApplication.userInfo = userInfo;
			SharedPreferencesData.getInstance().saveUserInfo(userInfo);
			if(null != mUserInfoIpl){
				mUserInfoIpl.returnUserInfo(userInfo);
				LogUtils.e("用户信息改变");
			}
		}

		/**
		 * An empty member id starts ActivityLogin with FLAG_ACTIVITY_NEW_TASK, which is required
		 * because appContext is not an Activity, and finishes AppManager's top activity. The empty
		 * id is still returned, so callers must check it.
		 */
		public static String getMemberId(){
			String member_id = getUserInfo().getMemberId();
			if(CommonUtils.isTextEmpty(member_id)){

				Intent intent=new Intent(appContext, ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				AppManager.finishLastActivity();
			}
			
			return member_id;
		}

		/**
		 * Same test as getMemberId, but with no side effects, so it can be called anywhere.
		 */
		public static boolean isLogin(){
			String member_id = getUserInfo().getMemberId();
			return !CommonUtils.isTextEmpty(member_id);
		}

	
		/**
		 * 专长数据的缓存
		 */
		private static List<Map> specialty;

		public static List<Map> getSpecialty() {
			return specialty;
		}

		public static void setSpecialty(List<Map> specialty) {
			MyApplication.specialty = specialty;
		}
		
		/**
		 * 科室数据的缓存
		 */
		private static List<Map> deparment;

		public static List<Map> getDeparment() {
			return deparment;
		}

		public static void setDeparment(List<Map> deparment) {
			MyApplication.deparment = deparment;
		}
		
		/**
		 * 根据科室返回科室名称
		 * @param code
		 * @return
		 */
		public static String getDepartmentByCode(String code){
			// Scans the cached departments linearly and returns the first match. Example: code
			// "12" matches a map whose DEPARTMENTID.toString() is "12" and returns its DEPARTMENT.
			// An empty code, an unloaded cache or no match returns "".
			String depart = "";
			if(!CommonUtils.isTextEmpty(code) && deparment != null ){
				for(Map childMap : deparment ){
					if(code.equals(childMap.get("DEPARTMENTID").toString())){
						depart = childMap.get("DEPARTMENT").toString();
						break;
					}
				}
			}
			return depart;
		}
		
		/**
		 * 设置计时
		 */
		private static KeepTime appKeepTime;
		public static KeepTime getmKeepTime() {
			return appKeepTime;
		}

		public static void setmKeepTime(KeepTime mKeepTime) {
			MyApplication.appKeepTime = mKeepTime;
		}
		/**
		 * mKeepTime must be non-null. A new thread counts from getTime() down to 0, one step per
		 * second, writing each value into the shared KeepTime. allowGet is set true only at 0.
		 * Example: time 60 gives 61 ticks, 60 through 0, over about 61 seconds.
		 */
		public static void startTimer(KeepTime mKeepTime , CommonInterface.AuthCodeIpl mAuthCodeIpl){
			appKeepTime = mKeepTime;
			appAuthCodeIpl = mAuthCodeIpl;
			final int time = appKeepTime.getTime();
			LogUtils.e("startTimer 设置时间 = "+time);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i=time ; i >= 0 ;i--){
						appKeepTime.setTime(i);
						appKeepTime.setAllowGet(false);
						if(i == 0){
							appKeepTime.setAllowGet(true);
						}
						// The worker thread cannot call UI code, so it sends an empty message and
						// mHandler forwards appKeepTime to the listener.
						mHandler.obtainMessage().sendToTarget();
						try {  
						    Thread.currentThread();  
						    Thread.sleep(1000);  
						} catch (InterruptedException e) {  
						    e.printStackTrace();  
						} 
					}
				}
			});
			thread.start();
		
			
		}
		
		/**
		 * Created during static initialisation, so it binds to the Looper of the thread that first
		 * uses MyApplication.
		 */
		private static Handler mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if(null != appAuthCodeIpl){
					appAuthCodeIpl.returnKeepTime(appKeepTime);
				}
				return false;
			}
		});
		private static CommonInterface.AuthCodeIpl appAuthCodeIpl;
		private static CommonInterface.UserInfoIpl mUserInfoIpl;
		
		/**
		 * 城市区县缓存
		 */
		private static HashMap<String, List<Map>> cityCache = new HashMap<>();
		
		/**
		 * Returns the live map rather than a copy, so callers that add to it fill the shared
		 * cache.
		 */
		public static HashMap<String, List<Map>> getCityCache() {
			return cityCache;
		}

		public static void setCityCache(HashMap<String, List<Map>> cityCache) {
			MyApplication.cityCache = cityCache;
		}
		/**
		 * 把Activity压入AppManager的栈，finishLastActivity结束的就是栈顶
		 */
		public static void addActivity(Activity activity){
			AppManager.addActivity(activity);
		}

		public static void setUserChangeInfoListener(CommonInterface.UserInfoIpl mInfo){
			mUserInfoIpl = mInfo;
			LogUtils.e("用户信息监听已经设置");
				
		}
		
		@Override
		public void onCreate() {
			if(isLogOut){
				MobclickAgent.openActivityDurationTrack(false);
				MobclickAgent.setDebugMode(false);
			}
			
			super.onCreate();
            appContext=getApplicationContext();
            
            //开启直接输出状态
            LogUtils.allowD=true;
            // All xUtils log levels are switched on, and every line gets the prefix below.
            LogUtils.allowI=true;
            LogUtils.allowW=true;
            LogUtils.allowE=true;
            LogUtils.allowV=true;
            //前缀
            LogUtils.customTagPrefix="KMT3";
            
            // The guard keeps the global ImageLoader from being initialised twice.
            if(!ImageLoader.getInstance().isInited()){
            	 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
            	    ImageLoader.getInstance().init(config);
            }
		}
}
