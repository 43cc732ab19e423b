/*
 * Shows the signed-in member's paged list of private doctors and opens a doctor's detail screen
 * when a row is tapped. Each request goes through DoctorDaoNet.getPrivateList with the member id
 * and a page number. The callback either replaces the rows (page 1) or appends them (later pages),
 * then stops the list's refresh indicators. The fragment and PrivateDoctorAdapter hold the same
 * list object, so the fragment changes it in place and calls notifyDataSetChanged. A pull-up
 * gesture advances the page, and onResume asks the list to run an automatic refresh.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.ActivityDoctorPrivate;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.MyRatingBar;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.belreria.user.views.RefreshConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentDoctorPrivate extends UserBaseFragment implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;
	
	private ListView mListView;
	private PrivateDoctorAdapter adapter;
	/**
	 * The adapter keeps a reference to this same list, so the code must change it with clear and
	 * addAll and never swap in a new list, or the adapter would stop seeing updates.
	 */
	private List<Map> data = new ArrayList<Map>();

	/**
	 * Page numbers are 1-based; page 1 is the only page whose response clears the existing rows.
	 */
	private int currentPage = 1;
	/**
	 * Page size used to detect the last page: a response with fewer rows than this, such as 7 of
	 * 10, turns off further loading.
	 */
	private int currentCount = 10;
	private boolean isHasMore;
	/**
	 * This is reset to -1 on each click, so a row whose state is outside 1, 2, 3 and 9 sends -1.
	 */
	private int key= -1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reflesh_listview_layout, null);
		return rootView;
	}

	/* (non-Javadoc)
	 * @see com.belreria.user.base_ui.UserBaseFragment#findViewByID()
	 */
	@Override
	protected void findViewByID() {
		//注入view
		ViewUtils.inject(this, rootView);
		//设置刷新监听
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		//设置下拉刷新或者上啦加载可用
		mRefreshListView.setPullLoadEnabled(true);
		// Only the pull-up (load more) gesture is enabled for the user; pull-down is turned off.
		mRefreshListView.setPullRefreshEnabled(false);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setCacheColorHint(0);
		//去除ListView的分割线
		mListView.setDividerHeight(0);
		mListView.setDivider(null);

		// The adapter can only be built here, after injection, because it is attached to the list
		// view obtained from the injected widget.
		adapter = new PrivateDoctorAdapter(data);
		mListView.setAdapter(adapter);
	}

	

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			//重置当前页为1
			currentPage=1;
			// With the page reset to 1, the response handler clears the old rows before adding the
			// new ones.
			getListByPage(currentPage);
			LogUtils.e("=============================这是喂");
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The page number advances before the request is sent. The response handler reads
			// pageNo, not this field, to choose between replacing and appending.
			currentPage=currentPage+1;
			getListByPage(currentPage);
		}
	};

	/**
	 * 
	 * @param pageNo 当前页码
	 */
	private void getListByPage(final int pageNo) {

		String memberId = MyApplication.getMemberId();
		LogUtils.e("memberid = "+memberId);
		// pageNo is captured as final so the callback knows which page it asked for, even if
		// currentPage has changed since.
		DoctorDaoNet.getPrivateList(memberId, pageNo, new HttpReturnImp() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof NetError) {
					// When a later page fails and no newer request has moved currentPage, the page
					// is stepped back. For example, if page 3 fails, currentPage goes back to 2
					// and the next pull-up asks for page 3 again. A failed page 1 is never rolled
					// back.
					if(pageNo>1 && currentPage==pageNo) {
						currentPage=pageNo-1;
					}
					// Both indicators are completed because the request may have come from either
					// gesture.
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					
				}else if (!(t instanceof String) && t != null && !t.equals("[]")) {
					// Only list results are shown; a result that passed the checks above but is
					// not a List changes nothing.
					if(t instanceof List) {
						List<Map> temp = (List<Map>) t;

						//当进入页面第一条数据时清空集合并从头添加,其他情况直接添加到集合
						LogUtils.e("listSize = "+temp.size());
						int listSize = temp.size();
						// The has-more flag is recomputed on every page, so a full page re-enables
						// loading more.
						if(listSize<currentCount){
							isHasMore=false;
							mRefreshListView.setHasMoreData(isHasMore);
						}else{
							isHasMore=true;
							mRefreshListView.setHasMoreData(isHasMore);
						}
						
						isGetDataFromNet=true;
						// This checks the requested pageNo, not currentPage, so a late page-1
						// response still replaces the rows.
						if(pageNo==1) {
							data.clear();
							data.addAll(temp);
							adapter.notifyDataSetChanged();
							LogUtils.e("刷新完成");
						}else {
							data.addAll(temp);
							adapter.notifyDataSetChanged();
							LogUtils.e("加载完成");
						}

						mRefreshListView.onPullDownRefreshComplete();
						mRefreshListView.onPullUpRefreshComplete();
						//设置最后更新时间（每次建议都设置上，不然你会看到更新时间没变化）
						RefreshConfig.setLastUpdateTime(mRefreshListView);
					}
				} else {
					// Null, a String, or an empty "[]" result leaves the current rows untouched
					// and only stops the indicators.
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	
	@Override
	public void onResume() {
		// A refresh is requested on every resume, so the list reloads whenever the user comes back
		// to this screen.
		super.onResume();
		//自动刷新
		mRefreshListView.doPullRefreshing(true, 100);
		//设置最后更新时间
		RefreshConfig.setLastUpdateTime(mRefreshListView);
	};
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();
    	Map mDoctorInfo=data.get(position);
    	// The SELLERID, CONSULTID and STATE entries must be present as Integer values, or the
    	// unboxing casts fail.
    	int doctorId = (Integer) mDoctorInfo.get("SELLERID");
    	int consultId  = (Integer) mDoctorInfo.get("CONSULTID");
    	int state  = (Integer) mDoctorInfo.get("STATE");
    	
		// State 6 blocks opening the detail screen and only shows a toast.
		if(state==6){
			ShowToast.showToast("您已申请退款，不能使用此功能");
		}else{
			// The state is mapped to a key. For example, state 9 gives 0 and state 2 gives 1.
			key=-1;
			if(state==3 || state ==9){
				key=0;
			}
			if(state==1 || state==2){
				key=1;
			}
    		// The ids are passed as strings; the extra named "0" carries the key, and ordersId is
    		// always -1 from this screen.
    		mIntent.putExtra("doctorId", ""+doctorId);
    		mIntent.putExtra("consultid", ""+consultId);
    		mIntent.putExtra("0", key);
    		mIntent.putExtra("ordersId", -1);
    		// The whole row map is passed on, and the cast requires the concrete map object to be
    		// Serializable.
    		mBundle.putSerializable("doctorMap", (Serializable)mDoctorInfo);
    		// PATIENTID and PATIENTNAME must be non-null, because toString is called on them
    		// directly.
    		mBundle.putString("1005", mDoctorInfo.get("PATIENTID").toString());
    		mBundle.putString("1006", mDoctorInfo.get("PATIENTNAME").toString());
    		mIntent.putExtras(mBundle);
    		goActivity(getActivity(), ActivityDoctorPrivate.class, mIntent);
		}
	}
	
	class PrivateDoctorAdapter extends BaseAdapter{

		private List<Map> list;
		private ImageLoader loader=ImageLoader.getInstance();
		
		public PrivateDoctorAdapter(List<Map> list){
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows.
			return list!=null && list.size()>0?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list!=null && list.size()>0?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row layout is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder stored as the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.reusable_doctor_simple_introduce4_layout, null);
				holder.tv_doctor_name = (TextView) convertView.findViewById(R.id.tv_doctor_name);
				holder.tv_doctor_positon = (TextView) convertView.findViewById(R.id.tv_doctor_positon);
				holder.tv_doctor_hospitol = (TextView) convertView.findViewById(R.id.tv_doctor_hospitol);
				holder.tv_doctor_goodat = (TextView) convertView.findViewById(R.id.tv_doctor_goodat);
				holder.iv_doctor_simple_head = (ImageView) convertView.findViewById(R.id.iv_doctor_simple_head);
				holder.stars_search_doctor= (MyRatingBar) convertView.findViewById(R.id.stars_search_doctor);
				holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_doctor_hospitol_position=(TextView) convertView.findViewById(R.id.tv_doctor_hospitol_position);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// String concatenation turns every value into text, so a missing key shows up as the
			// word null.
			holder.tv_doctor_name.setText(list.get(position).get("MEMBERNAME")+"");
			holder.tv_doctor_positon.setText(list.get(position).get("TITLE")+"");
			holder.tv_doctor_hospitol.setText(list.get(position).get("HOSPITAL")+"");
			// The department code is turned into display text through
			// MyApplication.getDepartmentByCode.
			holder.tv_doctor_hospitol_position.setText(MyApplication.getDepartmentByCode("" + list.get(position).get("DEPARTMENT")));
			holder.tv_time.setText(list.get(position).get("STARTTIME")+"至"+list.get(position).get("ENDTIME"));
			// The "star" entry is unboxed as an Integer for the rating bar.
			holder.stars_search_doctor.setStars((Integer)list.get(position).get("star"));
			if(list.get(position).get("PHOTOURL")!=null && !"".equals(list.get(position).get("PHOTOURL"))){
				loader.displayImage((String)list.get(position).get("PHOTOURL"), holder.iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorPhotoOpts());
			}else{
				loader.displayImage("drawable://" + R.drawable.icon_default_doctor, holder.iv_doctor_simple_head, ImageLoaderDisplayOpts.getDoctorPhotoOpts());
			}
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the row it showed before.
			if(!"".equals(list.get(position).get("ADEPT")) && list.get(position).get("ADEPT")!=null){
				holder.tv_doctor_goodat.setVisibility(View.VISIBLE);
				holder.tv_doctor_goodat.setText(list.get(position).get("ADEPT")+"");
			}else{
				holder.tv_doctor_goodat.setVisibility(View.GONE);
			}
			System.out.println("===================================================刷新成功");
			return convertView;
		}

		class ViewHolder{
			TextView tv_doctor_name;
			TextView tv_doctor_positon;
			TextView tv_doctor_hospitol;
			TextView tv_doctor_goodat;
			ImageView iv_doctor_simple_head;
			MyRatingBar stars_search_doctor;
			TextView tv_time;
			TextView tv_doctor_hospitol_position;
		}
	}
}
