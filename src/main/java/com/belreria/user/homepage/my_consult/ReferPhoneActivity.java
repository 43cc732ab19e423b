/*
 * Shows one doctor's phone-consultation order and lets the user request a call or leave an
 * evaluation. getNativeData reads ids and an evaluation status from the launching intent and
 * labels the evaluate button. It then fetches the doctor's details through DoctorDaoNet and fills
 * the views in setData2View. The phone icon asks DoctorDaoNet.callPhone to place the call unless
 * the order is already evaluated. The key and state fields carry the evaluation status between
 * onActivityResult, the click handlers and onBackPressed, which may broadcast the evaluation and
 * schedules a delayed refresh broadcast through mHandler.
 */
package com.belreria.user.homepage.my_consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.homepage.my_consult.im.OrderEvaluateActivity;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * 电话咨询
 */
public class ReferPhoneActivity extends UserBaseActivity  {
    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView iv_doctor_simple_head;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    @ViewInject(R.id.tv_doctor_department)
    private TextView tv_doctor_department;
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;
    @ViewInject(R.id.rating)
    private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol_position)
    private TextView tv_doctor_hospitol_position;
    @ViewInject(R.id.go2prise)
    private TextView go2prise;
    @ViewInject(R.id.iv_phone)
    private ImageView iv_phone;

    private ImageLoader loader=ImageLoader.getInstance();

    private int type;
    private String memberName;
    private String headPhoto;
    private int starts;
    private String title;
    private String hostptial;
    private String departments;
    private String offerService;
    private String introduce;
    private String specialty;
    private String doctorID;
    private int fans;
    private String sales;
    private float percent;
    private float good;
    private int photoCount;
	private int ordersId;				//订单号
    @ViewInject(R.id.ll)
    private LinearLayout ll;
	private int serviceType = -1;
    private boolean isPic=false;
    private int caseHistory=-1;
    private String memberId="";
    private Map doctorMap;
    private String price;
    private String service;
    private String consultId;

    private String fromPhone;
    /**
     * Evaluation status from the launcher's "0" extra, or -1 when absent. A value of 0 means
     * already evaluated, which refuses the phone call and blocks a new evaluation. Values 1 and 2
     * allow evaluating, and 2 also hides the button.
     */
    private int key = -1;
    private String buyTime = "";
    @OnClick(R.id.go2prise)
    public void onGo2Prise(View v){
        // Already-evaluated orders get a toast. Otherwise the doctor map and the ids are forwarded
        // with type 11 so the evaluation screen can attribute the review, and its outcome comes
        // back through onActivityResult.
        if(key==0){
            Toast.makeText(this,"您已经评价过了!",Toast.LENGTH_SHORT).show();
        }else{
            Intent mIntent = new Intent(this, OrderEvaluateActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("map",(Serializable)doctorMap);
            mIntent.putExtras(mBundle);
            mIntent.putExtra("doctorId",doctorID);
            mIntent.putExtra("consultId",consultId);
            mIntent.putExtra("memberId",memberId);
            mIntent.putExtra("type",11);
            LogUtils.i("consultid =" + consultId);
            LogUtils.i("otherid =" + doctorID);
            LogUtils.i("memberid =" + memberId);

			startActivityForResult(mIntent, myRequestCode);
        }
	}
	
	/**
	 * Request code for the evaluation screen; onActivityResult ignores results carrying any other
	 * code.
	 */
	private int myRequestCode=100;
	/**
	 * Set to 0 only when an evaluation finishes during this visit; onBackPressed uses it to decide
	 * whether to broadcast the evaluation.
	 */
	private int state=-1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled evaluation changes nothing.
		if(resultCode==RESULT_CANCELED)	return;
		if(requestCode==myRequestCode&&resultCode==Activity.RESULT_OK){
			if(data==null){
				return;
			}
			// The evaluation screen reports its outcome in the "0" extra, and only 0 is acted on.
			// It is copied into key so later calls and evaluate clicks are refused, and state is
			// set so a back press announces it.
			int key = data.getIntExtra("0", -1);
			switch(key){
			case 0:
				go2prise.setText("已评价");this.key=key;
				state=0;
				break;
			}
		}
	}

	@Override
    protected void findViewByID() {
        setContentView(R.layout.activity_refer_phone_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = this.getIntent();
        UserInfo mInfo = MyApplication.getUserInfo();
        if(mInfo!=null){
            fromPhone = mInfo.getPhone();
        }
        // Without extras no doctor id is known, so no details are fetched and ll is never made
        // visible here.
        if(mIntent!=null&&mIntent.getExtras()!=null){
            doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
            ordersId=mIntent.getIntExtra("ordersId",-1);
            doctorID = mIntent.getStringExtra("otherid");
            consultId = mIntent.getStringExtra("consultid");
            memberId = mIntent.getStringExtra("memberid");
			type = mIntent.getIntExtra("type", 0);
            key = mIntent.getIntExtra("0",-1);
            // The same "type" extra is read twice with different defaults: type becomes 0 and
            // serviceType becomes -1 when it is missing.
            serviceType= mIntent.getIntExtra("type", -1);
			LogUtils.e("接收的评价的值:"+key);
            buyTime = mIntent.getStringExtra("buyTime");
            LogUtils.e("ReferPhone接收的buyTime = " + buyTime);
            switch (key) {
                case 0:
                    go2prise.setText("已评价");
                    break;
                case 1:
                    go2prise.setText("去评价");
                    break;
                case 2:
                    go2prise.setText("去评价");
                    go2prise.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // The progress dialog is dismissed in both branches of the callback, whatever the
            // response type.
            DialogFactory.showProgressDialog(ReferPhoneActivity.this, "请稍后...",false );


			// doctorID must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException for a null or non-numeric id before any request is made.
			DoctorDaoNet.getDoctorDetails(Integer.parseInt(doctorID),new HttpReturnImp() {

				@Override
				public <T> void HttpResult(T t) {
					// Only a Map response counts as success: it replaces the map from the intent,
					// fills the views and reveals ll.
					if(t instanceof Map){
						doctorMap=(Map)t;
						setData2View();
						ll.setVisibility(View.VISIBLE);
						DialogFactory.dismissDiolog();
					}else{
						DialogFactory.dismissDiolog();
					}
				}
			});


        }
    }

    /**
     * Reads doctor fields by fixed upper-case keys plus the lower-case "star". Values joined with
     * "" become the text "null" when their key is missing.
     */
    private void setData2View(){

    	memberName = StringUtil.getNotNullStr((String)doctorMap.get("MEMBERNAME"));
    	LogUtils.e("memberName = " + memberName);
		headPhoto = StringUtil.getNotNullStr((String)doctorMap.get("PHOTOURL"));
    	LogUtils.e("headPhoto = " + headPhoto);
		// The "star" entry must be an Integer; a missing or differently typed value makes the cast
		// and unboxing throw.
		starts =(Integer) doctorMap.get("star");
    	LogUtils.e("starts = " + starts);
		title = doctorMap.get("TITLE")+"";
    	LogUtils.e("title = " + title);
		hostptial = doctorMap.get("HOSPITAL")+"";
    	LogUtils.e("hostptial = " + hostptial);
		// The stored department is a code, turned into display text by
		// MyApplication.getDepartmentByCode.
		departments = MyApplication.getDepartmentByCode(doctorMap.get("DEPARTMENT")+"");
    	LogUtils.e("department = " + departments);
		offerService =(String) doctorMap.get("SERVICE");
		LogUtils.e("offerService = " + offerService);
		introduce = doctorMap.get("INTRO")+"";
		LogUtils.e("introduce = " + introduce);
		specialty = doctorMap.get("SPECIALTY")+"";
    	LogUtils.e("specialty = " + specialty);
        LogUtils.e("doctorID = " + doctorID);
        LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
        LogUtils.e("comment = " + doctorMap.get("comment"));
		sales =(String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
        LogUtils.e("BuyLine获取数据 ===============price = " + price + " service=" +service + " doctorID = " + doctorID);

        tv_doctor_name.setText(memberName+"");
        tv_doctor_department.setText(title + "");
        rating.setStars(starts);
        tv_doctor_hospitol.setText("" + hostptial);
        tv_doctor_hospitol_position.setText("" + departments);
        // When StringUtil.getIsStrNotNull accepts headPhoto the remote image is loaded, otherwise the
        // bundled default head image.
        if(StringUtil.getIsStrNotNull(headPhoto)){
			loader.displayImage(headPhoto, iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}else{
			loader.displayImage("drawable://"+R.drawable.z_doctor_head_img,iv_doctor_simple_head,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
        
    }

    
    @OnClick(R.id.iv_phone)
    public void onPhoneClick(View view){
		// A missing order id (-1) is only logged; the call request still goes out with -1.
		if(ordersId==-1){
			LogUtils.e("无订单号 ");
		}
		// An evaluated service (key 0) is treated as finished, so no call is placed and only an
		// informational dialog is shown.
		if (key==0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您的服务已结束,如需要请重新购买");
			builder.setPositiveButton("我知道了", null);
			builder.create();
			builder.show();
		} else {
			// 调用拨打电话接口
			DialogFactory.showProgressDialog(this, "拨打中...", false);
			// Sends the doctor id, the user's phone from UserInfo, the consult id, the order id
			// and the buy time. fromPhone stays null when no UserInfo was available. The success
			// message asks the user to wait for a call back.
			DoctorDaoNet.callPhone(Integer.parseInt(doctorID), fromPhone, consultId, ordersId,
                                        buyTime, new HttpReturnImp() {

                @Override
                public <T> void HttpResult(T t) {
                    // Result code 0 shows the server's message in a dialog, falling back to a
                    // retry text when that message is empty. Code 1 means the call was placed, and
                    // any other code gets a retry toast. A non-Result response just closes the
                    // progress dialog.
                    if (t instanceof Result) {
                        int code = ((Result) t).getCode();
                        switch (code) {
                            case 0:
                            {
                                DialogFactory.dismissDiolog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReferPhoneActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage(((Result) t).getMessage());
                                if (((Result) t).getMessage().equals("")) {
                                    builder.setMessage("拨打失败,请重试！");
                                }
                                builder.setPositiveButton("我知道了", null);
                                builder.create();
                                builder.show();
                            }
                            break;
                            case 1:
                                DialogFactory.dismissDiolog();
                                showLongToast("拨打成功,请等待回拨");
                                break;

                            default:
                                DialogFactory.dismissDiolog();
                                showLongToast("拨打失败,请重试");
                                break;
                        }
                    } else {
                        DialogFactory.dismissDiolog();
                    }
                }

            });

		}

    }
    @OnClick(R.id.iv_button_back)
    public void onBackClick(View v){
    	onBackPressed();
    }

    /**
     * Broadcasts an evaluation only when key and state are both 0, which happens only after
     * onActivityResult accepted an evaluation during this visit. A key of 0 from the intent alone
     * leaves state at -1.
     */
    @Override
    public void onBackPressed() {
    	
    	if(key==0&&state==0){
    		Intent mIntent2 = new Intent();
			mIntent2.setAction("com.belreria.evaluate.phone");
			sendBroadcast(mIntent2);
    	}

		// Reopens ActivityMyConsult with extra "1003" set to 1005 before finishing. It then
		// schedules the refresh broadcast 1500 ms later, so it is sent after that screen has been
		// started.
		Intent mIntent = new Intent(this, ActivityMyConsult.class);
		mIntent.putExtra("1003", 1005);
		startActivity(mIntent);
		mHandler.sendEmptyMessageDelayed(100, 1500);
        super.onBackPressed();
    }

	/**
	 * 延时发送刷新广播，为了改变状态
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message triggers the refresh broadcast; the what code 100 sent by onBackPressed
			// is not checked.
			super.handleMessage(msg);
			Intent mIntent = new Intent("com.belreria.action.phone.refresh");
			ReferPhoneActivity.this.sendBroadcast(mIntent);
		}
	};




}
