/*
 * Collects patient details for a consultation that has already been bought and sends them to the
 * server. The launching intent carries the doctor map, the consultation and order ids and the
 * type, which fill the header. The department list comes from the application cache or from the
 * network. The user picks a patient and a case history through child activities, adds photos into
 * photoUris, whose slot 0 is never a photo, and types a description. Submitting uploads any photos
 * first, then posts the consultation update, and on success hands the ids to a follow-up screen
 * chosen by type.
 */
package com.belreria.user.online_clinic.doctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.homepage.my_consult.ActivityDoctorPhone;
import com.belreria.user.homepage.my_consult.ActivityDoctorPrivate;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form state lives in fields: click handlers and activity results fill them, and onSubmitClick,
 * uploadPic and updatePatient read them.
 */
public class ActivityInputPatientInfoAfterBuy extends UserBaseActivity {

    @ViewInject(R.id.iv_doctor_simple_head)
    private ImageView doctorPhoto;

    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;

    @ViewInject(R.id.tv_doctor_department)
    private TextView tv_doctor_department;
    @ViewInject(R.id.rating)
    private MyRatingBar rating;
    @ViewInject(R.id.tv_doctor_hospitol)
    private TextView tv_doctor_hospitol;

    @ViewInject(R.id.go2prise)
    private TextView go2prise;
    // 选择科室
    @ViewInject(R.id.textview_deparment)
    private TextView textview_deparment;

    // 去勾选科室
    @ViewInject(R.id.rl_department)
    private RelativeLayout rl_department;

    // 选择的就诊人
    @ViewInject(R.id.textview_patient)
    private TextView textview_patient;

    // 去选择就诊人
    @ViewInject(R.id.rl_patient)
    private RelativeLayout rl_patient;

    // 选择的病历
    @ViewInject(R.id.textview_case)
    private TextView textview_case;

    // 去选择病历
    @ViewInject(R.id.rl_case_history)
    private RelativeLayout rl_case_history;

    // 提交按钮
    @ViewInject(R.id.btn_sumbit)
    private Button btn_sumbit;


    // 返回按钮
    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    // 对于图片的操作区域
    @ViewInject(R.id.photo_wall)
    private CalendarGridView noScrollgridview;

    // 输入病情的编辑框
    @ViewInject(R.id.et_input)
    private EditText et_input;
  
    // 传过来的doctorid号
    private String doctorID;

    /**
     * Doctor values from the launching intent, read under keys such as MEMBERNAME, PHOTOURL and
     * star; go2Refer forwards the map unchanged to the next screen.
     */
    private Map doctorMap;
    private String memberName;// 医生姓名
    private String headPhoto;
    private int starts;// 医生星数0,1,2,3...
    private boolean isPic = false;

    private String title;// 职称

    private String hostptial;
    private String departments;
    private String offerService;
    private String introduce;
    private String specialty;
    private int type;
    /**
     * Index of the chosen entry in list, or -1 until the user picks one in the department dialog.
     */
    private int department = -1;
    
	private int photoCount;
	private View parentView;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	/**
	 * Stays -1 when the intent carries no order id; go2Refer passes it on unchanged.
	 */
	private int ordersId= -1;
	
    /**
     * patientId stays null until a patient is chosen, and both submitting and opening the case
     * chooser refuse to go on while it is empty; consultId names the consultation that
     * updatePatient updates.
     */
    private String  patientId,consultId;
    private List<CaseHistory> cases;

    private  int fans;
    private  float good,percent;
    private String sales,price,service;
	private String patientName="",sex="",buyTime="";

	/**
	 * Department entries shown by the chooser dialog; filled from the cache, or replaced by the
	 * network result.
	 */
	private List<Map> list = new ArrayList<Map>();
	/**
	 * History id sent with the update, or -1 when no case was chosen.
	 */
	private int caseHistory = -1;
	private final int FAIL_UPLOAD_PIC = 1;
	private final int SUCESS_UPLOAD_PIC = 2;
	private final int SUCESS_HANDLER_PIC = 203;
	private final int LOADING_HANDLER_PIC = 204;
	private ImageLoader loader = ImageLoader.getInstance();

