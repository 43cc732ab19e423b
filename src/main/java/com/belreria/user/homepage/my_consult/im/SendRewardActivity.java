/*
 * Shows a doctor's header (name, title, hospital, department, star rating and photo) from a map
 * passed in the launching Intent, and lets the user pick a preset gift amount or type one before
 * handing off to payment. getNativeData reads the extras and fills the header through
 * setData2View, and setListener routes the radio group and the amount field back to this activity.
 * The preset buttons and the typed field share checkMoney: typed text unchecks every preset and
 * zeroes it, and choosing a preset clears the field and sets it. On submit, non-blank typed text
 * wins over checkMoney, and the amount must pass RegularUtil.checkIntMoney before
 * PaySendRewardActivity is opened.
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

/**
 * 送心意页面
 */
public class SendRewardActivity extends UserBaseActivity implements RadioGroup.OnCheckedChangeListener, TextWatcher {

    /** 医生 主要信息展示 */
    private Map doctorMap;
    /**
     * Copied out of doctorMap by setData2View; only the name, title, hospital, department, stars
     * and photo reach the screen, and the rest are only logged.
     */
    private String memberName;
    private String headPhoto;
    private int    starts;
    private String title;
    private String hostptial;
    private String departments;
    private String introduce;
    private String offerService;
    private String specialty;

    /** 传递过来的  DoctorID 非常的关键 ！*/
    private String doctorID;

    /** 医生 额外信息展示 */
    private float percent;
    private float good;
    private int   fans;
    private String sales;
    private String price;
    private String service;

    /** 送心意 标题区域 头像展示 */
    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView iv_doctor_simple_head_title;

    /** Title上的｛文字｝展示 */
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;                 // 医生姓名
    @ViewInject(R.id.tv_doctor_department)
    private TextView tv_doctor_department;           // 医生科室
    @ViewInject(R.id.rating)
    private MyRatingBar rating;                      // 医生星级
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;             // 医生医院
    @ViewInject(R.id.tv_doctor_hospital_position)
    private TextView tv_doctor_hospital_position;    // 医生职务

    /** 评价区域的内容显示 */
    @ViewInject(R.id.rg_order_evaluate)
    private RadioGroup rg_order_evaluate;
    @ViewInject(R.id.edit_text_order_evaluate)
    private EditText et_content;
    
    /** 温馨提示区域的内容显示 */
    @ViewInject(R.id.btn_event_back)
    private Button btn_back;
    @ViewInject(R.id.btn_event_back)
    private Button btn_event_back;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;


    /** 送心意区域 控件控制 */
    @ViewInject(R.id.radio_group_order_bribe)
    private RadioGroup  radio_group_order_bribe;
    @ViewInject(R.id.rb_1)
    private RadioButton rb_1;
    @ViewInject(R.id.rb_2)
    private RadioButton rb_2;
    @ViewInject(R.id.rb_3)
    private RadioButton rb_3;
    @ViewInject(R.id.rb_4)
    private RadioButton rb_4;
    @ViewInject(R.id.rb_5)
    private RadioButton rb_5;
    
    /**
     * Free amount entry; any non-blank text here takes precedence over the preset buttons at
     * submit.
     */
    @ViewInject(R.id.et_money)
    private EditText et_money;

    /** 需打赏的Price */
    private final  int  MONEY_1 = 1;
    /**
     * Preset amounts for rb_2 to rb_5, assigned to checkMoney by onCheckedChanged; MONEY_1 belongs
     * to rb_1.
     */
    private final  int  MONEY_2 = 3;
    private final  int  MONEY_3 = 5;
    private final  int  MONEY_4 = 10;
    private final  int  MONEY_5 = 15;

    /** 图片管理 老办法直接上  */
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Preset amount in use, or 0 once the user has typed an amount. It starts at MONEY_1, so
     * submitting without touching any control sends "1".
     */
    private int 		checkMoney = MONEY_1;

    /** 送心意生成的订单 需要的ConsultID */
    private String      consultId;

    /** 送心意必传的 */
    private String money = "";
    private int type;

    @Override
    protected void findViewByID() {
            // The layout must be set before ViewUtils.inject, which resolves every @ViewInject id
            // against it.
            setContentView(R.layout.order_bribe_layout);
            ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
            super.getNativeData();

            /** 原始数据  */
            Intent mIntent = getIntent();
            // setData2View dereferences doctorMap, so it only runs when extras exist; without them
            // the header stays empty.
            if (mIntent != null && mIntent.getExtras() != null) {
                    doctorMap = (Map) mIntent.getExtras().getSerializable("map");
                    doctorID = mIntent.getStringExtra("doctorId");
                    consultId = mIntent.getStringExtra("consultid");
                    type = mIntent.getIntExtra("type", 0);
                    setData2View();
            }
    }

    @Override
    protected void setListener() {
            super.setListener();
            // Both callbacks land in this activity: onCheckedChanged for presets and
            // afterTextChanged for typed amounts.
            radio_group_order_bribe.setOnCheckedChangeListener(this);
            et_money.addTextChangedListener(this);
    }

