/*
 * Builds the personal-center tab. It shows a header and menu rows according to login state and
 * sends taps on to other screens. loadData and onUserInfoChanged both draw through setHideOrShow,
 * which picks the layout from MyApplication.isLogin() rather than from the UserInfo it is given.
 * Most row handlers open their screen only when go2Log() returns true. Logging out clears the
 * cached user, deletes unread messages and stops the connection service before opening the login
 * screen.
 */
package com.belreria.user.self_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseMainFragment;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.local.MessageManager;
import com.belreria.user.homepage.case_history.ActivityFamilyMember;
import com.belreria.user.self_center.about_kmt.ActivityAboutKMT;
import com.belreria.user.self_center.account.ActivityAccountBalance;
import com.belreria.user.self_center.info.ActivitySelfInfo;
import com.belreria.user.service.netty.NettyConnectService;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * [个人中心] <br/>
 */
public class FragmentSelfCenter extends BaseMainFragment {
	@ViewInject(R.id.rl_1)
	private RelativeLayout rl_1; // 账户余额
	@ViewInject(R.id.rl_2)
	private RelativeLayout rl_2;
	@ViewInject(R.id.rl_3)
	private RelativeLayout rl_3;
	@ViewInject(R.id.rl_4)
	private RelativeLayout rl_4; 
	@ViewInject(R.id.rl_5)
	private RelativeLayout rl_5; 
	@ViewInject(R.id.rl_6)
	private RelativeLayout rl_6;//订单

	
	@ViewInject(R.id.iv_headphoto)
	private ImageView iv_headphoto; // 个人头像

	@ViewInject(R.id.tv_personal_name)
	private TextView tv_personal_name;        //名字
	@ViewInject(R.id.tv_personal_phone)
	private TextView tv_personal_phone;      //账号----

	@ViewInject(R.id.btn_log_out)
	private Button btn_log_out;              //登出
	
	@ViewInject(R.id.rl_personal_1)
	private RelativeLayout rl_personal_1;  //已经登入将上3行显示
	@ViewInject(R.id.rl_personal_2)
	private RelativeLayout rl_personal_2; //未登入将上3行显示
	
	@ViewInject(R.id.ll_personal_1)
	private RelativeLayout ll_personal_1;
	@ViewInject(R.id.textview_balance)
	private TextView textview_balance; //余额
	
