/*
 * Hosts three consult-list fragments (online, phone, home visit) as pages of a ViewPager.
 * currentIndex is kept in sync from three sources: the launching Intent, header-tab taps and page
 * swipes. The search bar sends its trimmed text to the search method of the fragment at
 * currentIndex and shows a spinner, which hideSearch clears. The fragments are created in
 * getNativeData, so search relies on that having run.
 */
package com.belreria.user.homepage.my_consult;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.adapter.MainAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的咨询：在线咨询、电话咨询、上门预约三个分页及搜索
 * 
 */
public class ActivityMyConsult extends UserBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	@ViewInject(R.id.viewpager_referhistory)
	private ViewPager mViewPager;// mViewPager

	private FragmentConsultOnline line;
	private FragmentConsultPhone phone;
	private FragmentConsultVisit visit;
	private FragmentManager manager;
	private MainAdapter adapter;
	// 界面标识
	private final int INDEX0 = 0;
	private final int INDEX1 = 1;
	private final int INDEX2 = 2;

	// 头部选项
	@ViewInject(R.id.rl_line)
	private RelativeLayout rl_line;
	@ViewInject(R.id.rl_phone)
	private RelativeLayout rl_phone;
	@ViewInject(R.id.rl_visit)
	private RelativeLayout rl_visit;

	@ViewInject(R.id.textview_line)
	private TextView textview_line;
	@ViewInject(R.id.textview_phone)
	private TextView textview_phone;
	@ViewInject(R.id.textview_visit)
	private TextView textview_visit;
	@ViewInject(R.id.view_line)
	private TextView view_line;
	@ViewInject(R.id.view_phone)
	private TextView view_phone;
	@ViewInject(R.id.view_visit)
	private TextView view_visit;

	private List<Fragment> mList = new ArrayList<Fragment>();// 数据源
	// 当前选项
	private int currentIndex = INDEX0;

	// 左上角按钮
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;

	// 输入框部分
	@ViewInject(R.id.et_search)
	private EditText et_search;

	// 搜索
	@ViewInject(R.id.rl_1)
	private RelativeLayout rl_1;
	@ViewInject(R.id.rl_2)
	private RelativeLayout rl_2;
	@ViewInject(R.id.ll_search)
	private LinearLayout ll_search;
	private String searchKey = "";

	// 菊花
	@ViewInject(R.id.pb)
	private ProgressBar pb;

	@Override
	protected void findViewByID() {
		super.getNativeData();
		setContentView(R.layout.activity_my_referhistory_layout);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();

		line = new FragmentConsultOnline();// 在线咨询
		phone = new FragmentConsultPhone();// 电话咨询
		visit = new FragmentConsultVisit();// 上门预约

		mList.add(line);
		mList.add(phone);
		mList.add(visit);

		manager = this.getSupportFragmentManager();

		// 初始化的时候设置
		mViewPager.setOffscreenPageLimit(3);
		adapter = new MainAdapter(manager, mList);
		mViewPager.setAdapter(adapter);
		// Registered before the start tab is chosen below, so a page change made there also runs
		// setCurrentTab.
		mViewPager.setOnPageChangeListener(this);

		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The int extra "1003" picks the start page: 1004 gives page 0, 1005 page 1, 1006 page
			// 2. A missing or other value leaves the ViewPager on its first page with currentIndex
			// 0.
			int type = mIntent.getIntExtra("1003",
					-1);
			switch (type) {
			case 1004:
				// 在线咨询
				mViewPager.setCurrentItem(0);
				currentIndex = 0;
				break;
			case 1005:
				// 电话咨询
				mViewPager.setCurrentItem(1);
				currentIndex = 1;
				break;
			case 1006:
				// 上门预约
				mViewPager.setCurrentItem(2);
				currentIndex = 2;
				break;
			}
		}

	}

	@Override
	protected void setListener() {
		super.setListener();

		// 事件绑定
		rl_line.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_visit.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// 输入框变化监听
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only emptying the field resets searchKey; typed text is read again when the
				// search button is tapped.
				String result = s.toString().trim();

				if ("".equals(result)) {
					searchKey = "";
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// A tab tap changes the page, and the tab highlight then follows through onPageSelected
		// rather than here.
		switch (v.getId()) {
		case R.id.rl_line:
			// 在线咨询
			mViewPager.setCurrentItem(0);
			currentIndex = 0;
			break;
		case R.id.rl_phone:
			// 电话咨询
			mViewPager.setCurrentItem(1);
			currentIndex = 1;
			break;
		case R.id.rl_visit:
			// 上门预约
			mViewPager.setCurrentItem(2);
			currentIndex = 2;
			break;
		case R.id.btn_balance_back:
			finish();
			break;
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

	/**
	 * Every label and underline is first disabled, then the selected pair is enabled. A position
	 * outside 0–2 leaves all six disabled and currentIndex unchanged.
	 */
	private void setCurrentTab(int position) {
		// 先全置为未选中
		textview_line.setEnabled(false);
		textview_phone.setEnabled(false);
		textview_visit.setEnabled(false);
		view_line.setEnabled(false);
		view_phone.setEnabled(false);
		view_visit.setEnabled(false);
		// 根据选中设置状态
		switch (position) {
		case 0:
			// 在线咨询
			textview_line.setEnabled(true);
			view_line.setEnabled(true);
			currentIndex = 0;
			break;
		case 1:
			// 电话咨询
			textview_phone.setEnabled(true);
			view_phone.setEnabled(true);
			currentIndex = 1;
			break;
		case 2:
			// 上门预约
			textview_visit.setEnabled(true);
			view_visit.setEnabled(true);
			currentIndex = 2;
			break;
		}

	}

	// 搜索点击
	@OnClick(R.id.rl_2)
	public void onR2Click(View v) {
		LogUtils.e("===============search click");
		rl_2.setVisibility(View.GONE);
		rl_1.setVisibility(View.VISIBLE);

	}

	// 搜索点击
	@OnClick(R.id.ll_search)
	public void onSearchClick(View v) {
		// An empty or whitespace-only entry shows a toast and sends no search.
		searchKey = et_search.getText().toString().trim();
		if (null != searchKey && !"".equals(searchKey)) {
			LogUtils.e("当前所选项 = " + currentIndex);
			// Shown before dispatch; hideSearch is what hides it again.
			pb.setVisibility(View.VISIBLE);

			// currentIndex, not the ViewPager's own position, decides which fragment receives the
			// query.
			switch (currentIndex) {
			case 0:
				// 在线咨询
				LogUtils.e("当前所选项 在线咨询 ");
				line.search(searchKey);
				break;
			case 1:
				// 电话咨询
				LogUtils.e("当前所选项 电话咨询 ");
				phone.search(searchKey);
				break;
			case 2:
				// 上门预约
				LogUtils.e("当前所选项 医生上门 ");
				visit.search(searchKey);
				break;
			}

		} else {
			showLongToast("请输入查询内容");
		}
	}

	/**
	 * 隐藏搜索条
	 */
	public void hideSearch() {
		// Guards against views that are not yet injected, in which case the call does nothing.
		if (pb != null && et_search != null) {
			pb.setVisibility(View.GONE);
			et_search.setText("");
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

	}
}
