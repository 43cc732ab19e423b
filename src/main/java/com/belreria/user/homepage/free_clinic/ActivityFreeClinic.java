/*
 * Hosts two volunteer-clinic fragments in one container and picks which header block to show.
 * getNativeData builds the fragment list and hands it to FragmentVolunteerMovementAdapter together
 * with the radio group, so the adapter switches between them. It then reads the int extra "1008"
 * from the launching intent. A value of -1 shows include_1, and any other value shows include_2.
 * Either back control closes the activity.
 */
package com.belreria.user.homepage.free_clinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.adapter.FragmentVolunteerMovementAdapter;
import com.belreria.user.base_ui.BaseFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 志愿医疗-在线咨询
 */
public class ActivityFreeClinic extends BaseFragmentActivity {

	@ViewInject(R.id.tv_top_back)
	private TextView tv_top_back;
	
	@ViewInject(R.id.tv_top_back2)
	private TextView tv_top_back2;
	
	@ViewInject(R.id.container_volunteer_movement)
	private FrameLayout container_volunteer_movement;
	
	@ViewInject(R.id.radio_group_reusable)
	private RadioGroup radio_group_reusable;
	
	@ViewInject(R.id.include_1)
	private RelativeLayout include_1;
	
	@ViewInject(R.id.include_2)
	private RelativeLayout include_2;
	
	private FragmentSpecialFreeClinic fragment1;
	private FragmentExpertFreeClinic fragment2;
	/**
	 * Fragments are added in a fixed order, fragment1 at index 0 and fragment2 at index 1, and the
	 * adapter receives them in that order.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentVolunteerMovementAdapter adapter;
	
	/** 类型 */
	private int type = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewByID must run first because getNativeData reads the injected
		// radio_group_reusable, include_1 and include_2, which are null until ViewUtils.inject
		// runs.
		this.findViewByID();
		this.getNativeData();
	}

	protected void findViewByID() {
		this.setContentView(R.layout.volunteer_movement_layout);
		ViewUtils.inject(this);
	}

	protected void getNativeData() {

		this.fragment1 = new FragmentSpecialFreeClinic();
		this.fragment2 = new FragmentExpertFreeClinic();
		this.list.add(this.fragment1);
		this.list.add(this.fragment2);
		this.adapter = new FragmentVolunteerMovementAdapter(this, this.list,
				R.id.container_volunteer_movement, this.radio_group_reusable);
		// The listener body is empty, so a radio switch does nothing in this activity beyond what
		// the adapter itself does.
		this.adapter.setOnRgsExtraCheckedChangedListener(mChangedListener);
		
		Intent mIntent = this.getIntent();
		if (mIntent != null)
		{
			// The default -1 equals the field's initial value, so a missing key and a null intent
			// both end in the include_1 branch.
			this.type = mIntent.getIntExtra("1008", -1);
		}
		LogUtils.e("样式类型type = " + this.type);
		// For example, extra 14 leads to include_1 hidden and include_2 shown.
		if (this.type == -1) {
			this.include_1.setVisibility(View.VISIBLE);
			this.include_2.setVisibility(View.GONE);
		} else {
			this.include_1.setVisibility(View.GONE);
			this.include_2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * RadioGroup切换监听
	 */
	private FragmentVolunteerMovementAdapter.OnRgsExtraCheckedChangedListener mChangedListener = new FragmentVolunteerMovementAdapter.OnRgsExtraCheckedChangedListener() {

		@Override
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
				int checkedId, int index) {
		}
	};

	@OnClick(R.id.tv_top_back)
	public void onBackClick(View view){
		this.finish();
	}
	
	@OnClick(R.id.tv_top_back2)
	public void onBackClick2(View view){
		this.finish();
	}
}
