/*
 * Shows two on/off switches for the user's settings, stored as a comma-separated string on the
 * cached user info, and sends every toggle to the server. getNativeData splits that string into
 * two arrays: state holds the last confirmed values and stateTemp holds the pending ones. A toggle
 * writes "1" or "0" into stateTemp and calls updateAll, which submits both values. On code 1,
 * stateTemp becomes the new state and the cached UserInfo is updated. On a network error or any
 * other code, stateTemp is reset from state and the switches are redrawn.
 */
package com.belreria.user.self_center;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.views.CheckSwitchButton;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * [设置界面] <br/>
 */
public class ActivitySetting extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener{
	@ViewInject(R.id.btn_account_withdraw_back)
	private Button btn_account_withdraw_back; // 返回
	@ViewInject(R.id.check_1)
	private CheckSwitchButton check_1;
	@ViewInject(R.id.check_2)
	private CheckSwitchButton check_2;
	//用户数据
	private UserInfo mUserInfo;
	/**
	 * 两个开关的状态,"0"为关闭,其他为打开
	 */
	private String []  state;
	/**
	 * Pending values sent to the server, kept apart from state so a failed request can roll back
	 * to the confirmed pair.
	 */
	private String []  stateTemp;


	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		mUserInfo = MyApplication.getUserInfo();
		// Without user info or a switch string, both arrays stay null and the switches keep their
		// layout defaults.
		if(mUserInfo!=null&&mUserInfo.getStrSwitch()!=null){
			String strSwitch = mUserInfo.getStrSwitch();
			// Splitting twice gives two independent arrays, so editing stateTemp leaves state
			// untouched; "0,1" shows check_1 off and check_2 on.
			state = strSwitch.split(",");
			stateTemp = strSwitch.split(",");
			setCheck(state);
		}
	}

	/**
	 * [设置开关状态] <br/>
	 * @param state
	 */
	private void setCheck(String[] state) {
		// setChecked fires onCheckedChanged, so listeners are detached first; otherwise redrawing
		// after a reply would submit again.
		check_1.setOnCheckedChangeListener(null);
		check_2.setOnCheckedChangeListener(null);
		String state_0 = state[0];
		String state_1 = state[1];
		// Any value other than "0" counts as on, so "2" also shows checked.
		if("0".equals(state_0)){
			check_1.setChecked(false);
		}else{
			check_1.setChecked(true);
		}

		if("0".equals(state_1)){
			check_2.setChecked(false);
		}else{
			check_2.setChecked(true);
		}
		check_1.setOnCheckedChangeListener(this);
		check_2.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		case R.id.check_1:
			updateState0(isChecked);
			break;
		case R.id.check_2:
			updateState1(isChecked);
			break;

		default:
			break;
		}
	}


	/**
	 * [修改第一个开关] <br/>
	 */
	private void updateState0(boolean checked) {
		if(checked){
			// Only this index changes; the other keeps its pending value, and both are sent
			// together.
			stateTemp[0] = "1";
		}else{
			stateTemp[0] = "0";
			
		}

		updateAll();
	}
	/**
	 * [修改第二个开关] <br/>
	 */
	private void updateState1(boolean checked) {
		if(checked){
			stateTemp[1] = "1";
		}else{
			stateTemp[1] = "0";
		}

		updateAll();
	}

	/**
	 * [提交开关状态] <br/>
	 */
	private void updateAll(){
		// The dialog cannot be cancelled; the callback dismisses it on each of its three outcomes.
		DialogFactory.showProgressDialog(this, "请稍后...",false);
		// The body is the two pending values joined by a comma, e.g. "1,0".
		AccountDaoNet.setSwich(""+memberId, stateTemp[0]+","+stateTemp[1], new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				if(t instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("修改失败,请重试");
					// clone rather than assignment, so later toggles cannot write into state
					// through a shared array.
					stateTemp = state.clone();
					setCheck(state);
				}else if(t instanceof Result){
					DialogFactory.dismissDiolog();
					int code = ((Result)t).getCode();
					switch (code) {
					case 1:
						showLongToast("修改成功");
						// Confirmed values become the baseline and are written back into the
						// cached UserInfo, so the next opening reads them.
						state = stateTemp.clone();
						UserInfo mUserInfo = MyApplication.getUserInfo();
						mUserInfo.setStrSwitch(state[0]+","+state[1]);
						MyApplication.setUserInfo(mUserInfo);
						setCheck(state);
						break;

					// Any code other than 1 gets the same rollback as a network error.
					default:
						showLongToast("修改失败,请重试");
						stateTemp = state.clone();
						setCheck(state);
						break;
					}
				}
			}
		});
	}

	@OnClick(R.id.btn_account_withdraw_back)
	public void onBackClick(View view) {
		finish();
	}
}
