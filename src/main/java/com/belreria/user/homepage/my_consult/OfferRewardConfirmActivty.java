/*
 * Shows the confirmation screen for a reward order: every button, the doctor panel and the tip
 * start hidden, and the intent extras decide which of them appear. getNativeData reads consultid,
 * otherid and an order state. When a doctor id is present, getDoctorDetails fills the doctor panel
 * first, and setState runs only after the response or a network error arrives. Otherwise setState
 * runs at once. Cancel and reset send the record id through ReferDaoNet and broadcast a list
 * refresh on success, and cancel also closes the screen, while the chat button forwards the same
 * intent to ActivityChat.
 */
package com.belreria.user.homepage.my_consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ReferDaoNet;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 悬赏单确认页面
 */
public class OfferRewardConfirmActivty extends UserBaseActivity {

	/**
	 * Bound by ViewUtils.inject in findViewByID and null until that call, so setState and the
	 * click handlers depend on it having run.
	 */
	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;
	@ViewInject(R.id.btn_go2talk)
	private Button btn_go2talk;
	@ViewInject(R.id.btn_restore)
	private Button btn_restore;

	@ViewInject(R.id.layout_doctor)
	private View layout_doctor;

	@ViewInject(R.id.iv_doctor_simple_head)
	private ImageView iv_doctor_simple_head;
	@ViewInject(R.id.tv_doctor_name)
	private TextView tv_doctor_name;
	@ViewInject(R.id.tv_doctor_department)
	private TextView tv_doctor_department;
	@ViewInject(R.id.rating)
	private MyRatingBar rating;
	@ViewInject(R.id.tv_doctor_hospitol)
	private TextView tv_doctor_hospitol;
	@ViewInject(R.id.tv_doctor_goodat)
	private TextView tv_doctor_goodat;
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;

	/**
	 * Taken from the otherid extra; null or "0" skips the doctor lookup and keeps layout_doctor
	 * hidden in setState.
	 */
	private String doctorId;

	private Intent mIntent;
	private Bundle mBundle;

	/**
	 * Read with Bundle.getInt, so a missing key gives 0; setState acts only on 0, 1 and 7, and any
	 * other value leaves every button hidden.
	 */
	private int state;

