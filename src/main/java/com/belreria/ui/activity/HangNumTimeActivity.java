/*
 * Lists appointment slots for one doctor by date, with a header row above the dates. getNetData
 * fills mList with a placeholder at index 0 followed by generated sample days, then attaches
 * MyAdapter. The adapter treats position 0 as the header and every other position as a date row
 * showing morning and afternoon counts. Each date row's state views get a tag marking the slot as
 * full or open, and the two shared click listeners read that tag to choose which toast to show.
 */
package com.belreria.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.dao.entity.HangTime;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择号源页面
 */
public class HangNumTimeActivity extends UserBaseActivity {

	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView iv_doctor_simple_head_title;
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	@ViewInject(R.id.tv_doctor_goodat)
	private TextView tv_doctor_goodat;
	@ViewInject(R.id.rating)
	private MyRatingBar rating;

	@ViewInject(R.id.listview)
	private ListView mListView;

	/**
	 * Stays null until getNetData has filled mList, so the list shows nothing before then.
	 */
	private MyAdapter adapter = null;// 适配器

	/**
	 * Index 0 is a placeholder for the header row, and dates start at index 1.
	 */
	private List<HangTime> mList = new ArrayList<HangTime>();

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_hang_num_time_layout);
		ViewUtils.inject(this);


	}

	@Override
	protected void getNetData() {
		// mListView must already be injected by findViewByID when this runs, or setAdapter below
		// fails.
		super.getNetData();

		// Added first so it lands at position 0, which getItemViewType maps to the header; its
		// fields are never read.
		HangTime positionOne = new HangTime();
		mList.add(positionOne);
		
		
		//模拟数据
		for (int i = 0; i < 20; i++) {
			// For example, i = 0 gives morning 20/20 and afternoon 21/21, both full, while i = 3
			// gives 17/23 and 18/24, both open.
			HangTime mHangTime = new HangTime();
			// Days i = 1 and i = 10 get zero totals, so their rows show no session for either
			// half-day.
			if(i == 10 || i == 1){
				mHangTime.setTime("12月" + (i + 1) + "号 星期二");
				mHangTime.setMorningAll(0);
				mHangTime.setMorningCurrent(0);
				mHangTime.setAfternoonAll(0);
				mHangTime.setAfternoonCurrent(0);
			}else{
				mHangTime.setTime("11月" + (i + 1) + "号 星期二");
				mHangTime.setMorningAll(20 + i);
				mHangTime.setMorningCurrent(20 - i);
				mHangTime.setAfternoonAll(21 + i);
				mHangTime.setAfternoonCurrent(21 - i);
			}
			mList.add(mHangTime);
		}

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

	}

	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		
		final private int HEAD_TYPE = 0;
		final private int CONTENT_TYPE = 1;
		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the header, so the placeholder in mList must stay first.
			return position == 0 ? HEAD_TYPE : CONTENT_TYPE;
		}
		@Override
		public int getViewTypeCount() {
			// Two types keep header rows and date rows in separate recycle pools, so a recycled
			// date row never arrives for the header or the reverse. Returned types must stay
			// within 0 to 1.
			return 2;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			
			switch (type) {
			case HEAD_TYPE:

				// The header is inflated anew every time and ignores convertView; nothing is bound
				// to it.
				convertView = LayoutInflater.from(HangNumTimeActivity.this).inflate(R.layout.item_time_1, null);
				
				break;

			case CONTENT_TYPE:
				if(convertView == null){
					convertView = LayoutInflater.from(HangNumTimeActivity.this).inflate(R.layout.item_time_2, null);
				}
				TextView tv_hangnum_time = ViewHolder.getView(convertView, R.id.tv_hangnum_time);
				TextView tv_morning_hangnum = ViewHolder.getView(convertView, R.id.tv_hangnum_morning);
				TextView tv_morning_state = ViewHolder.getView(convertView, R.id.tv_morning_state);
				TextView tv_afternoon_hangnum = ViewHolder.getView(convertView, R.id.tv_hangnum_afternoon);
				TextView tv_afternoon_state = ViewHolder.getView(convertView, R.id.tv_afternoon_state);
				// Cleared first so that no listener is attached while the row's state is rebound;
				// both are set again at the end.
				tv_morning_state.setOnClickListener(null);
				tv_afternoon_state.setOnClickListener(null);
				tv_hangnum_time.setText(mList.get(position).getTime());

				int morningAll = mList.get(position).getMorningAll();
				int morningCurrent = mList.get(position).getMorningCurrent();
				int afternoonAll = mList.get(position).getAfternoonAll();
				int afternoonCurrent = mList.get(position).getAfternoonCurrent();
				
				// Both branches set visibility, text, enabled state, tag and colour, because a recycled
				// row would otherwise keep the previous date's state. A total of 0 means no session.
				if(morningAll == 0){
					tv_morning_hangnum.setText("暂无");
					tv_morning_state.setVisibility(View.GONE);
				}else{
					// Shows current over total, for example 17/23. The button reads full only when
					// the two counts are equal.
					tv_morning_hangnum.setText(morningCurrent+"/"+morningAll);
					tv_morning_state.setVisibility(View.VISIBLE);
					if(morningAll == morningCurrent){
						tv_morning_state.setText("号源已满");
						tv_morning_state.setEnabled(true);
						// This Boolean tag is what morningClick reads, and false marks the slot as
						// full.
						tv_morning_state.setTag(false);
						tv_morning_state.setTextColor(getResources().getColor(R.color.reg_text_off));
					}else{
						tv_morning_state.setText("去挂号");
						tv_morning_state.setEnabled(true);
						tv_morning_state.setTag(true);
						tv_morning_state.setTextColor(getResources().getColor(R.color.reg_text));
					}
				}
				if(afternoonAll == 0){
					tv_afternoon_hangnum.setText("暂无");
					tv_afternoon_state.setVisibility(View.GONE);
				}else{
					tv_afternoon_hangnum.setText(afternoonCurrent+"/"+afternoonAll);
					tv_afternoon_state.setVisibility(View.VISIBLE);
					if(afternoonAll == afternoonCurrent){
						tv_afternoon_state.setText("号源已满");
						tv_afternoon_state.setEnabled(true);
						tv_afternoon_state.setTag(false);
						tv_afternoon_state.setTextColor(getResources().getColor(R.color.reg_text_off));
					}else{
						tv_afternoon_state.setText("去挂号");
						tv_afternoon_state.setEnabled(true);
						tv_afternoon_state.setTag(true);
						tv_afternoon_state.setTextColor(getResources().getColor(R.color.reg_text));
					}
				}
				
				// One shared listener serves every row. The click tells full from open only
				// through the tag set above.
				tv_morning_state.setOnClickListener(morningClick);
				tv_afternoon_state.setOnClickListener(afternoonClick);

				break;

			default:
				break;
			}
			
			return convertView;
		}
		
	}
	
	//上午去挂号点击事件
	private View.OnClickListener morningClick = 	new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The tag was set from the slot counts in getView.
			boolean isEnable = !Boolean.FALSE.equals(v.getTag());
			LogUtils.e("isEnable = " + isEnable);
			// A tag of true or null counts as open, and only Boolean false selects the full-slot
			// message.
			if(isEnable){
				Toast.makeText(HangNumTimeActivity.this, "已经挂号", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(HangNumTimeActivity.this, "号源已满,请选择其他时间", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	//下午去挂号点击事件
	private View.OnClickListener afternoonClick = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The tag was set from the afternoon counts in getView.
			boolean isEnable = !Boolean.FALSE.equals(v.getTag());
			LogUtils.e("isEnable = " + isEnable);
			// Same tag rule as the morning listener: anything but Boolean false counts as open.
			if(isEnable){
				Toast.makeText(HangNumTimeActivity.this, "已经挂号", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(HangNumTimeActivity.this, "号源已满,请选择其他时间", Toast.LENGTH_LONG).show();
			}
		}
	};
}
