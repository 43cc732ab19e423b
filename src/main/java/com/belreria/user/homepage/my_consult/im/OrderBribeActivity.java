/*
 * Screen for sending a doctor a gift of money, chosen either from five preset radio buttons or
 * typed as an integer. Doctor details arrive as a serialized map in the "map" extra and fill the
 * header views. The radio group and the amount field clear each other: picking a preset empties
 * the field, and typing a value unchecks every preset and sets checkMoney to 0. On submit, the
 * amount and doctor id go to PaySendRewardActivity and this screen finishes. setData2View writes
 * to injected views, so findViewByID must run before getNativeData.
 */
package com.belreria.user.homepage.my_consult.im;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.RegularUtil;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class OrderBribeActivity extends UserBaseActivity implements RadioGroup.OnCheckedChangeListener,TextWatcher{

	@ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;
    @ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;
    @ViewInject(R.id.rating) private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;
    @ViewInject(R.id.tv_doctor_hospital_position) private TextView tv_doctor_hospital_position;
    @ViewInject(R.id.btn_event_back) private Button btn_event_back;//标题返回
    @ViewInject(R.id.iv_doctor_simple_head)private ImageView iv_doctor_simple_head_title;//医生半身照（用于标题）
    @ViewInject(R.id.radio_group_order_bribe)
    private RadioGroup radio_group_order_bribe;//信封RadioGroup
    @ViewInject(R.id.edit_text_order_evaluate)private EditText et_content;//评价内容
    /**
     * Injected from the same view id as btn_event_back.
     */
    @ViewInject(R.id.btn_event_back)private Button btn_back;//返回
    //评分相关内容
    @ViewInject(R.id.rg_order_evaluate)private RadioGroup rg_order_evaluate;
    @ViewInject(R.id.btn_submit)private Button btn_submit;
    //选择金额
    @ViewInject(R.id.rb_1)private RadioButton rb_1;
    @ViewInject(R.id.rb_2)private RadioButton rb_2;
    @ViewInject(R.id.rb_3)private RadioButton rb_3;
    @ViewInject(R.id.rb_4)private RadioButton rb_4;
    @ViewInject(R.id.rb_5)private RadioButton rb_5;
    @ViewInject(R.id.et_money)private EditText et_money;
    
    private String memberName;
    private String headPhoto;
    private int starts;
    private String title;
    private String hostptial;
    private String departments;
    private String introduce;
    private String service;
    private String offerService;
    private String price;
	private String doctorID;
	private String consultId;
    
    private String sales;
    private int type;
    private float good;
    private float percent;
    private String specialty;
    @SuppressWarnings("rawtypes")
	private Map doctorMap;
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Preset amounts; onCheckedChanged maps rb_1 to rb_5 onto 1, 3, 5, 10 and 15.
     */
    private final int MONEY_1 = 1;
    private final int MONEY_2 = 3;
    private final int MONEY_3 = 5;
    private final int MONEY_4 = 10;
    private final int MONEY_5 = 15;
    /**
     * Zero means no preset is in use, which afterTextChanged sets once an amount is typed.
     */
    private int checkMoney = MONEY_1;//默认选择1
    /**
     * Text sent as the "price" extra on submit.
     */
    private String money = "";//最终送上的金额
    private int fans;
	@Override
	protected void findViewByID() {
		
		setContentView(R.layout.order_bribe_layout);
		ViewUtils.inject(this);
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		// Without extras, setData2View never runs and the header views stay unfilled.
		if(mIntent!=null&&mIntent.getExtras()!=null){
			doctorMap = (Map<String,Object>)mIntent.getExtras().getSerializable("map");
			doctorID = mIntent.getStringExtra("doctorId");
			consultId = mIntent.getStringExtra("consultId");
			type = mIntent.getIntExtra("type", 0);
			setData2View();
		}
	}


	@Override
	protected void setListener() {
		super.setListener();
        radio_group_order_bribe.setOnCheckedChangeListener(this);
        et_money.addTextChangedListener(this);
	}
	
	
	
	@SuppressWarnings("unchecked")
	private void setData2View() {
	    memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));     LogUtils.e("memberName = "+memberName);
	    headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));     LogUtils.e("headPhoto = "+headPhoto);
	    // The map must hold an Integer under "star"; a missing value fails when unboxed to int.
	    starts = (Integer) doctorMap.get("star");   LogUtils.e("starts = "+starts);
	    
		title = ""+doctorMap.get("TITLE");    LogUtils.e("title = "+title);
		hostptial = ""+doctorMap.get("HOSPITAL");     LogUtils.e("hostptial = "+hostptial);
		// Converts the department code into a display name through MyApplication.
		departments = MyApplication.getDepartmentByCode(""+doctorMap.get("DEPARTMENT"));     LogUtils.e("department = "+departments);
		offerService = (String) doctorMap.get("SERVICE");     LogUtils.e("offerService = "+offerService);
		
		introduce = ""+doctorMap.get("INTRO");  LogUtils.e("introduce = "+introduce);
		//达人擅长字段的获取
		specialty = ""+doctorMap.get("SPECIALTY");   LogUtils.e("specialty = "+specialty);
		
		LogUtils.e("doctorID = "+doctorID);
		LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
		LogUtils.e("comment = "+doctorMap.get("comment"));
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");//获取价格
        service = (String) doctorMap.get("SERVICE");
        
        LogUtils.e("BuyLine获取数据 ===============price = "+price+" service="+service+" doctorID = "+doctorID);
		
		
		tv_doctor_name.setText(""+memberName);
		tv_doctor_department.setText(""+title);
		rating.setStars(starts);
		tv_doctor_hospitol.setText(""+hostptial);
		tv_doctor_hospital_position.setText(""+departments);
		
		
		if(!StringUtil.getIsStrNotNull(headPhoto)){
			loader.displayImage("drawable://" + R.drawable.icon_case,iv_doctor_simple_head_title,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}else{
			loader.displayImage(headPhoto,iv_doctor_simple_head_title,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing the field calls afterTextChanged with empty text, which changes nothing, so the
		// preset picked here stays checked.
		et_money.setText("");
		switch (checkedId) {
		case R.id.rb_1:
			checkMoney = MONEY_1;
			break;
		case R.id.rb_2:
			checkMoney = MONEY_2;
			break;
		case R.id.rb_3:
			checkMoney = MONEY_3;
			break;
		case R.id.rb_4:
			checkMoney = MONEY_4;
			break;
		case R.id.rb_5:
			checkMoney = MONEY_5;
			break;
		default:
			break;
		}
	}


	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View v){
		money = et_money.getText().toString().trim();
		// With the field empty, the checked preset is used; e.g. rb_3 checked gives money "5". If
		// the user typed and then cleared the field, checkMoney is 0 and submission stops with a
		// toast.
		if(money==null||"".equals(money)){
			if(checkMoney==0){
				showLongToast("请选择送心意金额");
				return;
			}
			money = ""+checkMoney;
		}
		// Any amount rejected by RegularUtil.checkIntMoney stops submission with a toast.
		if(!RegularUtil.checkIntMoney(money)){
			showLongToast("请输入整数金额");
				return;
		}
		
		LogUtils.e("最后的 ============ money = "+money);
		Intent mIntent = new Intent();
		mIntent.putExtra("doctorId", doctorID);
		mIntent.putExtra("price", money);
		// Only the doctor id and the chosen amount are passed on; this screen then closes.
		goActivity(OrderBribeActivity.this, PaySendRewardActivity.class, mIntent);
		finish();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		LogUtils.e("s.toString = "+s.toString());
		if(s!=null){
			String result =  s.toString().trim();
			if(s!=null&&!"".equals(result)){
				// Unchecking the buttons with the listener attached would call onCheckedChanged,
				// which empties et_money and wipes the typed amount, so the listener is detached
				// and then restored.
				radio_group_order_bribe.setOnCheckedChangeListener(null);
				setCheckFalse();
				radio_group_order_bribe.setOnCheckedChangeListener(this);
				// Marks the typed amount as the one to submit.
				checkMoney = 0;
				LogUtils.e("setCheckFalse()");
			}
		}
		
	}
	
	/**
	 * Unchecks all five preset buttons.
	 */
	private void setCheckFalse(){
	    rb_1.setChecked(false);
	    rb_2.setChecked(false);
	    rb_3.setChecked(false);
	    rb_4.setChecked(false);
	    rb_5.setChecked(false);
	}
	
	private void setCheck(){
		setCheckFalse();
		switch (checkMoney) {
		case 1:
			rb_1.setChecked(true);
			break;
		case 2:
			rb_2.setChecked(true);;
			break;
		case 3:
			rb_3.setChecked(true);;
			break;
		case 4:
			rb_4.setChecked(true);;
			break;
		case 5:
			rb_5.setChecked(true);;
			break;
		default:
			break;
		}
	}
	@OnClick(R.id.btn_event_back)
	public void onBackClick(View view){
		finish();
	}
}