	/**
	 * Replaced by the consultid extra, which can be null; cancel and reset only log unless
	 * StringUtil.isStrNotNull accepts it.
	 */
	private String recordId = "";//抢单编号

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_offer_reward_confirm_layout);
		ViewUtils.inject(this);
		// Everything starts hidden so setState only ever has to reveal the views that a given
		// state needs.
		btn_cancel.setVisibility(View.GONE);
		btn_go2talk.setVisibility(View.GONE);
		btn_restore.setVisibility(View.GONE);

		layout_doctor.setVisibility(View.GONE);
		tv_tip.setVisibility(View.GONE);

	}

	@Override
	protected void getNativeData() {

		super.getNativeData();
		mIntent = getIntent();
		// Without extras setState is never called, so the screen stays with all buttons hidden.
		if (null == mIntent || null == mIntent.getExtras()) {
			return;
		}
		mBundle = mIntent.getExtras();
		recordId = mIntent.getStringExtra("consultid");
		doctorId = mIntent.getStringExtra("otherid");
		state = mBundle.getInt("key_offer_reward_state");
		LogUtils.e("doctorId = " + doctorId);
		// Example: otherid "0" with state 1 shows all three buttons but no doctor panel, because
		// setState repeats the same doctorId test.
		if (doctorId == null || "0".equals(doctorId)) {
			setState(state);
		} else {
			getDoctorInfo();
		}

	}

	private ImageLoader loader = ImageLoader.getInstance();

	/**
	 * 获得医生信息
	 */
	private void getDoctorInfo() {
		// The progress dialog cannot be dismissed by the user and is closed in both the success
		// and NetError branches below.
		DialogFactory.showProgressDialog(this, "请稍后...", false);
		DoctorDaoNet.getDoctorDetails(String.valueOf(doctorId), new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T hr) {
				// A Map means the details arrived; the fields are read from it by upper-case
				// server keys, except star.
				if (hr instanceof Map) {
					DialogFactory.dismissDiolog();
					Map temp = (Map) hr;
					String memberName = StringUtil.getNotNullStr((String) temp.get("MEMBERNAME")); // 名称
					String headPhoto = StringUtil.getNotNullStr((String) temp.get("PHOTOURL"));
					int starts = (int) temp.get("star");// 星级
					String title = temp.get("TITLE") + "";// 职称
					String doctorHeadPhoto = StringUtil.getNotNullStr((String) temp.get("PHOTOURL"));// 头像
					String hostptial = temp.get("HOSPITAL") + "";// 医院
					String department = temp.get("DEPARTMENT") + "";// 科室
					String introduce = temp.get("INTRO") + "";// 简介
					String specialty = temp.get("SPECIALTY") + "";// 擅长

					// 医生姓名
					tv_doctor_name.setText(memberName + "");
					// 医生科室
					tv_doctor_department.setText(title + "");
					// 设置星级
					rating.setStars(starts);
					// 医生医院
					tv_doctor_hospitol.setText("" + hostptial);
					// 医生简介
					tv_doctor_goodat.setText(introduce + "");
					LogUtils.e("headPhoto = " + headPhoto);
					if (doctorHeadPhoto != null && !"".equals(doctorHeadPhoto)) {
						loader.displayImage(headPhoto, iv_doctor_simple_head,
								ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
					} else {
						loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_doctor_simple_head,
								ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
					}
					// The state is applied only after the panel is filled, so layout_doctor
					// becomes visible with its data in place.
					setState(state);

				} else if (hr instanceof NetError) {
					DialogFactory.dismissDiolog();
					// The state is still applied on a network error, so the order buttons appear
					// even though the doctor fields were never filled.
					setState(state);
				}
			}
		});
	}

	/**
	 * Only reveals views. State 0 shows the tip and cancel, state 1 shows cancel, chat and reset
	 * plus the doctor panel when a doctor is set, and state 7 shows just the tip.
	 */
	private void setState(int state) {

		switch (state) {
		case 0:
			tv_tip.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			break;

		case 1:
			btn_cancel.setVisibility(View.VISIBLE);
			btn_go2talk.setVisibility(View.VISIBLE);
			btn_restore.setVisibility(View.VISIBLE);

			if (doctorId != null && !"0".equals(doctorId)) {
				layout_doctor.setVisibility(View.VISIBLE);
			}

			break;

		case 7:
			// Already hidden by findViewByID; this keeps state 7 to the tip alone.
			btn_cancel.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			break;

		}
	}

	@OnClick(R.id.btn_cancel)
	public void onBtnCancelClick(View btn_cancel) {
		if (StringUtil.isStrNotNull(recordId)) {
			DialogFactory.showProgressDialog(this, "取消中...", false);
			ReferDaoNet.cancelRewardOrder(recordId, new HttpReturnImp() {

				@Override
				public <T> void HttpResult(T hr) {
					if (hr instanceof Result) {
						DialogFactory.dismissDiolog();
						int code = ((Result) hr).getCode();
						String msg = ((Result) hr).getMessage();
						switch (code) {
						case 1:
							Toast.makeText(OfferRewardConfirmActivty.this, "成功取消该订单", Toast.LENGTH_LONG).show();
							// Other screens listening for this action can reload their order
							// lists; finishing then leaves this screen.
							sendBroadcast(new Intent("com.belreria.action.line.refresh"));
							finish();
							break;
						default:
							// Any code other than 1 shows the server's message as it stands.
							showLongToast("" + msg);
							break;
						}
					}
					if (hr instanceof NetError) {
						DialogFactory.dismissDiolog();
						showLongToast("取消失败,请重试");
					}
				}
			});
		}else{
			LogUtils.e("recordId 出家了,没法继续了");
		}

	}

	@OnClick(R.id.btn_restore)
	public void onBtnRestoreClick(View btn_restore) {
		if (StringUtil.isStrNotNull(recordId)) {
			DialogFactory.showProgressDialog(this, "取消中...", false);
			ReferDaoNet.resetRewardOrder(recordId, new HttpReturnImp() {

				@Override
				public <T> void HttpResult(T hr) {
					if (hr instanceof Result) {
						DialogFactory.dismissDiolog();
						int code = ((Result) hr).getCode();
						String msg = ((Result) hr).getMessage();
						switch (code) {
						case 1:
							Toast.makeText(OfferRewardConfirmActivty.this, "成功重置该订单", Toast.LENGTH_LONG).show();
							sendBroadcast(new Intent("com.belreria.action.line.refresh"));
							// Unlike cancel, a successful reset keeps this screen open.
							break;
						default:
							showLongToast("" + msg);
							break;
						}
					}
					if (hr instanceof NetError) {
						DialogFactory.dismissDiolog();
						showLongToast("重置失败,请重试");
					}
				}
			});
		}else{
			LogUtils.e("recordId 出家了,没法继续了");
		}
	}

	@OnClick(R.id.btn_go2talk)
	public void onGo2TalkClick(View btn_go2talk) {
		// This reuses the incoming intent, so consultid and the other extras reach ActivityChat,
		// with the doctor under the key ActivityChat reads. Finishing keeps back navigation from
		// returning here.
		mIntent.setClass(this, ActivityChat.class);
		mIntent.putExtra("doctorId", doctorId);
		startActivity(mIntent);
		finish();
	}

	@OnClick(R.id.btn_back)
	public void onBackClick(View btn_back) {
		finish();
	}

}
