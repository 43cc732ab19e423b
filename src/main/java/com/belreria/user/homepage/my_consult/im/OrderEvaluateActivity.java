/*
 * Shows the doctor passed in by the previous page, lets the user pick a rating level and type a
 * comment, and submits both after a confirmation dialog. getNativeData reads the intent extras and
 * setData2View draws them. The radio group listener keeps commenttype current until submission.
 * The server's reply code picks the outcome. On code 1 the page sets an OK result and offers to
 * open SendRewardActivity with the same extras. On code 2 or any other code it only shows a toast
 * and stays open.
 */
package com.belreria.user.homepage.my_consult.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.ImageLoaderDisplayOpts;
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
 * 咨询结束后评价界面
 * 1、显示医生信息(头像、名字、头衔、星级、医院、科室、擅长)
 * 2、用户选择好评/中评/差评,并填写评价内容
 * 3、提交评价,评价成功后可去送心意
 */
public class OrderEvaluateActivity extends UserBaseActivity implements RadioGroup.OnCheckedChangeListener {
    /* doctor 详情页面相关的View */
    // 头像 和标题  名字 头衔等简介
    @ViewInject(R.id.iv_doctor_simple_head) private ImageView iv_doctor_simple_head_title;//头像
    @ViewInject(R.id.tv_doctor_name) private TextView tv_doctor_name;                     //名字
    @ViewInject(R.id.tv_doctor_department) private TextView tv_doctor_department;         //头衔
    @ViewInject(R.id.rating) private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol) private TextView tv_doctor_hospitol;             //医院
    @ViewInject(R.id.tv_doctor_hospital_position) private TextView tv_doctor_hospital_position;//科室
    @ViewInject(R.id.tv_doctor_goodat) private TextView tv_doctor_goodat;                 //擅长
    @ViewInject(R.id.rg_order_evaluate) private RadioGroup rg_order_evaluate;             //评价选择项
	@ViewInject(R.id.edit_text_order_evaluate) private EditText et_content;               //评论具体内容
    @ViewInject(R.id.btn_event_back) private Button btn_back;   
	
    private ImageLoader loader = ImageLoader.getInstance();
    private Map doctorMap;
    private String consultId;
    /**
     * type comes from the intent's "type" extra, 0 when absent, and is passed unchanged both to
     * the rating request and to SendRewardActivity.
     */
    private int type, commenttype = 1;                             //commenttype: 1好评 2中评 3差评 默认值是1
    private int starts;
    private String memberName, headPhoto, title, hostptial, departments, offerService, introduce,
            sales, price, service, specialty, doctorID;           //从属性列表中,弄出来的信息
    /**
     * Becomes true only after the server answers code 1; onDestroy checks it before setting the
     * result.
     */
    private boolean isEvaluate = false;


    @Override
    protected void findViewByID() {
        setContentView(R.layout.order_evaluate_layout);
        // The layout must be set before ViewUtils.inject, which binds the @ViewInject fields to
        // views in it and wires the @OnClick methods; setData2View writes to those views, so it
        // needs them bound first.
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        // Both the intent and its extras must be present; otherwise no field is read, doctorID and
        // consultId stay null, and the doctor views keep their layout defaults.
        if (mIntent != null&&mIntent.getExtras()!=null) {
            // The "map" extra holds the doctor's attributes keyed by upper-case names plus "star";
            // setData2View dereferences it, so it must be non-null here.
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
        rg_order_evaluate.setOnCheckedChangeListener(this);
    }

    /*把从上页面传过来的属性设置一下,显示在上面的 view上*/
    private void setData2View() {
        memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
        LogUtils.e("memberName = " + memberName);
        headPhoto = StringUtil.getNotNullStr((String)doctorMap.get("PHOTOURL"));
        LogUtils.e("headPhoto = " + headPhoto);
        // The "star" entry must be an Integer: the cast unboxes it, so a missing entry throws
        // NullPointerException and any other type throws ClassCastException.
        starts = (int)doctorMap.get("star");
        LogUtils.e("starts = "+starts);
        // Appending "" turns an absent entry into the text "null" instead of failing, and
        // non-String values into their string form.
        title = doctorMap.get("TITLE")+"";
        LogUtils.e("title = "+title);
        hostptial = doctorMap.get("HOSPITAL")+"";
        LogUtils.e("hostptial = "+hostptial);
        // DEPARTMENT holds a code, which MyApplication.getDepartmentByCode turns into the text
        // shown in the department view.
        departments = MyApplication.getDepartmentByCode(doctorMap.get("DEPARTMENT")+"");
        LogUtils.e("department = "+departments);
        offerService = (String) doctorMap.get("SERVICE");  //提供服务
        LogUtils.e("offerService = "+offerService);
        introduce = doctorMap.get("INTRO")+"";
        LogUtils.e("introduce = "+introduce);
        specialty = doctorMap.get("SPECIALTY")+"";
        LogUtils.e("specialty = "+specialty);
        LogUtils.e("doctorID = " + doctorID);
        LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
        LogUtils.e("comment = "+doctorMap.get("comment"));
        sales = (String) doctorMap.get("SALES");           //服务数量
        price = (String) doctorMap.get("PRICE");           //购买价格
        service = (String) doctorMap.get("SERVICE");       //购买的服务
        LogUtils.e("BuyLine获取数据 ===============price = " + price + " service=" + service + " doctorID = " + doctorID);

        //解析,此医生数据,处理后展示
        tv_doctor_name.setText(memberName+"");					 //医生名字
        tv_doctor_department.setText(title+"");               //医生头衔
        rating.setStars(starts);								 //评分
        tv_doctor_hospitol.setText(hostptial+"");               //医生所属医院
        tv_doctor_hospital_position.setText(departments+"");	 //科室
        // The specialty row is hidden when ADEPT is null or an empty string and shown with its
        // text otherwise.
        if("".equals(doctorMap.get("ADEPT"))||doctorMap.get("ADEPT")==null){  //擅长
        	tv_doctor_goodat.setVisibility(View.GONE);
        }else{
        	tv_doctor_goodat.setVisibility(View.VISIBLE);
        	tv_doctor_goodat.setText(doctorMap.get("ADEPT")+"");
        }
        /**加头像*/
        if(!StringUtil.isStrNotNull(headPhoto)){
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor, iv_doctor_simple_head_title, 
            		ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage(headPhoto, iv_doctor_simple_head_title, 
            		ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        }
    }
    
    @OnClick(R.id.btn_order_evaluate_start)
   public void onSumbitClick(View v){
    	// The empty check uses the trimmed text, the same text the confirm handler below sends.
    	String content = et_content.getText().toString().trim();
    	if(content==null||"".equals(content)){
    		showLongToast("请输入评价内容");
    	}else {
    		// Nothing is sent until the positive button is pressed; the message warns that rating
    		// ends the service.
    		AlertDialog.Builder builder = new AlertDialog.Builder(OrderEvaluateActivity.this);
    		builder.setTitle("确认评价?");
    		builder.setMessage("您是否要进行评价,评价后,该服务将会结束?");
    		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String content = StringUtil.getNotNullStr(et_content.getText().toString().trim()); //获取评价内容
					//发送评价的请求
					DialogFactory.showProgressDialog(OrderEvaluateActivity.this, "评价中...", false);
					// Sends the member id, the doctor id and type from the intent, the consult id,
					// the current commenttype (1 unless the user picked another option) and the
					// trimmed comment.
					DoctorDaoNet.recommendDoctor(MyApplication.getMemberId(), doctorID, type, consultId, commenttype, content, new HttpReturnImp() {
						@SuppressWarnings("unused")
						@Override
						public <T> void HttpResult(T t) {
							// Only Result replies are handled; any other callback value leaves the
							// page unchanged.
							if(t instanceof Result){
								int code = ((Result)t).getCode();
								switch (code) {
								case 1:
									//评价成功
									DialogFactory.dismissDiolog();
									// Marks the rating as accepted so onDestroy sets the same OK
									// result again when the page closes.
									isEvaluate = true;
									// The OK result, with "0"=0 (rated), is set before the follow-up
									// dialog, so the caller sees it whichever button closes the page.
									setResult(RESULT_OK, new Intent().putExtra("0", 0));
									AlertDialog.Builder builder = new AlertDialog.Builder(OrderEvaluateActivity.this);
									builder.setTitle("提示");
									builder.setMessage("评价成功,为了表示对医生的感谢,去送心意吧");
									builder.setPositiveButton("送心意", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Forwards the same four extras this page received, so
											// SendRewardActivity gets the same doctor map, doctor
											// id, consult id and type.
											Intent intent = new Intent();
											Bundle mBundle = new Bundle();
											mBundle.putSerializable("map",(Serializable) doctorMap);
											intent.putExtras(mBundle);
											intent.putExtra("doctorId", doctorID);
											intent.putExtra("consultid", consultId);
											intent.putExtra("type", type);
											goActivity(OrderEvaluateActivity.this,SendRewardActivity.class, intent);
											// Finishing after starting the gift page removes this
											// page from the back stack, so going back from the
											// gift page skips the rating form.
											finish();
										}
									});
									builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
									builder.create();
									builder.show();	
									break;
								// Code 2 means the consultation was already rated; no result is
								// set and the page stays open.
								case 2:
									DialogFactory.dismissDiolog();
									//已经评价过了
									showLongToast("已经评价过了");
									break;
								default:
									DialogFactory.dismissDiolog();
									showLongToast("评价失败,请重试");
									break;
								}
							}
						}
					});
				}
			});
    		// A null listener only closes the dialog, leaving the comment text in place.
    		builder.setNegativeButton("取消", null);
    		builder.show();
    	}
    }
    
    @OnClick(R.id.btn_event_back)
    public void onBackClick(View v) {
        finish();
    }
  
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Unknown ids fall to default and keep the previous commenttype.
    	switch (checkedId) {
		case R.id.rb_order_evaluate_top:  //1好评 2中评 3差评 默认值是好评
			commenttype = 1;
			break;
		case R.id.rb_order_evaluate_middle:
			commenttype = 2;
			break;
		case R.id.rb_order_evaluate_low:
			commenttype = 3;
			break;
		default:
			break;
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the same OK result as the code 1 branch, only when the rating was accepted.
        if(isEvaluate){
        	Intent mIntent = new Intent();
        	mIntent.putExtra("0", 0);
        	this.setResult(RESULT_OK, mIntent);
        }
    }

}