	// 处理图片上传过程中的消息
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FAIL_UPLOAD_PIC:
                showLongToast("提问失败,请重试");
                DialogFactory.dismissDiolog();
                LogUtils.e("图片上传失败");
                break;
            case SUCESS_UPLOAD_PIC:
                DialogFactory.dismissDiolog();
                updatePatient();
                break;
            case SUCESS_HANDLER_PIC:
                DialogFactory.dismissDiolog();
                uploadPic();
                break;
            case LOADING_HANDLER_PIC:
                DialogFactory.showProgressDialog(ActivityInputPatientInfoAfterBuy.this, "请稍后...",
                        false);
                break;
            default:
                break;
            }
        }
    };

	@Override
	protected void findViewByID() {
        setContentView(R.layout.activity_index_free_ask_layout);
        // Injection has to follow setContentView so the annotated views exist, and init needs the
        // injected grid.
        ViewUtils.inject(this);
        // The window's decor view is the anchor for the photo popup in showAtLocation.
        parentView = getWindow().getDecorView();

        init();
	}

	@Override
	protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        // Without extras nothing is read and the doctor header stays empty.
        if (mIntent != null && mIntent.getExtras()!=null) {
            doctorMap = (Map) mIntent.getExtras().getSerializable("doctorMap");
            // The defaults are -1 for a missing order id and 0 for a missing type; with type 0,
            // go2Refer opens no follow-up screen.
            ordersId = mIntent.getIntExtra("ordersId", -1);
            doctorID = mIntent.getStringExtra("doctorId");
            consultId = mIntent.getStringExtra("consultid");
            // A memberId read here is replaced by the logged-in user's id at submit time when user
            // info exists.
            memberId = mIntent.getStringExtra("memberid");
            type = mIntent.getIntExtra("type",0);
            LogUtils.e("consultId = "+consultId);
            
            buyTime = mIntent.getStringExtra("buyTime");
            System.out.println("AllInputActivity获取的时间是 = "+buyTime);
            System.out.println("consultId ======================================="+consultId);
            
            // The header is filled only after all intent values have been read.
            setData2View();
        }
    }

    /**
     * Name and photo URL pass through StringUtil.getNotNullStr, while the other text fields are
     * built with "" +, which turns a missing key into the text null. star is cast to Integer and
     * unboxed, so the map must hold it.
     */
    private void setData2View() {
        memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));
        LogUtils.e("memberName = "+memberName);
        headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
        LogUtils.i("headPhoto =================================================================== "+headPhoto);
        LogUtils.e("headPhoto = "+headPhoto);
        starts = (Integer) doctorMap.get("star");
        LogUtils.e("starts = "+starts);
        title = ""+ doctorMap.get("TITLE");
        LogUtils.e("title = "+title);
        hostptial = "" + doctorMap.get("HOSPITAL");
        LogUtils.e("hostptial = "+hostptial);
        departments = "" + doctorMap.get("DEPARTMENT");
        LogUtils.e("department = "+department);
        offerService = (String) doctorMap.get("SERVICE");
        LogUtils.e("offerService = "+offerService);
        introduce = "" + doctorMap.get("INTRO");
        LogUtils.e("introduce = "+introduce);
        specialty = "" + doctorMap.get("SPECIALTY");
        LogUtils.e("specialty = "+specialty);
        LogUtils.e("doctorID = "+doctorID);
        LogUtils.e("GOOD = "+doctorMap.get("GOOD"));
        LogUtils.e("comment = "+doctorMap.get("comment"));
        sales = (String) doctorMap.get("SALES");
        price = (String) doctorMap.get("PRICE");
        service = (String) doctorMap.get("SERVICE");
        
        LogUtils.e("hahhahh ===============price = "+price+" service="+service+" doctorID = "+doctorID);
        tv_doctor_name.setText("" + memberName);
        tv_doctor_department.setText("" + title);
        rating.setStars(starts);
        tv_doctor_hospitol.setText("" + hostptial);
        // The rating link is hidden on this screen.
        go2prise.setVisibility(View.GONE);
        // Without a photo URL, the bundled default doctor icon is loaded through the same loader
        // and display options.
        if (headPhoto != null && !"".equals(headPhoto)) {
            loader.displayImage(headPhoto, doctorPhoto,ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        } else {
            loader.displayImage("drawable://" + R.drawable.icon_default_doctor, doctorPhoto,
                    ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
        }
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        // Reuses the department list cached in MyApplication when there is one; otherwise it
        // fetches the list and stores the result in that cache.
        List<Map> departmentList = MyApplication.getDeparment();
        LogUtils.e("departmentList==null?"+(departmentList ==null?"空的":"不为空"));
        if(departmentList!=null){
            list.addAll(departmentList);
        }else {
            
        DoctorDaoNet.getDepartmentList(new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof List) {
                    // The fetched list replaces the field instead of being appended to it; a
                    // result that is not a List leaves list empty.
                    list = (List<Map>) t;
                    //缓存起来
                    MyApplication.setDeparment(list);
                }
            }
        });
        }
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        onBackPressed();
    }

    // 选择科室
    @OnClick(R.id.rl_department)
    public void onDeparmentClick(View v) {
        // The dialog receives list as it is at click time, which is still empty before the network
        // fetch returns; the chosen position is kept in department.
        DialogFactory.showChooseDepartments(this, list, new CommonInterface.OnChooseFinshListener() {
            @Override
            public void returnChooseResult(String chooseResult, int position) {
                textview_deparment.setText(chooseResult);
                department = position;
                LogUtils.e("选择的科室结果:department = "+department);
            }
        });
    }

    // 点击选择就诊人
  	@OnClick(R.id.rl_patient)
    public void onPatientClick(View view) {
        // The choice comes back to onActivityResult under CHOOSE_PATIENT.
        Intent mIntent = new Intent(this, ChoosePatientActivity.class);
        startActivityForResult(mIntent, CHOOSE_PATIENT);
    }
  	private static final int CHOOSE_PATIENT = 100;
  	private static final int CHOOSE_CASE = 200;

  	@OnClick(R.id.rl_case_history)
    public void onCaseHistoryClick(View view) {
        // The chooser is given the patient's id, name and sex, so a patient must be chosen first.
        if (CommonUtils.isTextEmpty(patientId)) {
            showLongToast("请您先选择就诊人!");
        } else {
            Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
            Bundle mBundle = new Bundle();
            // Keys 1005, 1006 and 1007 carry id, name and sex, the same keys read back under
            // CHOOSE_PATIENT and sent on by go2Refer.
            mBundle.putString("1005", patientId);
            mBundle.putString("1006", patientName);
            mBundle.putString("1007", sex);
            mIntent.putExtras(mBundle);
            startActivityForResult(mIntent, CHOOSE_CASE);
        }
    }

  	@OnClick(R.id.btn_sumbit)
    public void onSubmitClick(View view) {
        // 先拿到memberId号

        /**************** 上传数据了 *************************************************/
        UserInfo mInfo = MyApplication.getUserInfo();
        if (mInfo != null) {

            // When user info is available, the logged-in user's id overrides any memberId from the
            // intent.
            memberId = mInfo.getMemberId() + "";
        }

        // The trimmed text is kept in content, which updatePatient sends; input made only of
        // whitespace counts as empty.
        content = et_input.getText().toString().trim();
        if(content!=null&&!"".equals(content)){
            
            if (CommonUtils.isTextEmpty(patientId)) {
                showLongToast("请您先选择就诊人!");
            } else {
            	int size = photoUris.size();
                // Starting at 1 skips slot 0; each later URI string is replaced in place by its
                // file path, and those paths are what uploadPic sends.
                for (int i = 1; i < size; i++) {
                	String uri = photoUris.get(i);
                	uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
                	photoUris.set(i, uri);
				}
            	DialogFactory.showProgressDialog(this, "请稍后...", false);
            	// A size above 1 means at least one photo. With three entries, two photos are
            	// uploaded and updatePatient runs from the upload callback; with only slot 0 the
            	// update is sent directly.
            	if (size>1) {
            		uploadPic();
            	}else{
            		updatePatient();
				}
            }
        }else{
            showLongToast("请输入内容");
        }
    }
    
    private boolean hasPic = false;
    private boolean isSucessUploadPic = false;
    private String pics = "";
    /**
     * 上传图片
     */
  	private void uploadPic() {
  		
  		// Uploads every entry after slot 0, and a String result is kept in pics for updatePatient.
  		// A NetError or null result closes the dialog, clears pics and stops, leaving the form
  		// ready for another try.
  		AccountDaoNet.savePics(photoUris.subList(1, photoUris.size()), new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError || t == null) {
                    DialogFactory.dismissDiolog();
                    showLongToast("上传图片失败,请重试");
                    pics = "";
                } else if (t instanceof String) {
                	pics = (String) t;
                	updatePatient();
                }
            }
        });
       
    }
  	
  	/**
  	 * Posts the description, patient, type, picture string (empty without photos) and caseHistory
  	 * (-1 when none was chosen). It shows the progress dialog itself because it is also entered
  	 * from the upload callback.
  	 */
  	private void updatePatient() {
  		LogUtils.e("consultId ="+consultId+ " "+patientId+" type="+type+" content="+content);
  		DialogFactory.showProgressDialog(ActivityInputPatientInfoAfterBuy.this, "请稍后...",
						false);
  		ServiceDaoNet.updateconsultbase(consultId, content, patientId, type, pics, caseHistory, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {

                    DialogFactory.dismissDiolog();
                    showLongToast("提交失败,请重试");
                    LogUtils.e("失败");
                } else if (t instanceof Result) {
                    DialogFactory.dismissDiolog();
                    Result result = (Result) t;
                    int code = result.getCode();
                    // Only code 1 moves on. Other codes close the dialog and show a failure message.
                    switch (code) {
                    case 1:
                        LogUtils.e("成功");

                        go2Refer();
                        break;
                    default:
                        LogUtils.e("失败");
                        showLongToast("提交失败,请重试");
                        break;
                    }
                }
            }
        });
	}
    
    /**
     * Passes the doctor map, the patient values under the same 1005/1006/1007 keys, the doctor,
     * consultation and order ids and the type to the follow-up screen.
     */
    private void go2Refer() {
        Intent mIntent = new Intent();
        mIntent.putExtra("doctorMap", (Serializable)doctorMap);
        mIntent.putExtra("1005", patientId);
        mIntent.putExtra("1006", patientName);
        mIntent.putExtra("1007", sex);
        mIntent.putExtra("doctorId", doctorID);
        mIntent.putExtra("consultid", consultId);
        mIntent.putExtra("ordersId", ordersId);
        mIntent.putExtra("type", type);
       
        // Type 11 opens ActivityDoctorPhone with the purchase time and type 12 opens
        // ActivityDoctorPrivate, and both then finish this screen. Any other type keeps the user
        // here with no navigation.
        switch (type) {
        case 11:
            mIntent.putExtra("buyTime",buyTime);
            goActivity(context, ActivityDoctorPhone.class, mIntent);
            finish();
            break;
        case 12:
            goActivity(context, ActivityDoctorPrivate.class, mIntent);
            finish();
            break;

        default:
            break;
        }
    }

  	
  	/**
  	 * Slot 0 is not a photo: grid position 0 opens the picker, the nine-photo limit subtracts it,
  	 * and uploads and the viewer take subList from 1. The same list backs PhotoAddAdapter, so
  	 * changes appear after notifyDataSetChanged.
  	 */
  	private List<String> photoUris = new ArrayList<String>();
    private List<Bitmap> photoList = new ArrayList<>();
    private PhotoAddAdapter adapter;
    private  List<Integer> ids;
    private List<File> files = new ArrayList<File>();
    
	private void init(){
		// A transparent selector hides the default press highlight on grid cells.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PhotoAddAdapter(ActivityInputPatientInfoAfterBuy.this, photoUris);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the add-photo popup, sliding it in at the bottom of the window.
                if (position == 0) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                    		R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                	Intent mIntent = new Intent(context, ActivityPhotoViewer.class);
                    // Grid positions are one ahead of photo indexes. Tapping position 2 opens the
                    // viewer at index 1 of a copy that leaves out slot 0; deleting is allowed, and
                    // the edited list returns under EDIT_PHOTOES.
                    mIntent.putExtra("position", position-1);
                    mIntent.putExtra("delete", true);
                    ArrayList<String> tmp = new ArrayList<String>();
                    tmp.addAll(photoUris.subList(1, photoUris.size()));
                    mIntent.putStringArrayListExtra("image_pathes", tmp);
                    startActivityForResult(mIntent, EDIT_PHOTOES);
                }
            }
        });
        
        initMemu();
	}

	/**
	 * Builds the bottom popup with camera, gallery and cancel buttons; each action dismisses it
	 * and clears the slide-in animation started in init.
	 */
	private void initMemu() {
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        
        pop = new PopupWindow(ActivityInputPatientInfoAfterBuy.this);

        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that the focusable, outside-touchable popup closes when
        // the user touches outside it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the popup's root view outside the buttons also dismisses it.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        // With nine photos photoUris holds ten entries, so 10 - 1 < 9 is false and the limit toast
        // appears instead of the camera.
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // This check leaves out slot 0 of photoUris.
                if (photoUris.size() - 1 < 9) {
                    GetImageUtils.openCameraImage(ActivityInputPatientInfoAfterBuy.this);
                } else {
                    ShowToast.showToast("最多选择9张图片");
                }
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // Applies the same nine-photo limit as the camera button before opening local
                // image selection.
                if (photoUris.size() - 1 < 9) {
                    GetImageUtils.openLocalImage(ActivityInputPatientInfoAfterBuy.this);
                } else {
                    ShowToast.showToast("最多选择9张图片");
                }
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
    
    protected static final int EDIT_PHOTOES = 12;
    private static final int TAKE_PICTURE = 1;

	 /**
	  * Only RESULT_OK results are handled; a cancelled picker or chooser changes nothing.
	  */
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
		        case 5001:
		        case 5002:
		            // Request codes 5001 and 5002 share this path: the file behind the returned
		            // URI goes to BitmapUtils.compressImageFromFileAndSave, then the URI string is
		            // appended after the existing entries.
		            Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
		            String path = FileUtil.getFilePathFromUri(context, imageUri);
		            BitmapUtils.compressImageFromFileAndSave(path);
		            photoUris.add(imageUri.toString());
		            adapter.notifyDataSetChanged();
		            break;
		        case EDIT_PHOTOES:
		        	List<String> pathes = data.getStringArrayListExtra("image_pathes");
		    		// Slot 0 is saved and put back first, then the viewer's remaining paths
		    		// follow, so deleting in the viewer shrinks the list while keeping slot 0 in
		    		// place.
		    		String add = photoUris.get(0);
		    		photoUris.clear();
		    		photoUris.add(add);
		    		photoUris.addAll(pathes);
		            adapter.notifyDataSetChanged();
		        	break;

		        case CHOOSE_PATIENT:
		            // Reads the same 1005/1006/1007 keys that the case chooser request sends.
		            patientName = data.getExtras().getString("1006");
		            patientId = data.getExtras().getString("1005");
		            sex = data.getExtras().getString("1007");
		            textview_patient.setText(patientName);
		            break;

		        case CHOOSE_CASE:
		            cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
		            // A null or empty selection leaves caseHistory and the label as they were. Any
		            // non-empty selection sets caseHistory to the first case's id; with three
		            // cases the label reads 共3个病历 and only that first id is sent.
		            if (cases != null && cases.size() > 0) {
		                LogUtils.e("选择的病历 =" + cases.get(0).getHistoryId());
		                if (cases.size() == 1) {
		                    caseHistory = cases.get(0).getHistoryId();
		                    textview_case.setText(cases.get(0).getDiseaseName());
		                } else {
		                    textview_case.setText("共" + cases.size() + "个病历");
		                }
		                caseHistory = cases.get(0).getHistoryId();
		            }
		            break;
        	}
        }
    }

    /**
     * Set by onSubmitClick before either path reaches updatePatient.
     */
    private String content = "";

    /**
     * Back shows a notice and stays on the screen; the back button handler calls this too, so this
     * screen closes through the finish calls in go2Refer.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("为了医生更好的提供优质的服务,请您选择就诊人以及病症的描述");
        builder.setPositiveButton("我知道了", null);
        builder.create();

        builder.show();
    }
}
