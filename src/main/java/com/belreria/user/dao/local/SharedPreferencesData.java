package com.belreria.user.dao.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belreria.user.MyApplication;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.util.CommonUtils;

import java.io.UnsupportedEncodingException;

/**
 * 本地数据的保存
 * 1 用单例模式
 * 2 用序列化， 数据被保存成该数据类的数据，赋值时调用类自己的方法
 * 
 *
 */
public class SharedPreferencesData {
	private static final String TAG="com.kangmeitong.main";
    private static final String USER_INFO = "information_of_user";
    private static SharedPreferencesData mSharedPreferencesData; //类对象

    private SharedPreferences mSharedPreferences;
    private  SharedPreferencesData() {//构造方法
        mSharedPreferences = MyApplication.getAppContext()
            			.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例 {@link SharedPreferencesData}
     * @return
     */
    public static SharedPreferencesData getInstance() {
        if (mSharedPreferencesData == null) {
            mSharedPreferencesData = new SharedPreferencesData();
        }
        return mSharedPreferencesData;
    }

    /**
     * 保存用户信息
     * @param userInfo
     */
    public void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        if (userInfo == null) {
            mEditor.putString(USER_INFO, "");
        } else {
            String class2base64 = Base64.encodeToString(CommonUtils.toByteArray(userInfo) ,Base64.DEFAULT); 
            mEditor.putString(USER_INFO, class2base64);
        }
        mEditor.apply();
    }

    /**
     * 获取 {@link UserInfo} 信息
     * @return 没有保存的信息时返回一个新建的 {@link UserInfo} 对象
     */
    public UserInfo getUserInfo() {
    	UserInfo userInfo = new UserInfo();
        String userInfoStr = mSharedPreferences.getString(USER_INFO, "");
        if (CommonUtils.isTextEmpty(userInfoStr)) {
        	// 没有保存的信息，返回新建对象
        } else {
        	byte[] class2base64;
        	try {
        		class2base64 = Base64.decode(userInfoStr.getBytes("UTF-8"),Base64.DEFAULT);
        	} catch (UnsupportedEncodingException e) {
        		return userInfo;
        	}
        	userInfo = (UserInfo) CommonUtils.toObject(class2base64);
        }
        return userInfo;
    }

    /**
     * 第一次登录
     * @param isFrist
     */
    public void saveIsFirst(boolean isFrist){
    	SharedPreferences.Editor mEditor = mSharedPreferences.edit();
    	mEditor.putBoolean("isFirst", isFrist);
    	mEditor.commit();
    }
    
    /**
     * 获取第一次登陆
     * @return
     */
    public boolean getIsFirst(){
    	return mSharedPreferences.getBoolean("isFirst", true);
    }
}
