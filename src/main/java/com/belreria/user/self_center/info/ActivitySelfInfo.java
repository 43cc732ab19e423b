/*
 * Shows the user's profile: the phone number and avatar are read from the cached UserInfo on every
 * onResume, and tapping a row opens the phone, login-password or pay-password screen. The avatar
 * row opens a bottom popup with camera, gallery and cancel options. A camera or gallery result
 * (5001 or 5002) is passed to cropping, and the crop result (5003) gives a file that upLoadPic
 * sends. If the upload returns a URL string, updatePhoto registers it for memberId, stores it in
 * the cache and displays it. The progress dialog opens in the upload's onStart and stays open
 * across both requests until one of them ends the chain.
 */
package com.belreria.user.self_center.info;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ActivitySelfInfo extends UserBaseActivity {

    @ViewInject(R.id.imageview_head_photo)
    private ImageView imageview_head_photo;

    @ViewInject(R.id.rl_personal_info_photo)
    private RelativeLayout rl_personal_info_photo;

    @ViewInject(R.id.rl_personal_info_phone)
    private RelativeLayout rl_personal_info_phone;

    @ViewInject(R.id.rl_personal_info_pay_pwd)
    private RelativeLayout rl_personal_info_pay_pwd;

    @ViewInject(R.id.rl_personal_info_log_pwd)
    private RelativeLayout rl_personal_info_log_pwd;

    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.view)
    private View view;


    @ViewInject(R.id.textview_modifi_phone)
    private TextView textview_modifi_phone;
    /**
     * These three fields are refreshed from MyApplication on each onResume, so edits made in the
     * screens opened from here appear when the user returns.
     */
    private UserInfo mUserInfo;
    /**
     * Also overwritten with the uploaded URL in upLoadPic's onSuccess, before updatePhoto confirms
     * it.
     */
    private String headPhoto = "";
    private String phoneNum = "";
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * pop and ll_popup are replaced with new instances each time the photo row is tapped.
     */
    private PopupWindow pop;
    private LinearLayout ll_popup;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_user_personal_info_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after returning from the camera, gallery, crop or any child screen,
        // so the cache is read again at each of those points.
        mUserInfo = MyApplication.getUserInfo();
        if(mUserInfo !=null){
            headPhoto = mUserInfo.getHeadPhoto();
            phoneNum = mUserInfo.getPhone();
            LogUtils.e("headPhoto = "+headPhoto+" phoneNum = "+phoneNum);
            textview_modifi_phone.setText(""+phoneNum);
            if (!StringUtil.isStrNotNull(headPhoto)){
                // When StringUtil.isStrNotNull returns false for headPhoto, a fixed drawable URI is
                // shown instead of headPhoto.
                loader.displayImage("drawable://" + R.drawable.icon_personal_default_headphoto_boy_xhdpi, imageview_head_photo, ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
            }else{
                // The same round options are used for the default drawable and the real photo, so
                // both display in the same shape.
                loader.displayImage(headPhoto, imageview_head_photo, ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
            }
        }
    }

    @OnClick(R.id.rl_personal_info_photo)
    public void rl_personal_info_photo_click(View v) {
       // A new popup is built on every tap rather than reusing the previous one.
       initMemu();
    }

    @OnClick(R.id.rl_personal_info_phone)
    public void rl_personal_info_phone_click(View v) {
        goActivity(this, ActivityResettingPhone.class, null);
    }

    @OnClick(R.id.rl_personal_info_log_pwd)
    public void rl_personal_info_log_pwd_click(View v) {
        goActivity(this, ActivityResettingPwd.class, null);
    }

    @OnClick(R.id.rl_personal_info_pay_pwd)
    public void rl_personal_info_pay_pwd_click(View v) {
        goActivity(this, ActivityResettingPayPwd.class, null);
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        finish();
    }

    /**
     * menu pop
     */
    private void initMemu() {
        // Inflating with a null root ignores the layout's root size, which is why the popup sets
        // its own width and height below.
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background (transparent here) lets PopupWindow dismiss on outside touches
        // without drawing anything visible.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being focusable lets the back key dismiss the popup instead of leaving the activity.
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // A tap on the popup's root view outside the buttons behaves like cancel.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // The popup is dismissed before the picker starts, so it is already gone when the
                // result comes back.
                GetImageUtils.openCameraImage(ActivitySelfInfo.this);
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                GetImageUtils.openLocalImage(ActivitySelfInfo.this);
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Anchoring to the decor view with BOTTOM and zero offsets places the full-width sheet
        // along the bottom edge of the window.
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 做Activity销毁时间监听  获取返回的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_CANCELED, including custom codes, goes on to the
        // switch.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Camera and gallery results take the same path: both are cropped, and the crop
                // reports back as 5003.
                case 5001://相册或相机返回
                case 5002:
                    Uri originalImageUri = GetImageUtils.getImageUri(data, requestCode);
                    GetImageUtils.cropImage(this, originalImageUri);
                    break;
                case 5003://裁剪图片后的回调
                    // When GetImageUtils.cropImageUri is null, no upload starts and the user sees
                    // no message.
                    if (GetImageUtils.cropImageUri != null) {
                        String imgPath = FileUtil.getFilePathFromUri(ActivitySelfInfo.this, GetImageUtils.cropImageUri);
                        upLoadPic(imgPath);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void upLoadPic(String imgPath) {
        final File file = new File(imgPath);
        AccountDaoNet.uploadPic(file, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                DialogFactory.showProgressDialog(ActivitySelfInfo.this,"上传中...",false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The local cropped file is deleted in both outcomes once the server has answered.
                if (file.exists()) {
                    file.delete();
                }
                String result = responseInfo.result;
                // The body is taken as the new photo URL. An empty body or one like "error" fails,
                // while a body beginning with https passes because it starts with "http".
                if (CommonUtils.isTextEmpty(result) || !result.startsWith("http")) {
                    DialogFactory.dismissDiolog();
                    showLongToast("上传头像失败,请重试");
                    return;
                } else {
                    headPhoto = responseInfo.result;
                    // The dialog stays open here; updatePhoto dismisses it first thing in its
                    // callback.
                    updatePhoto(headPhoto);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (file.exists()) {
                    file.delete();
                }
                DialogFactory.dismissDiolog();
                showLongToast("上传头像失败,请重试");
            }
        });
    }

    private void updatePhoto(final String headPhoto) {
        // The headPhoto parameter shadows the field, and here it carries the URL that was just
        // returned by the upload.
        AccountDaoNet.upLoadHeadPhoto(memberId, headPhoto, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                // The dialog is dismissed before the type check, so both NetError and Result
                // outcomes close it.
                DialogFactory.dismissDiolog();
                if (t instanceof NetError) {
                    showLongToast("上传头像失败,请重试");
                } else if (t instanceof Result) {
                    Result mResult = (Result) t;
                    int code = mResult.getCode();
                    switch (code) {
                        case 1:
                            showLongToast("上传头像成功!");
                            UserInfo mUserInfo = MyApplication.getUserInfo();
                            // Writing the URL into the cache means the next onResume displays the
                            // new photo instead of the old one.
                            mUserInfo.setHeadPhoto(headPhoto);
                            MyApplication.setUserInfo(mUserInfo);
                            // The new photo is shown right away instead of waiting for the next
                            // onResume.
                            loader.displayImage(headPhoto, imageview_head_photo, ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
                            break;
                        default:
                            showLongToast("上传头像失败,请重试");
                            break;
                    }
                }
            }
        });
    }

}
