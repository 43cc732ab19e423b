package com.belreria.user.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.MainAdapter;
import com.belreria.user.base_ui.BaseFragmentActivity;
import com.belreria.user.config.Constant;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.local.MessageManager;
import com.belreria.user.homepage.FragmentHomePage;
import com.belreria.user.online_clinic.FragmentOnlineService;
import com.belreria.user.register.FragmentRegister;
import com.belreria.user.self_center.FragmentSelfCenter;
import com.belreria.user.service.netty.NettyConnectService;
import com.belreria.user.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页：首页、在线诊所、预约挂号、个人中心四个分页和底部标签
 */
public class ActivityMain extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.vp_main)
	private ViewPager vp_main;

	// 底部标签，第4个位置(ll3)不用
	@ViewInject(R.id.ll0_main_tab)
	private LinearLayout ll0_main_tab;
	@ViewInject(R.id.ll1_main_tab)
	private LinearLayout ll1_main_tab;
	@ViewInject(R.id.ll2_main_tab)
	private LinearLayout ll2_main_tab;
	@ViewInject(R.id.ll4_main_tab)
	private LinearLayout ll4_main_tab;

	private FragmentHomePage homePage;
	private FragmentOnlineService onlineService;
	private FragmentRegister register;
	private FragmentSelfCenter selfCenter;
	private List<Fragment> mList = new ArrayList<Fragment>();
	private MainAdapter adapter;
	/** 分页顺序的标签 **/
	private LinearLayout[] tabs;

	/** 新消息或消息已读时刷新首页的未读数 **/
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnRead();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		ViewUtils.inject(this);

		homePage = new FragmentHomePage();// 首页
		onlineService = new FragmentOnlineService();// 在线诊所
		register = new FragmentRegister();// 预约挂号
		selfCenter = new FragmentSelfCenter();// 个人中心
		mList.add(homePage);
		mList.add(onlineService);
		mList.add(register);
		mList.add(selfCenter);
		tabs = new LinearLayout[] { ll0_main_tab, ll1_main_tab, ll2_main_tab, ll4_main_tab };

		// 四个分页都保留
		vp_main.setOffscreenPageLimit(mList.size());
		adapter = new MainAdapter(getSupportFragmentManager(), mList);
		vp_main.setAdapter(adapter);
		vp_main.setOnPageChangeListener(this);
		setCurrentTab(0);

		registerReceiver(mMessageReceiver, new IntentFilter(Constant.ACTION_MESSAGE));
		// 登录、退出或修改资料后刷新个人中心，登录后连接消息服务
		MyApplication.setUserChangeInfoListener(new CommonInterface.UserInfoIpl() {
			@Override
			public void returnUserInfo(UserInfo mUserInfo) {
				selfCenter.onUserInfoChanged(mUserInfo);
				startNetty();
				showUnRead();
			}
		});
		startNetty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 分页的视图在第一次布局时才建立，所以放到布局之后
		vp_main.post(new Runnable() {
			@Override
			public void run() {
				showUnRead();
			}
		});
	}

	/**
	 * 已登录时开启消息服务
	 */
	private void startNetty() {
		if (MyApplication.isLogin()) {
			startService(new Intent(this, NettyConnectService.class));
		}
	}

	/**
	 * 未读消息数（未读消息表中各咨询的未读数之和）显示在首页
	 */
	private void showUnRead() {
		if (homePage.getView() == null) {
			return;
		}
		int count = 0;
		List<Map<String, String>> list = MessageManager.getInstance(getApplicationContext()).inquireUnRead();
		if (list != null) {
			for (Map<String, String> map : list) {
				count += CommonUtils.str2Int(map.get("unread"));
			}
		}
		homePage.operateRedPoint(count, count > 0);
	}

	@OnClick({ R.id.ll0_main_tab, R.id.ll1_main_tab, R.id.ll2_main_tab, R.id.ll4_main_tab })
	public void onTabClick(View view) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == view) {
				vp_main.setCurrentItem(i, false);
				break;
			}
		}
	}

	/**
	 * 选中的标签及其图标、文字为选中状态
	 */
	private void setCurrentTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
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
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		MyApplication.setUserChangeInfoListener(null);
		super.onDestroy();
	}
}
