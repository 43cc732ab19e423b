/*
 * Acts as the launch screen: it starts location updates, fetches department and specialty lists
 * into global state, then shows the guide page on first launch or tries a saved-credential login.
 * The login response either stores the user and opens the main screen, or, when the server version
 * differs, offers or forces an app update. An update downloads through the system download
 * manager, or through the bound DownloadService when the system downloads provider is disabled.
 * Either path ends in a receiver that hands the file to the package installer. The fields url,
 * version and updateFlag are written by the login callback and read by the update code afterwards.
 */
package com.belreria.user.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.local.SharedPreferencesData;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.service.DownloadService;
import com.belreria.user.service.LocationService;
import com.belreria.user.util.AppManager;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ActivityFlash extends BaseActivity {

    /**
     * Created and registered only on the system download manager path; it stays null otherwise,
     * which onDestroy checks before unregistering.
     */
    private DownLoadReceiver mDownLoadReceiver;
    private DownLoadReceiverCustom mDownLoadReceiverCustom;
    private DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue, used to tell this download's completion broadcast apart from others.
     */
    private long mDownLoadId;
    /**
     * Set only in downCustom; onDestroy relies on it to know whether a service binding and a local
     * receiver exist to release.
     */
    private boolean isCustomDownLoad = false;
    /**
     * These three are filled from the login response and stay empty strings until then; updateApp
     * and the service connection read them later.
     */
    private String version = "";
    private String url = "";
    private String updateFlag="";
    /**
     * Receives the location service's broadcast; it only logs when the intent has no extras and
     * does not use the location otherwise.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                Bundle mBundle = intent.getExtras();
                if(mBundle == null){
                    LogUtils.v("无法获取位置信息..................");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_layout);
        //获取位置信息
        IntentFilter mFilter = new IntentFilter(LocationService.ACTION_LOCATION_GET);
        // Registered before the service starts so an early broadcast is not lost; onDestroy
        // unregisters it without a check because this always runs.
        registerReceiver(mBroadcastReceiver, mFilter);
        startService(new Intent(ActivityFlash.this, LocationService.class));
        //加载需要缓存到本地的数据
        getCache();
        // getCache only starts its requests, so navigation begins without waiting for them.
        toNext();
    }


    protected void toNext() {
        // The first-launch flag is cleared at once, so every later launch takes the login path.
        boolean isFirst = SharedPreferencesData.getInstance().getIsFirst();
        if (isFirst) {
            SharedPreferencesData.getInstance().saveIsFirst(false);
            // The 1500 ms delay keeps the splash visible; finish removes it so back does not
            // return here.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goActivity(ActivityFlash.this, ActivityGuidePage.class);
                    finish();
                }
            }, 1500);
        } else {
            checkAndLogin();
        }
    }

    /**
     * 跳转activity
     *
     * @param context 上下文
     * @param class1  目标Activity
     */
    private void goActivity(Context context, Class<?> class1) {
        startActivity(new Intent(context, class1));
    }

    private void checkAndLogin() {
        // Without a network no login is attempted and the main screen opens after the same delay.
        if (!NetworkChecker.isNetworkConnected(this)) {//没有网络直接进入主页
            defaultDone();
        } else {
            loginTask();
        }
    }

    private void loginTask() {
        UserInfo mInfo = MyApplication.getUserInfo();
        // If either stored phone or password is empty, login is skipped.
        if (CommonUtils.isTextEmpty(mInfo.getPhone())||CommonUtils.isTextEmpty(mInfo.getPwd())) {
            defaultDone();
        } else {
           final String phone = mInfo.getPhone();
           final String pwd = mInfo.getPwd();
            LogUtils.e("检查版本并登陆中......................");
            AccountDaoNet.checkAndLogin(phone, pwd, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    defaultDone();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // Code 1 means success and its message field is itself a JSON object; any
                    // other code falls to defaultDone.
                    Result result = JSON.parseObject(response.result, Result.class);
                    int code = result.getCode();
                    String  msg = result.getMessage();
                    switch (code) {
                        case 1://服务器返回成功
                            final Map map = JSON.parseObject(msg, Map.class);
                            // Concatenating with "" turns a missing key into the text "null", so a
                            // response without VERSIONNAME will not match a normal version name
                            // and goes to the update branch.
                            version = map.get("VERSIONNAME")+"";
                            url = map.get("DOWNLOADURL")+"";
                            updateFlag = map.get("UPDATEFLAG")+"";
                            // A matching version logs the user in at once, with no delay.
                            if (version.equals(AppManager.getVersionName(context))) {//检查是否需要更新，对比版本号
                                // MEMBERID is cast to Integer; the string fields pass through +
                                // "", so a missing photo or name is stored as "null".
                                int id = (Integer) map.get("MEMBERID");
                                String name = (String) map.get("MEMBERNAME");
                                String headPhoto = (String) map.get("PHOTOURL");
                                String strSwitch = map.get("SWICH")+"";
                                UserInfo mUserInfo = new UserInfo();
                                mUserInfo.setPhone(phone);
                                mUserInfo.setPwd(pwd);
                                mUserInfo.setHeadPhoto(headPhoto + "");
                                mUserInfo.setName(name + "");
                                mUserInfo.setMemberId(id + "");
                                mUserInfo.setStrSwitch(strSwitch);
                                // A missing PAYPASSWORD becomes an empty string instead of "null".
                                Object object = map.get("PAYPASSWORD");
                                if (object==null){
                                    mUserInfo.setPayPwd("");
                                    LogUtils.e("保存全局的支付密码 ====空字符串");
                                }else{
                                    mUserInfo.setPayPwd(object+"");
                                    LogUtils.e("保存全局的支付密码 ====");
                                }
                                // Replaces the global user with a fresh object that keeps the
                                // phone and password just used to log in.
                                MyApplication.setUserInfo(mUserInfo);
                                goActivity(ActivityFlash.this, ActivityMain.class);
                                finish();
                                LogUtils.i("=====================================================已保存用户信息 登录成功 包含map");
                            } else {
                                //版本是否需要强制更新
                                if("N".equals(updateFlag)||"".equals(updateFlag)){
                                    DialogFactory.showMessage(ActivityFlash.this, "", "", new DialogFactory.ReturnResultImp() {
                                        @Override
                                        public void returnEditTextResult(String result) {
                                            // A result of "ok" opens the upgrade dialog; any other
                                            // result logs in exactly as the matching-version
                                            // branch does.
                                            if (!"ok".equals(result)) {
                                                int id = (Integer) map.get("MEMBERID");
                                                String name = (String) map.get("MEMBERNAME");
                                                String headPhoto = (String) map.get("PHOTOURL");
                                                String strSwitch = map.get("SWICH")+"";
                                                UserInfo mUserInfo = new UserInfo();
                                                mUserInfo.setPhone(phone);
                                                mUserInfo.setPwd(pwd);
                                                mUserInfo.setHeadPhoto(headPhoto + "");
                                                mUserInfo.setName(name + "");
                                                mUserInfo.setMemberId(id + "");
                                                mUserInfo.setStrSwitch(strSwitch);
                                                Object object = map.get("PAYPASSWORD");
                                                if (object==null){
                                                    mUserInfo.setPayPwd("");
                                                    LogUtils.e("保存全局的支付密码 ====空字符串");
                                                }else{
                                                    mUserInfo.setPayPwd(object+"");
                                                    LogUtils.e("保存全局的支付密码 ====");
                                                }
                                                MyApplication.setUserInfo(mUserInfo);
                                                goActivity(ActivityFlash.this, ActivityMain.class);
                                                finish();
                                            } else {//进入更新
                                                // Only the update button is set, and pressing it
                                                // starts updateApp.
                                                new AlertDialog.Builder(ActivityFlash.this)
                                                        .setTitle("软件升级")
                                                        .setMessage("发现新版本,建议立即更新使用.")
                                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                updateApp();
                                                            }
                                                        }).create().show();
                                            }
                                        }
                                    });
                                }else if("Y".equals(updateFlag)){
                                    updateApp();
                                }

                            }
                            break;
                        // Non-success codes are handled the same way as a network failure.
                        default:
                            defaultDone();
                            break;
                    }
                }
            });
        }
    }

    /** app更新 */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void updateApp() {
        LogUtils.e("app更新时的url = "+url +" vsersion = " + version);
        // Both url and version must pass StringUtil.isStrNotNull; otherwise the failure is only
        // logged.
        if (StringUtil.isStrNotNull(url) && StringUtil.isStrNotNull(version)) {
            // This progress dialog stays up until one of the two download receivers dismisses it.
            DialogFactory.showProgressDialog(this, "下载中...", false);
            //查看系统下载管理器是否被禁用
            int state = this.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Any of the three disabled states of the system downloads provider sends the download
            // to DownloadService instead.
            if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED){
                //被阉割了
                LogUtils.e("当前手机没有下载权限,被阉割了");
                downCustom();
            }else{
                mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                IntentFilter mFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                mDownLoadReceiver = new DownLoadReceiver();
                // Registered before enqueue so the completion broadcast cannot arrive before a
                // listener exists.
                registerReceiver(mDownLoadReceiver, mFilter);
                Uri mUri = Uri.parse(url);
                DownloadManager.Request mRequest = new DownloadManager.Request(mUri);
                mRequest.allowScanningByMediaScanner();
                mRequest.setDescription("示例应用v" + version);
                mRequest.setTitle("示例应用");
                mRequest.setVisibleInDownloadsUi(true);
                // The file always gets the same name in the public Downloads directory.
                mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ktm.apk");
                mDownLoadId = mDownloadManager.enqueue(mRequest);
                Log.e("", "开始下载");
                Log.e("", "下载位置" + Environment.DIRECTORY_DOWNLOADS);
            }
        } else {
            LogUtils.e("下载地址或者版本错误");
        }
    }

    private void downCustom() {
        isCustomDownLoad = true;
        mDownLoadReceiverCustom  = new DownLoadReceiverCustom();
        // The receiver is registered before binding so the service's completion broadcast is
        // heard; the same string serves as the extra key holding the file path.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownLoadReceiverCustom,new IntentFilter("com.belreria.action.download"));
        Intent mIntent = new Intent(ActivityFlash.this,DownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the download itself starts in
        // onServiceConnected.
        bindService(mIntent,mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBind mBind = (DownloadService.DownloadBind)service;
            if(mBind == null){
                LogUtils.e("绑定错误==========");
                return;
            }
            // Passes the url and version that the login callback stored.
            mBind.downLoad(url,version,ActivityFlash.this);
            LogUtils.e("绑定服务成功,开始下载");
        }
    };

    private class DownLoadReceiverCustom extends BroadcastReceiver{
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.belreria.action.download".equals(action)){
                DialogFactory.dismissDiolog();
                String filePath = intent.getStringExtra("com.belreria.action.download");
                installApk(Uri.fromFile(new File(filePath)));
                Toast.makeText(context, "示例应用下载完成", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class DownLoadReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String strAction = intent.getAction();
            Log.e("", "strAction = " + strAction);
            // Completions of other downloads have a different id and are ignored.
            if (mDownLoadId == id) {
                DialogFactory.dismissDiolog();
                // getUriForDownloadedFile returns null when the download did not finish
                // successfully, so nothing is installed then.
                Uri mUri = mDownloadManager.getUriForDownloadedFile(mDownLoadId);
                if (mUri != null) {
                    Toast.makeText(context, "示例应用下载完成", Toast.LENGTH_SHORT).show();
                    installApk(mUri);
                }
            }
        }
    }

    private void installApk(Uri mUri){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer;
        // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
        intent.setDataAndType(mUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void defaultDone() {
        // Same 1500 ms splash delay as the first-launch path, then the main screen replaces this
        // one.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                goActivity(ActivityFlash.this, ActivityMain.class);
                finish();
            }
        }, 1500);
    }


    private void getCache() {
        // The two requests run independently; each result is stored globally only when it is a
        // List, so any other result leaves the previous value.
        DoctorDaoNet.getDepartmentList(new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof List) {
                    List<Map> list = (List<Map>) t;
                    MyApplication.setDeparment(list);
                }
            }
        });
        DoctorDaoNet.getDoctorSpecialty(new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof List) {
                    List<Map> list = (List<Map>) t;
                    MyApplication.setSpecialty(list);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        if(mDownLoadReceiver != null){
            unregisterReceiver(mDownLoadReceiver);
        }
        // Unbinding a connection that was never bound throws, so both releases wait on the flag
        // set by downCustom.
        if(isCustomDownLoad){
            unbindService(mServiceConnection);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownLoadReceiverCustom);
        }
        super.onDestroy();
    }
}