	/**
	 * One shared ImageLoader instance does every avatar load on this tab.
	 */
	private ImageLoader loader = ImageLoader.getInstance();  
	@ViewInject(R.id.iv_go2log)
	private ImageView iv_go2log; // 登入按钮	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without a parent and handed to the base class's
		// onCreateView(View), whose return value becomes the fragment's view.
		View rootView = inflater.inflate(R.layout.fragment_main_personal_center, null);
		return onCreateView(rootView);
	}


	@Override
	protected void findViewByID(View rootView) {
		ViewUtils.inject(this, rootView);
	}



	public void onUserInfoChanged(UserInfo mUserInfo) {
		// Does nothing while isViewInit is false, so such calls change neither visibility nor the
		// avatar.
		if(isViewInit){
			setHideOrShow(mUserInfo);
			if(mUserInfo!=null){
				// A non-null UserInfo also has its head photo loaded into the round avatar after
				// the layout is set.
				String photo = mUserInfo.getHeadPhoto();
				loader.displayImage(photo,iv_headphoto,
						ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
			}
		}
	}

	/**
	 * [根据登入状态设置整体楼层的暗明] <br/>
	 * [用户数据变化时更新]<br/>
	 * @param userInfo
	 */
	private void setHideOrShow(UserInfo userInfo) {
		// The branch follows the global login flag, not whether userInfo is null.
		if(!MyApplication.isLogin()){
			rl_personal_1.setVisibility(View.GONE);
			rl_personal_2.setVisibility(View.VISIBLE); 
			rl_3.setVisibility(View.GONE); 
			rl_4.setVisibility(View.GONE); 
			btn_log_out.setVisibility(View.GONE);
			
			loader.displayImage("drawable://" + R.drawable.icon_personal_default_headphoto_boy_xhdpi,iv_headphoto,
					ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
			tv_personal_phone.setText("");
		}else{
			rl_personal_1.setVisibility(View.VISIBLE);
			rl_personal_2.setVisibility(View.GONE);
			
			// rl_1 and rl_2 are only made visible here and are never hidden in the logged-out
			// branch; rl_5 and rl_6 are not touched in either branch.
			rl_1.setVisibility(View.VISIBLE); 
			rl_2.setVisibility(View.VISIBLE); 
			rl_3.setVisibility(View.VISIBLE); 
			rl_4.setVisibility(View.VISIBLE); 
			btn_log_out.setVisibility(View.VISIBLE);
			
			// This branch reads userInfo's fields, so it needs a non-null value whenever the login
			// flag is set.
			String name = userInfo.getName();
			String headPhoto = userInfo.getHeadPhoto();
			String phone = userInfo.getPhone();
			LogUtils.e("name = "+name+" headPhoto = "+headPhoto+" phone = "+phone);
			// A null or empty photo address falls back to the same bundled default as the
			// logged-out case.
			if(!StringUtil.isStrNotNull(headPhoto)){
				loader.displayImage("drawable://" + R.drawable.icon_personal_default_headphoto_boy_xhdpi,iv_headphoto,
						ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
				System.out.println("=========================1");
			}else{
				loader.displayImage(headPhoto,iv_headphoto,
						ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
				System.out.println("=========================2");
			}
			tv_personal_name.setText(name);
			tv_personal_phone.setText(phone);
		}
	}


	@OnClick(R.id.btn_log_out)
	public void btn_log_out_click(View view) {
		//清除本地数据
		MyApplication.setUserInfo(null);
		// Steps run in this order: the cached user is set to null, unread messages are deleted,
		// NettyConnectService is stopped, and then the login screen opens.
		MessageManager.getInstance(getActivity()).deleteUnReadAll();
		getActivity().stopService(new Intent(getActivity(), NettyConnectService.class));
		//跳到登入界面
		goActivity(getActivity(), ActivityLogin.class, null);
	}

	@OnClick(R.id.iv_go2log)
	public void btn_tv_go2log(View view) {
		//跳到登入界面
		goActivity(getActivity(), ActivityLogin.class, null);
	}
	
	@OnClick(R.id.rl_personal_1)
	public void rl_personal_1_click(View v) {
		// Tapping the logged-in header opens the profile screen.
		goActivity(getActivity(), ActivitySelfInfo.class, null);	
	}
	@OnClick(R.id.rl_4)
	public void rl_4_click(View v) {
		// No login check is made here; the row itself is only shown while logged in.
		goActivity(getActivity(), ActivityScan.class, null);
	}
	@OnClick(R.id.rl_1)
	public void rl_1_click(View v) {	
		// The balance screen opens only when go2Log() returns true.
		if(go2Log()){
			goActivity(getActivity(), ActivityAccountBalance.class, null);	
		}
	}
	@OnClick(R.id.about_app)
	public void about_app_click(View v) {
		 goActivity(getActivity(), ActivityAboutKMT.class, null);
	}
	
	@OnClick(R.id.iv_seting)
	public void onSetingClick(View view) {
		if(go2Log()){
			goActivity(getActivity(), ActivitySetting.class, null);
		}

	}

	/**
	 * [家庭成员] <br/>
	 * @param view
	 */
	@OnClick(R.id.rl_5)
	public void onHomeFamilyClick(View view) {
		if(go2Log()){
			Intent mIntent=new Intent();
			Bundle mBundle=new Bundle();
			// The "family" extra is 0 for this entry into ActivityFamilyMember.
			mBundle.putInt("family", 0);
			mIntent.putExtras(mBundle);		
			goActivity(getActivity(), ActivityFamilyMember.class, mIntent);
		}
	}

	/**
	 * [我的订单] <br/>
	 * @param view
	 */
	@OnClick(R.id.rl_6)
	public void onOrderListClick(View view) {
		if(go2Log()){
			goActivity(getActivity(), ActivityOrders.class, null);	
		}
	}

	@Override
	protected void loadData() {
		// The cached user info can be null when logged out; the logged-out branch never reads it.
		setHideOrShow(MyApplication.getUserInfo());
	}
}
