/*
 * Shows two fragment pages in a ViewPager, with two header tabs that switch pages and are restyled
 * on every page change. The add button, shown on the second page and hidden on the first, starts a
 * QR scan. The scanned text must contain "kmt" and split on "-" into at least three parts, and the
 * third part is sent with memberId to DoctorDaoNet.fouseDoctor. Opening with a "foucse" extra
 * other than -1 jumps to the second page.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.MainAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import google.android.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyDoctor extends UserBaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final int SCANNIN_GREQUEST_CODE = 1;
    
    @ViewInject(R.id.btn_add)
    private Button btn_add;

    @ViewInject(R.id.viewpager_focusdoctor)
    private ViewPager mViewPager;

    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    @ViewInject(R.id.rl_line)
    private RelativeLayout rl_private;

    @ViewInject(R.id.textview_line)
    private TextView textview_private;

    @ViewInject(R.id.view_line)
    private TextView view_private;

    @ViewInject(R.id.rl_phone)
    private RelativeLayout rl_focus;

    @ViewInject(R.id.textview_phone)
    private TextView textview_focus;

    @ViewInject(R.id.view_phone)
    private TextView view_focus;

    /**
     * The two pages in ViewPager order: privateDoctor at index 0 and focus at index 1.
     */
    private Fragment privateDoctor, focus;

    private FragmentManager manager;


    private final int INDEX0, INDEX1;

    {
        INDEX0 = 0;
        INDEX1 = 1;
    }

    private MainAdapter adapter;
    private List<Fragment> mList = new ArrayList<Fragment>();

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_myfocus_doctor_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        privateDoctor = new FragmentDoctorPrivate();//我的医生
        focus = new FragmentDoctorFocused();//关注的医生
        mList.add(privateDoctor);
        mList.add(focus);
        manager = getSupportFragmentManager();
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        adapter = new MainAdapter(manager, mList);
        mViewPager.setAdapter(adapter);
        // The listener is set before the jump below, so switching to page 1 also runs
        // onPageSelected and updates the tabs and add button.
        mViewPager.setOnPageChangeListener(this);
        UserInfo mInfo = MyApplication.getUserInfo();
        if (mInfo != null) {
            memberId = mInfo.getMemberId();
        }
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // Only the extra's presence matters: any value other than -1 opens page 1, and the
            // value itself is only logged.
            int intFocus = mIntent.getIntExtra("foucse", -1);
            if (intFocus != -1) {
                LogUtils.e("focus = " + intFocus);
                mViewPager.setCurrentItem(1);

            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        rl_private.setOnClickListener(this);
        rl_focus.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @OnClick(R.id.btn_add)
    public void onAddClick(View view) {
    	// Starts the scanner; its text comes back in onActivityResult under the "result" extra.
    	Intent intent = new Intent(this, CaptureActivity.class);
    	startActivityForResult(intent, SCANNIN_GREQUEST_CODE); 
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
	        // A cancelled scan does nothing. Every malformed result gives the same toast and sends
	        // no request.
	        if(resultCode == RESULT_OK){
	            Bundle bundle = data.getExtras();
	            if(bundle == null){
	            	showLongToast("该二维码中未包含医生信息,请重试");
	            	return;
	            }
	            String result = bundle.getString("result");
	            LogUtils.e("result = "+result);
	            if(result == null || "".equals(result)){
	            	showLongToast("该二维码中未包含医生信息,请重试");
	            	return;
	            }
	            // "kmt" may appear anywhere in the text. For example, "a-kmt-b-c" passes, splits
	            // into four parts and sends "b".
	            if(result.indexOf("kmt") == -1){
	            	showLongToast("该二维码中未包含医生信息,请重试");
	            	return;
	            }
	            String [] str = result.split("-");
	            if(str == null || str.length < 3){
	            	showLongToast("该二维码中未包含医生信息,请重试");
	            	return;
	            }
	            // 第三段为邀请码
	            String invite = str[2];
	            // The callback dismisses this dialog on every branch, including replies that are
	            // not a Result.
	            DialogFactory.showProgressDialog(this, "请稍后...", false);
	            DoctorDaoNet.fouseDoctor(memberId,invite, new HttpReturnImp() {
					
					@Override
					public <T> void HttpResult(T t) {
						if(t instanceof Result){
							Result result = (Result)t;
							int code = result.getCode();
							switch (code) {
							case 1:
								DialogFactory.dismissDiolog();
								showLongToast("关注成功");
								break;
							// Code 0 shows the server's message and also switches to page 1.
							case 0:
								DialogFactory.dismissDiolog();
								showLongToast(result.getMessage());
								mViewPager.setCurrentItem(1);
								break;
							default:
								DialogFactory.dismissDiolog();
								break;
							}
						} else {
							DialogFactory.dismissDiolog();
						}
					}
				});
	        }
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        setCurrentTab(arg0);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the tabs and the back button are routed here; btn_add is bound through @OnClick
        // instead.
        switch (id) {
            case R.id.btn_balance_back:
                finish();
                break;
            case R.id.rl_line:
                mViewPager.setCurrentItem(0);
                break;

            case R.id.rl_phone:
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Disables all four tab views, then enables the pair for index, so only one tab is marked.
     * Index 1 shows btn_add and index 0 hides it; any other index leaves everything disabled and
     * the button as it was.
     */
    private void setCurrentTab(int index) {
        textview_private.setEnabled(false);
        textview_focus.setEnabled(false);
        view_private.setEnabled(false);
        view_focus.setEnabled(false);
        switch (index) {
            case 0:
                textview_private.setEnabled(true);
                view_private.setEnabled(true);
                btn_add.setVisibility(View.GONE);
                break;
            case 1:
                textview_focus.setEnabled(true);
                view_focus.setEnabled(true);
                btn_add.setVisibility(View.VISIBLE);
                break;
            
            default:
                break;
        }

    }
}
