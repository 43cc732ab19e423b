/*
 * Collects a patient's name, sex and birthday and sends them to the server, either as a new home
 * member or as a change to an existing patient. Any Intent extras switch the screen into edit
 * mode: the fields are prefilled and the patient id is kept. Otherwise the logged-in member id is
 * used. The radio group and date picker callbacks keep the sex and birthday fields current, and
 * the save click reads them together with the name text.
 */
package com.belreria.user.homepage.case_history;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityAddNewPatient  extends UserBaseActivity implements RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {
    
	@ViewInject(R.id.rl_name)
	private RelativeLayout name;
	
	@ViewInject(R.id.textview_name)
	private TextView textview_name;
	
	@ViewInject(R.id.rg_sex)
	private RadioGroup rg_sex;
	
	@ViewInject(R.id.rl_birthday)
	private RelativeLayout rl_birthday;

    @ViewInject(R.id.textview_birthday)
    private TextView textview_birthday;
    
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    
    /**
     * Today's year, zero-based month and day. They are captured each time the date dialog opens,
     * and onDateSet compares the chosen date against them, so they must be set before that
     * callback runs.
     */
    private int yearNow;
    
    private int monthNow;
    
    private int dayNow;
    
    private String memberId = "";
    
    private String patientId;
    
    /**
     * Sex code sent to the server: "1" for the man button, "0" for the woman button. It defaults
     * to "1" for a new patient.
     */
    private String sex = "1";
    
    /**
     * Birthday text, built by onDateSet as year-MM-dd or taken as given from the extras in edit
     * mode. While it is empty, saving is blocked.
     */
    private String birthday = "";
    
    private boolean isEdit ; //不是编辑模式,是新增的
    
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_add_newpatient);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		UserInfo info = MyApplication.getUserInfo();
		if(info != null){
			// A newly added patient is saved under this member id. It stays empty when there is no
			// logged-in user.
			memberId = String.valueOf(info.getMemberId());
		}
		
		Intent mIntent = getIntent();
		// Any extras at all mean edit mode. A missing SEX extra reads as null, which selects the
		// woman button below.
		if(mIntent != null && mIntent.getExtras() != null){
			isEdit = true;
			Bundle mBundle = mIntent.getExtras();
			patientId = mBundle.getString("PATIENTID");
		    String patientName = mBundle.getString("PATIENTNAME");
		    sex = mBundle.getString("SEX");
		    birthday = mBundle.getString("BIRTHDAY");
		    
		    textview_name.setText(""+patientName);
		    textview_birthday.setText(birthday);
		    if("1".equals(sex)){
		    	rg_sex.check(R.id.rb_sex_man);
		    }else{
		    	rg_sex.check(R.id.rb_sex_women);
		    }
		    
		}
		
	}

	@Override
	protected void setListener() {
		super.setListener();
		rg_sex.setOnCheckedChangeListener(this);
	}
     
	@OnClick(R.id.tv_back)
	public void onBackClick(View view){
		finish();
	}
	
	@OnClick(R.id.rl_birthday)
	@SuppressLint("InlinedApi")
    @TargetApi(11)
	public void onDateClick(View view){
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        calendar.setTime(myDate);

        yearNow = calendar.get(Calendar.YEAR);
        
        
        monthNow = calendar.get(Calendar.MONTH);
        
        
        dayNow = calendar.get(Calendar.DATE);

        // The dialog opens on today and reports the choice back through onDateSet on this
        // activity.
        DatePickerDialog dlg=new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT,this,yearNow,monthNow,dayNow);
        dlg.show();
	}


	
	
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		
		// Rejects any date after today by checking the year, then the month within the same year,
		// then the day within the same month. An invalid pick leaves the previous birthday
		// unchanged.
		if(year > yearNow){
			showLongToast("请选择正确的年份");
			LogUtils.e("年不对");
		}else if(year == yearNow && monthOfYear > monthNow ){
			showLongToast("请选择正确的月份");
			LogUtils.e("月不对");
		}else if(year == yearNow && monthOfYear == monthNow && dayOfMonth > dayNow){
			showLongToast("请选择正确的日期");
			LogUtils.e("日不对");
		}else{
			// Zero-pads the month (shifted up from zero-based) and the day. For example,
			// monthOfYear 2 and dayOfMonth 7 give "03" and "07", so birthday becomes year-03-07.
			String monthOfYearStr ;
			if((monthOfYear+1) <= 9){
				monthOfYearStr = "0"+(monthOfYear+1);
			}else{
				monthOfYearStr = ""+(monthOfYear+1);
			}
			
			String dayOfMonthStr ;
			if((dayOfMonth) < 10){
				dayOfMonthStr = "0"+dayOfMonth;
			}else{
				dayOfMonthStr = ""+dayOfMonth;
			}
			
			
			birthday = year+"-"+monthOfYearStr+"-"+dayOfMonthStr;
			textview_birthday.setText(""+  birthday);
			
			
			LogUtils.e("birthday"+birthday);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Keeps sex in step with the selected radio button. Any other id leaves it as it was.
		switch (checkedId) {
		case R.id.rb_sex_man:
			//男
			sex = "1";
			break;
		case R.id.rb_sex_women:
			//女
			sex = "0";
			break;

		default:
			break;
		}
	}
	
	@OnClick(R.id.tv_save)
	public void onSaveclick(View view){
		// The name is trimmed, so whitespace-only input counts as empty.
		String name = textview_name.getText().toString().trim();
		if(name ==null || "".equals(name) ){
			showShortToast("您还未输入姓名");
			return;
		}
		
		if(birthday ==null ||"".equals(birthday) ){
			showShortToast("您还未选择出生年月");
			return;
		}
		
		DialogFactory.showProgressDialog(this, "保存中...", false);
		// Result code 1 closes the screen after a success toast. A NetError or code 0 dismisses
		// the progress dialog and shows a failure toast.
		HttpReturnImp callback = new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("保存失败,请重试!");
				}else if(t instanceof Result){
					Result mResult = (Result) t;
					int code = mResult.getCode();
					switch (code) {
					case 0:
						DialogFactory.dismissDiolog();
						showLongToast("保存失败,请重试!");
						break;
					case 1:
						DialogFactory.dismissDiolog();
						showLongToast("保存成功");
						finish();
						break;

					default:
						break;
					}
				}
			}
		};
		
		// Edit mode updates the existing record by patient id, while add mode creates a new one
		// under the member id.
		if(isEdit){
			//编辑模式
			AccountDaoNet.modifyPatient(patientId, name, birthday, sex, 0, 0, callback);
		}else{
			//添加模式
			AccountDaoNet.saveHomeMember(memberId, name, birthday, sex, 0, 0, callback);
		}
		
		
		
	}
	
	@Override
	protected void releaseData() {
		super.releaseData();
		// Closes any progress dialog still showing when the screen releases its data.
		DialogFactory.dismissDiolog();
	}
}
