/*
 * Home page fragment: it binds the entry tiles, the unread-message badge and an image carousel of
 * three bundled pictures. Most tiles open their screen only after go2Log() returns true. The tiles
 * for free clinics and doctor search open without that check. The carousel is filled once per view
 * creation, and when a carousel image is tapped, the tap is routed by its position. Visibility
 * changes start or resume the carousel, or call pushImageCycle when the page is hidden.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.BaseMainFragment;
import com.belreria.user.homepage.case_history.ActivityFamilyMember;
import com.belreria.user.homepage.free_clinic.ActivityFreeClinic;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.homepage.register_list.ActivityMyRegisterList;
import com.belreria.user.online_clinic.doctor.ActivityDoctorList;
import com.belreria.user.views.BadgeView;
import com.belreria.user.views.ImageCycleView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class FragmentHomePage extends BaseMainFragment {
	
	@ViewInject(R.id.textViewTips)
	private TextView textViewTips;//未读消息
	@ViewInject(R.id.ad_view)
	private ImageCycleView mAdView;
	@ViewInject(R.id.rl_1)
	private RelativeLayout rl_1;
	@ViewInject(R.id.rl_2)
	private RelativeLayout rl_2;
	@ViewInject(R.id.rl_3)
	private RelativeLayout rl_3;
	@ViewInject(R.id.rl_4)
	private RelativeLayout rl_4;
	@ViewInject(R.id.rl_5)
	private RelativeLayout rl_5;
	@ViewInject(R.id.ll_1) //免费问诊
	private LinearLayout ll_1;
	
	@ViewInject(R.id.ll_3)//大家帮帮忙
	private LinearLayout ll_3;
	
	@ViewInject(R.id.rl_red_point)
	private RelativeLayout rl_red_point;
	@ViewInject(R.id.iv_default)
	private ImageView iv_default;
	
	@ViewInject(R.id.rl_index_volunteermovement)
	private RelativeLayout rl_index_volunteermovement;//义诊活动
	
	@ViewInject(R.id.ll_index_searchdoctor)
	private LinearLayout ll_index_searchdoctor;//找医生
	@ViewInject(R.id.ll_index_free_ask)
	private LinearLayout ll_index_free_ask;//免费提问
	
	private BadgeView mBadgeView;
	
	private List<String> list = new ArrayList<String>();
	/**
	 * localPics and local are parallel arrays: index i in both refers to the same image, and
	 * displayImage relies on that pairing.
	 */
	private String[] localPics = {"drawable://" + R.drawable.xssy,
		 "drawable://" + R.drawable.icon_ad_2,
		 "drawable://" + R.drawable.icon_ad_3};
	
	//本地图片
	private int[] local = {R.drawable.xssy,R.drawable.icon_ad_2,R.drawable.icon_ad_3};

	/**
	 * False means the carousel has no images yet, so the next start call loads them; true means
	 * later calls only resume cycling.
	 */
	private boolean isAdsViewPager = false;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_main_index, null);
		// The inflated view is handed to the base class's onCreateView(View) overload.
		return onCreateView(rootView);
	}
	
	@Override
	protected void loadData() {}
	
	@Override
	protected void findViewByID(View rootView) {
		ViewUtils.inject(this, rootView);
		// The flag is reset on every view creation, so a newly injected carousel gets its images
		// again.
		isAdsViewPager = false;
		setStartAdsViewPager();
	}
	
	public void operateRedPoint(int tipsNum,boolean isvisibility){
		// A zero count or a logged-out user hides the badge and resets its text to "0". Otherwise,
		// for example, 5 unread messages show the badge with "5".
		if(tipsNum==0 || !MyApplication.isLogin()){
			rl_red_point.setVisibility(View.GONE);
			textViewTips.setText("0");
		}else{
			rl_red_point.setVisibility(View.VISIBLE);
			textViewTips.setText(tipsNum+"");
		}
	}
	
	@OnClick(R.id.rl_index_volunteermovement)
	public void onVolunteerMovementClick(View v){
		// This tile and the doctor-search tile open without the go2Log() check.
		goActivity(getActivity(), ActivityFreeClinic.class, null);
	}
	
	@OnClick(R.id.ll_index_searchdoctor)
	public void onSearchDoctorClick(View v){
		goActivity(getActivity(), ActivityDoctorList.class, null);
	}
	@OnClick(R.id.ll_index_free_ask)
	public void onFreeAckClick(View v){
		// The target screen opens only when go2Log() returns true.
		if(go2Log()) {
			goActivity(getActivity(), ActivityConsultFree.class, null);
		}
	}
	@OnClick(R.id.ll_3)//悬赏求助
	public void onOfferRewardClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityConsultReward.class, null);
		}
	}
	@OnClick(R.id.rl_1)//就诊记录
	public void onReferHistoryClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityMyConsult.class, null);
		}
	}
	@OnClick(R.id.rl_2)//我的医生
	public void onMyDoctorClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityMyDoctor.class, null);
		}
	}
	@OnClick(R.id.rl_3)//我的病历
	public void onCaseHistoryClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityFamilyMember.class, null);
		}
	}
	@OnClick(R.id.rl_4)//我的挂号
	public void onHangNumClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityMyRegisterList.class, null);
		}
	}
	@OnClick(R.id.rl_5)//当前医院
	public void onMyHospitalClick(View v){
		if(go2Log()) {
			goActivity(getActivity(), ActivityMyHospital.class, null);
		}
	}
	
	/**
	 * A first call loads the images; every later call only restarts cycling on the existing view.
	 */
	private void setStartAdsViewPager() {
		if (!isAdsViewPager) {
			// 视图尚未注入时不初始化轮播
			if (mAdView != null)
				setMyImgScroll();
		} else {
			if (mAdView != null)
				mAdView.startImageCycle();
		}
	}

	private void setMyImgScroll() {
		// The list is cleared before refilling so repeated loads do not duplicate the images.
		list.clear();
		for (int i = 0; i < localPics.length; i++) {
			list.add(localPics[i]);
		}
		mAdView.setImageResources(list, mAdCycleViewListener);
		isAdsViewPager = true;
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			Intent mIntent = new Intent();
			// Position 0 opens ActivityKMRS; positions 1 and 2 open ActivityNews with the extra
			// "1009" set to 2 or 3; any other position does nothing.
			switch (position) {
			case 0:
				goActivity(getActivity(), ActivityKMRS.class, mIntent);
				break;
			case 1:
				mIntent.putExtra("1009", 2);
				goActivity(getActivity(), ActivityNews.class, mIntent);
				break;
			case 2:
				mIntent.putExtra("1009", 3);
				goActivity(getActivity(), ActivityNews.class, mIntent);
				break;
			default:
				break;

			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			for (int i = 0; i < localPics.length; i++) {
				if (localPics[i].equals(imageURL)) {
					imageView.setImageResource(local[i]);
				}
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			LogUtils.i("=======================================可见");
			setStartAdsViewPager();
		}else if(!isVisibleToUser){
			LogUtils.i("=====================================不可见");
			if(mAdView != null)
				mAdView.pushImageCycle();
		}
	}
}
