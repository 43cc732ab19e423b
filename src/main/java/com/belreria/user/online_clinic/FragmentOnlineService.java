/*
 * Online consultation tab that shows popular doctors and hospitals near the user. loadData fetches
 * the doctor list and then the hospitals for a city. That city comes from the cached location, or
 * else from a location broadcast after LocationService is started. Picking a city in
 * ActivitySelectedCity reloads the hospitals for that city. Doctors are laid out in a single row
 * whose width grows with the number of doctors. Clicking a hospital or doctor opens its detail
 * screen, passing the Hospital object or the doctor's id.
 */
package com.belreria.user.online_clinic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.adapter.HotDoctorAdapter;
import com.belreria.user.adapter.HotHospitalAdapter;
import com.belreria.user.base_ui.BaseMainFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.Location;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.online_clinic.doctor.ActivityDoctorDetail;
import com.belreria.user.online_clinic.doctor.ActivityDoctorList;
import com.belreria.user.online_clinic.hospital.HospitalAndDoctorActivity;
import com.belreria.user.online_clinic.hospital.SearchHospitalByAreaActivity;
import com.belreria.user.register.ActivitySelectedCity;
import com.belreria.user.service.LocationService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在线问诊的fragment
 *
 */
public class FragmentOnlineService extends BaseMainFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.grid_hospital) private GridView grid_hospital;
    @ViewInject(R.id.grid_doctor) private GridView grid_doctor;
    @ViewInject(R.id.tv_city) private TextView tv_city;
    
    @ViewInject(R.id.tv_more_doctors)
    private TextView tv_more_doctors;
    @ViewInject(R.id.tv_more_hospital)
    private TextView tv_more_hospital;
    
    /**
     * Last city picked through ActivitySelectedCity; set only in onActivityResult.
     */
    private Location mLocationSelected;
    /**
     * Set only when the location receiver was actually registered, so onDestroy unregisters it no
     * more than once.
     */
    private boolean isLocationReceiverRegister;
    
    private HotDoctorAdapter mHotDoctorAdapter = null;
    private HotHospitalAdapter mHotHospitalAdapter = null;
    private List<Map> listDoctor = new ArrayList<Map>();
    private List<Hospital> listHospitals=new ArrayList<Hospital>();
    
    /**
     * Page and area sent with every hospital query; nothing in this class reassigns them.
     */
    private int page=1;
    private String area="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main_line_service, null);
        return onCreateView(rootView);
    }
    
    @Override
    protected void findViewByID(View rootView) {
        ViewUtils.inject(this, rootView);
        
        // Only the hospital grid uses this fragment as its listener; the doctor grid gets its own
        // listener in setGridView.
        grid_hospital.setOnItemClickListener(this);
        
        //设置Adapter
        mHotHospitalAdapter = new HotHospitalAdapter(getActivity(),listHospitals);
        grid_hospital.setAdapter(mHotHospitalAdapter);
        
    }
    
    private void getHotDoctorList() {
        // 获取热门医生列表
        DoctorDaoNet.srarchDoctor(1, -1, -1, -1, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                // The getActivity() check skips the layout work when the reply arrives after the
                // fragment has left its activity, since setGridView needs the window metrics.
                if (t instanceof List<?> && getActivity() != null) {
                    // The field is replaced, not filled, so the doctor click listener reads the
                    // same list the new adapter shows.
                    listDoctor = (List<Map>) t;
                    setGridView(listDoctor);
                }
            }
        });
    }
    
    private void getHotHospital(){
		Location mLocation = LocationService.getLocation();

		if (mLocation == null) {
			// The flag is set before registering, and onDestroy relies on it to unregister this
			// receiver.
			isLocationReceiverRegister = true;
			
			getActivity().registerReceiver(mBroadcastReceiver,
					new IntentFilter(LocationService.ACTION_LOCATION_GET));
			getActivity().startService(
					new Intent(getActivity(), LocationService.class));
		} else {
			// A cached location lets the hospital query run at once, without starting the service.
			getHotHospitalByCity(mLocation.getCity());
		}
    }
    
    private void getHotHospitalByCity(String city){
    	HospitalDaoNet.listHospitalByCity(city,area,page, new HttpReturnImp() {
			
			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof List<?>){
					List<Hospital> temp=(List<Hospital>)t;
					
					// Each reply replaces the grid's contents, so switching city does not mix
					// hospitals from two cities.
					listHospitals.clear();
					listHospitals.addAll(temp);
					mHotHospitalAdapter.notifyDataSetChanged();
				}
			}
		});
    } 
    
    /**
     * 设置GridView参数，绑定数据
     */
    private void setGridView(List<Map> listDoctor) {
        // Sizes the grid so every doctor fits in one scrolling row: with density 2 and 5 doctors,
        // the grid is 5 × 104 × 2 = 1040 px wide, each column is 200 px, and numColumns is 5.
        int size = listDoctor.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        grid_doctor.setLayoutParams(params);
        grid_doctor.setColumnWidth(itemWidth);
        grid_doctor.setHorizontalSpacing(5);
        // NO_STRETCH keeps the columns at the computed width instead of spreading them over the
        // grid.
        grid_doctor.setStretchMode(GridView.NO_STRETCH);
        grid_doctor.setNumColumns(size);
        
        // A new adapter is built on each call, bound to the list passed in.
        mHotDoctorAdapter = new HotDoctorAdapter(getActivity(), listDoctor);
        grid_doctor.setAdapter(mHotDoctorAdapter);

        grid_doctor.setOnItemClickListener(hot_doctor_list_onclick);
    }
    
    @OnClick(R.id.tv_more_doctors)
    public void onMoreClick(View view) {
        // 转到全部医生界面
        goActivity(getActivity(), ActivityDoctorList.class, null);
    }
    
    @OnClick(R.id.tv_more_hospital)
    public void onMoreHospitalClick(View view) {
        // 转到选择医院的界面
        goActivity(getActivity(), SearchHospitalByAreaActivity.class, null);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	//转到某个医院的首页
    	if (listHospitals.size() > 0) {
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			// The position indexes listHospitals, which backs the hospital adapter; the size check
			// skips the click when the list is empty.
			mBundle.putSerializable("key_hospital_details", listHospitals.get(position));
			mIntent.putExtras(mBundle);
			goActivity(getActivity(), HospitalAndDoctorActivity.class, mIntent);	
		}
    	
    }
    private AdapterView.OnItemClickListener hot_doctor_list_onclick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // 热门列表单击事件，转到医生详细信息界面
            Intent mIntent = new Intent();
            // The doctor id comes from the MEMBERID key; string concatenation turns a missing key
            // into the text "null".
            Map mDoctorInfo = listDoctor.get(position);
            mIntent.putExtra("doctorId", ""+mDoctorInfo.get("MEMBERID"));
            goActivity(getActivity(), ActivityDoctorDetail.class, mIntent);
        }
    };
    
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without extras is treated as a failed lookup and the user is asked to
			// retry.
			if (intent != null) {
				if (intent.getExtras() == null) {
					Toast.makeText(getActivity(), "无法获取您的位置,请重试",
							Toast.LENGTH_LONG).show();
				} else {

					Location mLocation = (Location) intent.getExtras()
							.getSerializable(LocationService.LOCATION);
					if (mLocation != null) {
						getHotHospitalByCity(mLocation.getCity());
					}
				}
			}
		}
	};
	
	@Override
    public void onDestroy() {
        // Unregisters only if getHotHospital registered the receiver, because unregistering a
        // receiver that was never registered throws.
        if (isLocationReceiverRegister) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
        super.onDestroy();
    }
	@OnClick(R.id.rel_location)
	public void onCityClick(View view)
	{
		Intent intent = new Intent(getActivity(), ActivitySelectedCity.class);
		startActivityForResult(intent, ActivitySelectedCity.CHANGE_CITY);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the extra "location" must be present, since its city is read without a null
		// check.
		if(resultCode == Activity.RESULT_OK && requestCode == ActivitySelectedCity.CHANGE_CITY){
			mLocationSelected=(Location)data.getSerializableExtra("location");
			setLocation2View(mLocationSelected);
			
			getHotHospitalByCity(mLocationSelected.getCity());
		}
	}
	private void setLocation2View(Location loc){
		tv_city.setText(loc.getCity());
	}
	@Override
	protected void loadData() {
		
		// Doctors and hospitals load independently; either list can arrive first.
		getHotDoctorList();
        getHotHospital();
	}
}
