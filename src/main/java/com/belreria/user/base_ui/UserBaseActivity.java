/*
 * Base activity that runs its setup hooks in a fixed order from onCreate and releases resources
 * after onDestroy.
 */
package com.belreria.user.base_ui;

import android.os.Bundle;

import com.belreria.user.MyApplication;

public abstract class UserBaseActivity extends BaseFragmentActivity {

    /** 当前界面的是否调用登陆 **/
    protected boolean isLog;

    /** 是否从网络获取数据 **/
    protected boolean isGetDataFromNet;

    /** 当前用户的memberId--如果没登陆传空即可 **/
    protected String memberId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Login state and memberId are read before the hooks so each hook, from findViewByID to
        // getNetData, can use them; views are bound before listeners and data are applied.
        isLog = MyApplication.isLogin();
        memberId = MyApplication.getMemberId();
        findViewByID();
        getNativeData();
        setListener();
        getNetData();
    }

    /** 找到控件 **/
    protected abstract void findViewByID();

    /** 获取本地数据 **/
    protected void getNativeData() {
    }

    /** 设置监听 **/
    protected void setListener() {
    }

    /** 获取网络数据 **/
    protected void getNetData() {
    }

    /** 释放资源--在onDestroy的时候调用 **/
    protected void releaseData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseData();
    }
}