    /**
     * 把数据设置成对象 展示到View 中去
     */
    private void setData2View() {
            // Only MEMBERNAME and PHOTOURL go through StringUtil.getNotNullStr; the values built
            // below with "" + get(...) turn a missing key into the text "null".
            memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
            LogUtils.e("memberName = " + memberName);
            headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
            LogUtils.e("headPhoto = " + headPhoto);
            // The map must hold an Integer under "star"; unboxing a missing value throws
            // NullPointerException.
            starts = (Integer) doctorMap.get("star");
            LogUtils.e("starts = " + starts);
            title = "" + doctorMap.get("TITLE");
            LogUtils.e("title = " + title);
            hostptial = "" + doctorMap.get("HOSPITAL");
            LogUtils.e("hostptial = " + hostptial);
            String department = "" + doctorMap.get("DEPARTMENT");
            // The DEPARTMENT value is passed to MyApplication.getDepartmentByCode, and its result
            // is what the header shows.
            departments = MyApplication.getDepartmentByCode(department);
            LogUtils.e("department = " + departments);

            offerService = (String) doctorMap.get("SERVICE");
            LogUtils.e("offerService = " + offerService);
            introduce = "" + doctorMap.get("INTRO");
            LogUtils.e("introduce = " + introduce);
            specialty = "" + doctorMap.get("SPECIALTY");
            LogUtils.e("specialty = " + specialty);
            LogUtils.e("doctorID = " + doctorID);

            LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
            LogUtils.e("comment = " + doctorMap.get("comment"));

            // These three values are only logged on this screen.
            sales = (String) doctorMap.get("SALES");
            price = (String) doctorMap.get("PRICE");
            service = (String) doctorMap.get("SERVICE");

            LogUtils.e("BuyLine获取数据 ===============price = " + price + " service=" + service + " doctorID = " + doctorID);
            // Title 信息显示过程吧
            tv_doctor_name.setText("" + memberName);
            tv_doctor_department.setText("" + title);// 展示在  科室位置
            rating.setStars(starts);
            tv_doctor_hospitol.setText("" + hostptial);// 展示在 医院位置
            tv_doctor_hospital_position.setText("" + departments);// 展示在 职位上面
            if (!StringUtil.isStrNotNull(headPhoto)) {
                    loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_doctor_simple_head_title,
                            ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
            } else {
                    loader.displayImage(headPhoto, iv_doctor_simple_head_title,
                            ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
            }
    }
    
    /**
	 * 赏金金额的展示的控制
	 */

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The field is cleared first so the preset takes effect, since submit falls back to
		// checkMoney only when the field is empty. The empty text does not reset checkMoney, and
		// the switch below sets it anyway. A button unchecked by typed text is reported too: no choice.
		View button = group.findViewById(checkedId);
		if (button == null || !((RadioButton) button).isChecked()) {
			return;
		}
		et_money.setText("");
		// Example: checking rb_3 sets checkMoney to MONEY_3 (5), so a submit with the field still
		// empty sends "5".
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

	/**
	 * 提交的点击事件 和支付的跳转
	 */

	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View view) {
		// Trimmed, so text of only spaces counts as empty and the preset amount is used.
		money = et_money.getText().toString().trim(); // 赏金的全过程

		if (money == null || "".equals(money)) {

			// checkMoney is 0 only after an amount was typed and then erased with no preset chosen
			// since, e.g. type "20", delete it, submit: this toast appears and nothing opens.
			if (checkMoney == 0) {
				this.showLongToast("请选择送心意金额");
				return;
			}
			money = "" + checkMoney;

		}
		// Runs after the fallback, so preset and typed amounts both go through
		// RegularUtil.checkIntMoney; on failure the screen stays with a toast.
		if (!RegularUtil.checkIntMoney(money)) {
			this.showLongToast("请输入整数金额");
			return;
		}
		LogUtils.e("最后的 ============ money = " + money);

		// 进行数据的传递 过去吧
		Intent mIntent = new Intent();
		// Only the doctor ID and the amount string are sent on to PaySendRewardActivity.
		mIntent.putExtra("doctorId", doctorID); // 医生ID
		mIntent.putExtra("price", money);
		goActivity(this, PaySendRewardActivity.class, mIntent);
		// This screen closes once the payment screen has been started.
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		LogUtils.e("s.toString = " + s.toString());
		// Non-blank text unchecks every preset and sets checkMoney to 0; blank text, including the
		// clear done in onCheckedChanged, changes neither, so that preset stays chosen.
		if (s != null) {
			String result = s.toString().trim();
			if (s != null && !"".equals(result)) {
				setCheckFalse();
				checkMoney = 0;
				LogUtils.e("setCheckFalse()");
			}
		}
	}

	private void setCheckFalse() {
		rb_1.setChecked(false);
		rb_2.setChecked(false);
		rb_3.setChecked(false);
		rb_4.setChecked(false);
		rb_5.setChecked(false);
	}

	private void setCheck() {
		setCheckFalse();
		switch (checkMoney) {
		case 1:
			rb_1.setChecked(true);
			break;
		case 2:
			rb_2.setChecked(true);
			break;
		case 3:
			rb_3.setChecked(true);
			break;
		case 4:
			rb_4.setChecked(true);
			break;
		case 5:
			rb_5.setChecked(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Closes without sending anything on.
	 */
	@OnClick(R.id.btn_event_back)
	public void onBackClick(View view) {
		finish();
	}
}
