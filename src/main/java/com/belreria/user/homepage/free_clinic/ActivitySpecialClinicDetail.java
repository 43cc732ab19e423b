/*
 * Shows one special-clinic topic and the doctors taking part in it, with how many consultation
 * chances each doctor has left. The topic map passed under the "map" extra fills a header view and
 * supplies topicId and limit. getListByPage then fetches doctors page by page into data, a list
 * that TopicAdapter shares by reference. Tapping a doctor's chance area runs onStartAskListener,
 * which opens either the free-clinic request screen or the login screen. An "update.volunteer1"
 * broadcast triggers a reload; the receiver is registered in findViewByID and unregistered in
 * onDestroy.
 */
package com.belreria.user.homepage.free_clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityLogin;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.VolunteerMovementDaoNet;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.MyRatingBar;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 专题问诊 --> 专题列表 --> 专题详情界面
 */
public class ActivitySpecialClinicDetail extends UserBaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_doctor_back)
	private Button btn_doctor_back;
	@ViewInject(R.id.listview_doctor)
	private PullToRefreshListView mRefreshView;

	private boolean isHasMore = false;
	private ListView mListView;
	private ImageLoader loader = ImageLoader.getInstance();
	/**
	 * Last page requested. It is reset to 1 on pull-down, incremented on pull-up, and stepped back
	 * by getListByPage when a later page fails or comes back empty.
	 */
	private int currentPage = 1;
	private int currentCount = 10;

	private View headView;
	private ImageView iv_picture;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_time;
	private TextView tv_peoplecount;
	/**
	 * Topic map received from the launching screen; it stays null when no "map" extra was passed.
	 */
	private Map getMap;
	private int topicId;
	private int limit;//限制咨询次数

	private TopicAdapter adapter;
	/**
	 * Doctor rows for the adapter. The same list object is handed to TopicAdapter, so it has to be
	 * changed in place with clear and addAll, never reassigned.
	 */
	private List<Map> data = new ArrayList<Map>();
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances before the request is sent; getListByPage undoes this if that page fails or
			// comes back empty.
			currentPage = currentPage + 1;
			getListByPage(currentPage);
		}
	};

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_volunteer_dactorlist_layout);
		// Inflated without a parent and added below as a list header. It holds the topic summary
		// that getMyIntent fills, so this method has to run before getNativeData.
		headView = LayoutInflater.from(this).inflate(R.layout.volunteer_movement_layout_item_1, null);
		iv_picture = (ImageView) headView.findViewById(R.id.iv_volunteermovement_photo);
		tv_title = (TextView) headView.findViewById(R.id.tv_title_volunteermovement);
		tv_content = (TextView) headView.findViewById(R.id.tv_content_volunteermovement);
		tv_time = (TextView) headView.findViewById(R.id.tv_volunteermovement_time);
		tv_peoplecount = (TextView) headView.findViewById(R.id.tv_volunteermovement_peoplecount);
		// Runs after setContentView so the annotated fields can be found in the layout;
		// mRefreshView is null until this line.
		ViewUtils.inject(this);
		mRefreshView.setPullLoadEnabled(true);// 上拉加载可用
		// Only pull-up paging is open to the user; the first load and broadcast-driven loads go
		// through doPullRefreshing instead.
		mRefreshView.setPullRefreshEnabled(false);// 下拉刷新不可用
		adapter = new TopicAdapter(onStartAskListener, data);
		mRefreshView.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshView.getRefreshableView();
		// Added before setAdapter, which older Android versions require for header views.
		mListView.addHeaderView(headView);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDividerHeight(15);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("com.belreria.action.update.volunteer1"));
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		getMyIntent();
	}

	@Override
	protected void getNetData() {
		super.getNetData();

		// Starts the first load through the refresh view; the broadcast receiver below uses the
		// same call to reload.
		mRefreshView.doPullRefreshing(true, 100);
		RefreshConfig.setLastUpdateTime(mRefreshView);
	}

	private void getMyIntent() {
		Bundle mBundle = getIntent().getExtras();
		// Without the extra, the header stays empty and topicId and limit keep 0, so doctor
		// requests go out for topic 0.
		if (mBundle == null || mBundle.getSerializable("map") == null) {
		} else {
			getMap = (Map) mBundle.getSerializable("map");
			String urlPhoto = (String) getMap.get("PICTURE");
			LogUtils.e("urlPhoto = " + urlPhoto);
			if (StringUtil.isStrNotNull(urlPhoto)) {
				loader.displayImage(urlPhoto, iv_picture, ImageLoaderDisplayOpts.getCommonPhotoOpts());
			} else {
				loader.displayImage("drawable://" + R.drawable.icon_default_loadding, iv_picture,
						ImageLoaderDisplayOpts.getCommonPhotoOpts());
			}
			tv_title.setText("" + getMap.get("TOPICSNAME"));
			tv_content.setText("" + getMap.get("content"));
			// Shows the time span as start-end and the header count as DOCTOR/ACCEPT.
			tv_time.setText(getMap.get("STARTTIME") + "-" + getMap.get("ENDTIME"));
			tv_peoplecount.setText(getMap.get("DOCTOR") + "/" + getMap.get("ACCEPT"));
			// Unboxing casts: TOPICSID and limit must be Integer values in the map, or these lines
			// throw.
			topicId = (Integer) getMap.get("TOPICSID");
			limit = (Integer) getMap.get("limit");
			LogUtils.e("限制的次数  limit = " + limit);
			LogUtils.e("topicId = " + topicId);
		}
	}

	private void getListByPage(final int page) {
		// Requests one page of doctors for topicId. The callback tells error, empty, status-result
		// and list payloads apart by their type.
		VolunteerMovementDaoNet.GetTopicDoctorList(topicId, page, new HttpReturnImp() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError) {
					// Rolls back only if no newer request has changed currentPage in the meantime.
					// For example, a failed page 3 sets currentPage back to 2, so the next pull-up
					// asks for page 3 again. Page 1 is never rolled back.
					if (page > 1 && currentPage == page) {
						currentPage = page - 1;
					}
					showLongToast("暂无更多的内容");
					mRefreshView.onPullDownRefreshComplete();
					mRefreshView.onPullUpRefreshComplete();
					return;
				} else if (t instanceof String || t == null || t.equals("[]")) {
					if (page > 1 && currentPage == page) {
						currentPage = page - 1;
					}
					showLongToast("暂无更多的内容");
					mRefreshView.onPullDownRefreshComplete();
					mRefreshView.onPullUpRefreshComplete();
					return;
				} else if (t instanceof Result) {
					mRefreshView.onPullDownRefreshComplete();
					mRefreshView.onPullUpRefreshComplete();
				} else if (t instanceof List) {
					List<Map> temp = (List<Map>) t;
					LogUtils.e("listSize = " + temp.size());
					int size = temp.size();
					// Checks the page argument. Page 1 replaces the list and later pages append
					// to it.
					if (page == 1) {
						data.clear();
						data.addAll(temp);
						adapter.notifyDataSetChanged();
					} else {
						data.addAll(temp);
						adapter.notifyDataSetChanged();
					}
					mRefreshView.onPullDownRefreshComplete();
					mRefreshView.onPullUpRefreshComplete();
					RefreshConfig.setLastUpdateTime(mRefreshView);
				}
			};
		});
	}

	@OnClick(R.id.btn_doctor_back)
	public void onBackClick(View v) {
		finish();
	}

	class TopicAdapter extends BaseAdapter {
		private List<Map> data;
		private View.OnClickListener clickListener;

		public TopicAdapter(View.OnClickListener clickListener, List<Map> data) {
			this.clickListener = clickListener;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused by the ListView. Every field is set again below, including the
			// visibility of the specialty text, so nothing from an earlier position remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivitySpecialClinicDetail.this).inflate(
						R.layout.volunteer_movement_layout_item_2, null);
			}
			ImageView iv_head = (ImageView) ViewHolder.getView(convertView, R.id.iv_volunteermovement_headphoto);
			TextView iv_name = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_name_volunteermovement);
			TextView iv_position = (TextView) ViewHolder.getView(convertView, R.id.tv_doctor_position_volunteermovement);
			TextView iv_hospital = (TextView) ViewHolder
					.getView(convertView, R.id.tv_doctor_hospital_volunteermovement);
			TextView iv_hospital_position = (TextView) ViewHolder.getView(convertView,
					R.id.tv_doctor_hospital_position_volunteermovement);
			TextView iv_goodat = (TextView) ViewHolder.getView(convertView, R.id.tv_1);
			LinearLayout ll_chance = (LinearLayout) ViewHolder.getView(convertView, R.id.ll_change);
			MyRatingBar myRatingBar = (MyRatingBar) ViewHolder.getView(convertView, R.id.rating_bar_volunteermovement);
			TextView tv_left_chance = (TextView) ViewHolder.getView(convertView, R.id.tv_volunteermovement_leftcount);

			Object photoUrl = data.get(position).get("PHOTOURL");
			// A missing PHOTOURL becomes an empty string, which selects the default doctor
			// drawable.
			String photo = photoUrl == null ? "" : photoUrl + "";
			if (photo == null || "".equals(photo)) {
				loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_head,
						ImageLoaderDisplayOpts.getDoctorPhotoOpts());

			} else {
				loader.displayImage(photo, iv_head, ImageLoaderDisplayOpts.getDoctorPhotoOpts());

			}
			// 获取科室的名字
			String hospital_position = MyApplication.getDepartmentByCode("" + data.get(position).get("DEPARTMENT"));
			iv_name.setText("" + data.get(position).get("MEMBERNAME"));
			iv_position.setText("" + data.get(position).get("TITLE"));
			iv_hospital_position.setText("" + hospital_position);
			iv_hospital.setText("" + data.get(position).get("HOSPITAL"));
			// Hides the specialty text when ADEPT is empty or missing.
			if ("".equals(data.get(position).get("ADEPT")) || data.get(position).get("ADEPT") == null) {
				iv_goodat.setVisibility(View.GONE);
			} else {
				iv_goodat.setVisibility(View.VISIBLE);
				iv_goodat.setText("" + data.get(position).get("ADEPT"));
			}
			LogUtils.e("ACCEPT = " + data.get(position).get("ACCEPT"));
			LogUtils.e("current = " + data.get(position).get("current"));
			// Remaining chances are limit minus the doctor's ACCEPT count. With limit 3 and ACCEPT
			// 1 the row reads 2 chances; with ACCEPT 3 or more it reads none and the area is
			// disabled. A missing ACCEPT leaves the count at 0.
			int chance = 0;
			if(data.get(position).get("ACCEPT")!=null){
			 chance = limit - (Integer) data.get(position).get("ACCEPT");
			}
			LogUtils.e("chance = " + chance);
			if (chance <= 0) {
				ll_chance.setEnabled(false);
				tv_left_chance.setText("暂无机会");
			} else {
				ll_chance.setEnabled(true);
				tv_left_chance.setText("还剩" + chance + "次机会");
			}
			// star must be an Integer in every row map, because it is unboxed for setStars.
			myRatingBar.setStars((Integer) data.get(position).get("star"));
			// The position tag is how onStartAskListener finds which doctor row was tapped.
			ll_chance.setOnClickListener(clickListener);
			ll_chance.setTag(position);
			return convertView;
		}

	}

	private View.OnClickListener onStartAskListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag from getView indexes data directly: this listener sits on a row's chance
			// area, not on the ListView item, so the header offset does not apply.
			int position = (Integer) v.getTag();
			if (data == null || data.size() <= 0) {
				return;
			} else {
				// Rows without ACCEPT are ignored.
				if(data.get(position).get("ACCEPT") == null){
					return;
				}
				int currentChance = limit - (Integer)data.get(position).get("ACCEPT");
				// Goes ahead whenever ACCEPT does not exceed limit. A logged-in user goes to
				// ActivityFreeClinicRequest with the doctor map, type 14 and topicId; anyone else
				// goes to ActivityLogin.
				if (currentChance >= 0) {
					UserInfo mUserInfo = MyApplication.getUserInfo();
					if (mUserInfo != null) {
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("doctorInfo", (Serializable) data.get(position));
						mBundle.putInt("type", 14);
						mBundle.putInt("topicId", topicId);
						mIntent.putExtras(mBundle);
						goActivity(ActivitySpecialClinicDetail.this, ActivityFreeClinicRequest.class, mIntent);
					} else {
						goActivity(ActivitySpecialClinicDetail.this, ActivityLogin.class, null);
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps do nothing beyond this emptiness check; asking starts from the chance area
		// instead.
		if (data == null || data.size() <= 0) {
			return;
		} else {

		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fetches the list again through the refresh view when the update broadcast arrives.
			mRefreshView.doPullRefreshing(true, 100);
			LogUtils.e("专题义诊==========================收到广播更新次数的广播");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in findViewByID; the receiver is an inner object that holds the
		// activity.
		unregisterReceiver(mReceiver);
	}
}
