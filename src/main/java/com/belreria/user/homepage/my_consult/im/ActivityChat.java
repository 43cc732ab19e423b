/*
 * Runs a consultation chat between the signed-in patient user and one doctor: it reads the
 * consultation, patient, doctor, order state and service type from the launching Intent, loads the
 * doctor's profile over the network, and only then builds the message adapter. Typed text, camera
 * or album photos, a comma-joined list of chosen case histories and press-and-hold voice clips all
 * become ChatMessage objects in sendMessage, which hands them to the inherited sender and appends
 * them to the visible list. Voice capture runs on a main-thread Handler: start polls the amplitude
 * every 300 ms, and stop cancels polling and defers the recorder stop by one second. onDestroy
 * clears every pending task and releases the player.
 */
package com.belreria.user.homepage.my_consult.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.ChatAdapter;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.config.ServiceType;
import com.belreria.user.dao.entity.CaseHistory;
import com.belreria.user.dao.entity.ChatMessage;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.MediaRecordHelper;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.MyRatingBar;
import com.belreria.user.views.XListViewChat;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/** 
 *  聊天界面
 */
public class ActivityChat  extends AChatActivity implements View.OnClickListener, XListViewChat.IXListViewListener {
    
    private TextView tv_doctor_hospitol,tv_doctor_hospitol_position;      //医生所在医院的职位
    private TextView tv_doctor_name;          //姓名
    @ViewInject(R.id.go2prise)
    private TextView go2prise;//去评价
    private TextView tv_doctor_department;    //科室
    private MyRatingBar rating;           //星星
    private ImageView iv_doctor_simple_head;  //聊天界面的简介
    private XListViewChat listview;
    private RelativeLayout rel_take;//拍照的rel
    private Button btn_take;//拍照
    /**
     * Picture panel state, either 0 or 1. btn_add toggles it, and the back key and onKeyDown read
     * and reset it.
     */
    private int photoPanelState = 0;

    private Button btn_add;//添加图片
    private Button btn_send;//发送
    
    private TextView btn_record;//录音
    
    private Button btn_album;//相册
    private EditText et_msg;
    /**
     * btn_flag is 1 while the record button replaces the text field and 0 in text mode. btn_send
     * reads it to choose between switching back to text and sending or switching to voice.
     */
    private int recordState = 1,btn_flag=0;
    private LinearLayout lay_popup;//录音的弹出
    private LinearLayout lay_et;//点击录音时spaek
    private LinearLayout del_re;//取消录音
    /**
     * Created once in init. It is stopped by mStopTask, by onDestroy, and directly after a
     * recording long enough to send.
     */
    private MediaRecordHelper recordSet;
    /**
     * Shared with ChatAdapter for playback. onDestroy stops it if it is playing, then releases it.
     */
    private MediaPlayer player;
    /**
     * Created during construction, so it posts to the UI thread. It carries the poll, stop and
     * hint-timing tasks, and onDestroy removes all of them.
     */
    private Handler mHandler = new Handler();
    private ImageView sc_img1,volume;
    private File file;
    private LinearLayout lay_mainhint;//正常录音的背景
    private LinearLayout lay_tooshort;//录音时间过短的背景

    private float good;
    /**
     * Filled from the doctor map's star and FANS entries. starts drives the rating bar.
     */
    private int starts, fans;
    private float percent;
    private String memberName, title, hostptial, departments, offerService, introduce,
            specialty, sales, price, service;
    private String patientId,patientName = "";
    private String doctorId;
    /**
     * Stays null until the doctor request returns a Map. sendMessage refuses to send while it is
     * null, and it is passed to the rating screen as a Serializable.
     */
    private Map doctorMap;
    /**
     * True during the 500 ms too-short notice, so the 300 ms task posted on press does not bring
     * back the main recording hint over it.
     */
    private boolean isShosrt = false;
    /**
     * Gates all recording logic in onTouchEvent. It is set by btn_send when switching into voice
     * mode and cleared when switching back.
     */
    private boolean btn_voice = false;
    /**
     * Path of the clip being recorded, built from the audio cache directory and the press time.
     * For example, startVoiceT 12345 gives a name ending in 12345b.amr.
     */
    private String audiofile;
    private ImageView img1;
    /**
     * Millisecond timestamps of press and release. Their difference, in whole seconds, decides
     * whether the clip is kept.
     */
    private long startVoiceT, endVoiceT;       
    /**
     * Reads the launch extras and sets the rating controls from orderState. A missing orderState
     * becomes -1 and falls to the default branch, which shows lay. With 0 the button reads as
     * rated and lay is hidden. With 1 lay is shown. With 2 both the button and lay are hidden. It
     * writes to injected views, so it must run after ViewUtils.inject.
     */
    private void getBundleData(){
        Intent mIntent = getIntent();
        patientId = mIntent.getStringExtra("patientId");
        patientName = mIntent.getStringExtra("patientName");
        patientSex = mIntent.getStringExtra("patientSex");
        doctorId = mIntent.getStringExtra("doctorId");
        orderState = mIntent.getIntExtra("orderState", -1);
        serviceType = mIntent.getIntExtra("serviceType", -1);
        switch (orderState) {
        case 0:
            go2prise.setText("已评价");
            lay.setVisibility(View.GONE);
            break;
        case 1:
            go2prise.setText("去评价");
            lay.setVisibility(View.VISIBLE);
            break;
        case 2:
            go2prise.setText("去评价");
            go2prise.setVisibility(View.GONE);
            lay.setVisibility(View.GONE);
            break;
        default:
            lay.setVisibility(View.VISIBLE);
            break;
        }
        // The title comes from the service type. A missing serviceType extra gives -1.
        tv_title.setText(ServiceType.getServiceName(serviceType));
    }
    /**
     * Convenience overload for callers holding numeric ids. String.valueOf turns them into text,
     * for example doctorId 42 becomes "42", because getBundleData reads doctorId as a String
     * extra.
     */
    public static void goChatActivity(Context context,int consultid,String patientId,String patientName,String patientSex,int doctorId,int orderState, int serviceType){
        goChatActivity(context, String.valueOf(consultid), patientId, patientName, patientSex, String.valueOf(doctorId), orderState, serviceType);
    }

    /**
     * The extra keys here must match the keys read back in getBundleData and by the parent for
     * consultid.
     */
    public static void goChatActivity(Context context,String consultid,String patientId,String patientName,String patientSex,String doctorId,int orderState, int serviceType){
        Intent mIntent = new Intent(context, ActivityChat.class);
        mIntent.putExtra("consultid", consultid);
        mIntent.putExtra("patientId", patientId);
        mIntent.putExtra("patientName", patientName);
        mIntent.putExtra("patientSex", patientSex);
        mIntent.putExtra("doctorId", doctorId);
        mIntent.putExtra("orderState", orderState);
        mIntent.putExtra("serviceType", serviceType);
        context.startActivity(mIntent);
    }
    
    /**
     * Same extras, but started from a Fragment so that the fragment receives the result. This
     * activity sets RESULT_OK only after a rating screen returns successfully.
     */
    public static void goChatActivityForResult(Fragment fragment,int requestCode,String consultid,String patientId,String patientName,String patientSex,String doctorId,int orderState, int serviceType){
        Intent mIntent = new Intent(fragment.getActivity(), ActivityChat.class);
        mIntent.putExtra("consultid", consultid);
        mIntent.putExtra("patientId", patientId);
        mIntent.putExtra("patientName", patientName);
        mIntent.putExtra("patientSex", patientSex);
        mIntent.putExtra("doctorId", doctorId);
        mIntent.putExtra("orderState", orderState);
        mIntent.putExtra("serviceType", serviceType);
        fragment.startActivityForResult(mIntent,requestCode);
    }
    
    private String patientSex = "";
    /**
     * 0 means already rated, 1 means it can be rated, and 2 means rating is hidden. It is set to 0
     * after a successful rating result.
     */
    private int orderState = -1;
    private int serviceType;
    
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    
    @ViewInject(R.id.btn_balance_back)
    private Button btn_balance_back;
    
    @OnClick(R.id.btn_balance_back)
    public void onbackClick(View view){
        finish();
    }
    /**
     * A rated order only shows a toast. Otherwise it opens the rating screen with the doctor id,
     * the inherited consultid, the service type and the doctor map, and the result returns under
     * TO_PRISE.
     */
    @OnClick(R.id.go2prise)
    public void onGo2PriseClick(View view){
        if (orderState==0) {
            Toast.makeText(this, "您已经评价过了!", Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(ActivityChat.this, OrderEvaluateActivity.class);
            Bundle mBundle = new Bundle();
            mIntent.putExtra("doctorId", doctorId);
            mIntent.putExtra("consultid", consultid);
            mIntent.putExtra("type", serviceType);
            mBundle.putSerializable("map", (Serializable) doctorMap);
            mIntent.putExtras(mBundle);
            startActivityForResult(mIntent, TO_PRISE);
        }
    }
    /**
     * Opens the case history picker with the patient's id, name and sex under the keys shown. The
     * chosen cases come back under CASE_HISTORY.
     */
    @OnClick(R.id.btn_choose_case)
    public void onCaseClick(View view){
        Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("1005", patientId);
        mBundle.putString("1006", patientName);
        mBundle.putString("1007", patientSex);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, CASE_HISTORY);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewByID();
    }

    /**
     * Does nothing when doctorId is empty. Otherwise it shows a progress dialog and requests the
     * doctor details. The callback always dismisses the dialog, but it fills the header and
     * creates the adapter only when the result is a Map. Until then adapter is null,
     * refreshMessageList skips it, and sendMessage refuses to send.
     */
    private void getDoctorInfo() {
        if (!CommonUtils.isTextEmpty(doctorId)) {
            DialogFactory.showProgressDialog(this, "请稍后...", false);
            DoctorDaoNet.getDoctorDetails(doctorId, new HttpReturnImp() {
                
                @SuppressWarnings("rawtypes")
                @Override
                public <T> void HttpResult(T t) {
                    DialogFactory.dismissDiolog();
                    if (t instanceof Map) {
                        // The doctor header stays hidden from findViewByID until this point.
                        rl.setVisibility(View.VISIBLE);
                        doctorMap = (Map) t;
                        memberName = StringUtil.getNotNullStr((String) doctorMap.get("MEMBERNAME"));// 医生姓名
                        String headPhoto = StringUtil.getNotNullStr((String) doctorMap.get("PHOTOURL"));
                        // These casts need star, FANS, GOOD and comment to be present as Integer
                        // values.
                        starts = (Integer) doctorMap.get("star");// 医生星级
                        // Concatenating with "" gives the text "null" for a missing key instead of
                        // throwing.
                        title = doctorMap.get("TITLE") + "";// 医生头衔
                        hostptial = doctorMap.get("HOSPITAL") + "";// 医生医院
                        // DEPARTMENT holds a code that is turned into a name through
                        // MyApplication.
                        departments = MyApplication
                                .getDepartmentByCode("" + doctorMap.get("DEPARTMENT"));// 医生科室
                        offerService = (String) doctorMap.get("SERVICE");// 医生所提供的服务项目
                        introduce = doctorMap.get("INTRO") + "";// 名人简介
                        specialty = doctorMap.get("SPECIALTY") + "";// 名医擅长
                        fans = (Integer) doctorMap.get("FANS");// 名医粉丝
                        LogUtils.e("fans = " + fans);
                        LogUtils.e("GOOD = " + doctorMap.get("GOOD"));
                        LogUtils.e("comment = " + doctorMap.get("comment"));
                        ((Integer) doctorMap.get("GOOD")).intValue();
                        ((Integer) doctorMap.get("comment")).intValue();
                        sales = (String) doctorMap.get("SALES");
                        price = (String) doctorMap.get("PRICE");// 价格
                        service = (String) doctorMap.get("SERVICE");// 医生服务的项目
                        LogUtils.e("price = " + price + " service=" + service);
                        tv_doctor_name.setText(memberName + "");
                        // The title is shown in tv_doctor_department, and the department name is
                        // shown in tv_doctor_hospitol_position.
                        tv_doctor_department.setText(title + "");
                        rating.setStars(starts);
                        tv_doctor_hospitol.setText(hostptial + "");
                        tv_doctor_hospitol_position.setText(departments + "");
                        // 没有头像时使用默认头像
                        if (CommonUtils.isTextEmpty(headPhoto)) {
                            headPhoto = "drawable://" + R.drawable.icon_default_doctor;
                        }
                        ImageLoader.getInstance().displayImage(headPhoto, iv_doctor_simple_head,
                                ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
                        
                        // The user's own photo, or a default drawable when it is empty, goes to
                        // the adapter alongside the doctor photo so that each bubble side gets its
                        // avatar.
                        UserInfo mInfo = MyApplication.getUserInfo();
                        String memberPhoto = mInfo.getHeadPhoto();
                        memberPhoto = CommonUtils.isTextEmpty(memberPhoto) ? "drawable://" + R.drawable.icon_personal_default_headphoto_boy_xhdpi : memberPhoto;    
                        // The adapter shares the inherited message list and this activity's
                        // player. It is built only here, once per successful doctor load.
                        adapter = new ChatAdapter(ActivityChat.this, list, player,memberPhoto,headPhoto);
                        listview.setAdapter(adapter);
                        listview.setXListViewListener(ActivityChat.this);
                      
                    }
                }
            });
        }
    }
    
    /**
     * The recorder and player are created once per activity. onDestroy stops and releases the player.
     */
    private void init() {
    	// go2prise is both injected and looked up here. Both resolve the same id.
    	listview = (XListViewChat) findViewById(R.id.listview);
        tv_doctor_hospitol = (TextView) findViewById(R.id.tv_doctor_hospitol);
        tv_doctor_hospitol_position = (TextView) findViewById(R.id.tv_doctor_hospitol_position);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        go2prise = (TextView) findViewById(R.id.go2prise);
        tv_doctor_department = (TextView) findViewById(R.id.tv_doctor_department);
        rating = (MyRatingBar) findViewById(R.id.rating);
        iv_doctor_simple_head = (ImageView) findViewById(R.id.iv_doctor_simple_head);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_take = (Button) findViewById(R.id.btn_take);
        btn_album = (Button) findViewById(R.id.btn_album);
        
        btn_record = (TextView) findViewById(R.id.btn_record);
        et_msg = (EditText) findViewById(R.id.et_msg);
        rel_take = (RelativeLayout) findViewById(R.id.rel_take);
        lay_popup = (LinearLayout) findViewById(R.id.lay_popup);
        lay_et = (LinearLayout) findViewById(R.id.lay_et);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        lay_mainhint = (LinearLayout) findViewById(R.id.lay_mainhint);
        lay_tooshort = (LinearLayout) findViewById(R.id.lay_tooshort);
        img1 = (ImageView) findViewById(R.id.img1);
        volume = (ImageView) findViewById(R.id.volume);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        recordSet = new MediaRecordHelper(this);
        player = new MediaPlayer();
    }
    
    private void setClick(){
        btn_add.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_take.setOnClickListener(this);
        btn_album.setOnClickListener(this);
        
        // Keeps btn_send's look in step with the field: empty or blank text shows the voice icon
        // with no label, and any other text shows the send label. The onClick branch for btn_send
        // relies on the same trimmed-empty test.
        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_msg.getText().toString().trim().equals("")) {
                    btn_send.setBackgroundResource(R.drawable.chat_voice);
                    btn_send.setText("");
                    
                } else {
                    btn_send.setBackgroundResource(R.drawable.listview_special_selector);
                    btn_send.setText("发送");
                }

            }
        });
        

        // Returns false, so this listener never consumes the touch itself.
        btn_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                return false;
            }
        });
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open picture panel (photoPanelState 1), and only finishes when it is
            // already closed.
            if (photoPanelState == 1) {
                rel_take.setVisibility(View.GONE);
                photoPanelState = 0;
            }else{
                finish();
            }
        }
        return false;
        
    }

    @Override
    public void onClick(View v) {
        // Each button here was registered in setClick with this activity as the listener.
        switch (v.getId()) {
        case R.id.btn_add://添加图片
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // photoPanelState tracks the picture panel: 0 closed, 1 open. Opening it also hides the
            // keyboard.
            if (photoPanelState == 0) {
                rel_take.setVisibility(View.VISIBLE);
                photoPanelState = 1;
                imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0); // 强制隐藏键盘
            } else {
                rel_take.setVisibility(View.GONE);
                photoPanelState = 0;
            }
            break;
        case R.id.btn_send://发送
            InputMethodManager imm2 = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // In voice mode, a tap returns to text mode, focuses the field and forces the keyboard
            // open.
            if (btn_flag == 1) {
                btn_record.setVisibility(View.GONE);
                lay_et.setVisibility(View.VISIBLE);
                btn_flag = 0;
                btn_voice = false;
                et_msg.requestFocus();
                
                imm2.showSoftInput(et_msg, InputMethodManager.SHOW_FORCED);
            }else{
                // Trimmed text such as "  hi " is sent as "hi" with type 10. Clearing the field
                // afterwards fires afterTextChanged, which turns the button back into the voice
                // icon. Blank text instead switches to voice mode and hides the keyboard.
                String content = et_msg.getText().toString().trim();
                if (!CommonUtils.isTextEmpty(content)) {
                    sendMessage(content,10);
                    et_msg.setText("");
                }else{
                    
                    lay_et.setVisibility(View.GONE);
                    btn_record.setVisibility(View.VISIBLE);
                    btn_voice = true;
                    btn_flag = 1;
                    imm2.hideSoftInputFromWindow(et_msg.getWindowToken(), 0); // 强制隐藏键盘
                }
            }
            break;
        // The camera and album results return through onActivityResult as request codes 5001 and
        // 5002.
        case R.id.btn_take://拍照
            GetImageUtils.openCameraImage(this);
            break;
        case R.id.btn_album:
            GetImageUtils.openLocalImage(this);
            break;

        default:
            break;
        }
    }
    /** 命令返回码*/
    private static final int CASE_HISTORY = 0x102;
    private static final int TO_PRISE = 259;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
            case CASE_HISTORY:
                @SuppressWarnings("unchecked")
                ArrayList<CaseHistory> cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
                String caseHistory = "";
                // Joins the chosen ids and removes the trailing comma. For ids 3 and 7, "3,7,"
                // becomes "3,7", and the message sent as type 13 is the patient name followed by
                // the case label and "-3,7". An empty or missing list sends nothing.
                if(cases!=null&&cases.size()>0){
                    for(CaseHistory ca:cases){
                        caseHistory=caseHistory+ca.getHistoryId()+",";
                    }
                    StringBuilder builder = new StringBuilder(caseHistory);
                    builder.deleteCharAt(builder.length() - 1);
                    // 最后一个,已经去掉
                    caseHistory = builder.toString().trim();
                    sendMessage(patientName+"的病历-"+caseHistory, 13);
                }
                break;
            
            // A successful rating marks the order as rated here and passes RESULT_OK on to whoever
            // started this screen for a result.
            case TO_PRISE:
                go2prise.setText("已评价");
                lay.setVisibility(View.GONE);
                rel_take.setVisibility(View.GONE);
                orderState = 0;
                setResult(RESULT_OK);
                break;
            //选择图片
            case 5001:
            case 5002:
                Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
                String path2 = FileUtil.getFilePathFromUri(this, imageUri);
                BitmapUtils.compressImageFromFileAndSave(path2);
                sendMessage(path2, 11);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Message types used here are 10 for text, 11 for an image path, 12 for a voice file path and
     * 13 for case history text. The content goes into both body and filePath, and send is false
     * when the message is created. The message is passed to the inherited sendMessage(ChatMessage)
     * and then appended locally through refreshMessageList.
     */
    private void sendMessage(String content,int type){
    	if (doctorMap == null) {
            ShowToast.showToast("医生不在服务状态,请稍后再试");
        } else {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setConsultid(consultid);
            chatMessage.setFrom(memberId);
            chatMessage.setTo(doctorId);
            chatMessage.setSource_type(1);
            chatMessage.setMsg_type(type);
            chatMessage.setBody(content);
            chatMessage.setTime(getTime());
            chatMessage.setFilePath(content);
            chatMessage.setSend(false);
            // For voice clips the duration is read from the AMR file. If it cannot be read, it
            // falls back to 0 instead of failing the send.
            if(type==12){
            	File file = new File(content);
            	try {
					long duration = MediaRecordHelper.getAmrDuration(file);
					chatMessage.setDuration(duration);
				} catch (IOException e) {
					chatMessage.setDuration(0);
				}
            }
            sendMessage(chatMessage);
            
            refreshMessageList(chatMessage);
        }
    }
    
    /**
     * Voice recording is driven from here rather than from btn_record's listener. It only runs in
     * voice mode (btn_voice). recordState is 1 when idle and 2 while recording, so a second ACTION_DOWN
     * cannot start a second recorder. All coordinates here are in window space, matching
     * getLocationInWindow.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (btn_voice) {
            
            //录音的button  位置
            int[] location = new int[2];
            btn_record.getLocationInWindow(location);  //获取在当前窗口内的绝对坐标
            // Window coordinates of the record button and the cancel area, compared against the
            // event coordinates below.
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            //取消录音的id
            int[] del_location = new int[2];
            del_re.getLocationInWindow(del_location);  //获取在当前窗口内的绝对坐标
            int del_Y = del_location[1];
            int del_x = del_location[0];
            

            if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
                // A press counts as on the button when it is below the button's top edge and right
                // of its left edge. No right or bottom bound is tested.
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                    btn_record.setText("松开结束");
                    btn_record.setTextColor(Color.BLACK);
                    btn_record.setBackgroundResource(R.drawable.popup_normal);
                    lay_popup.setVisibility(View.VISIBLE);
                    lay_mainhint.setVisibility(View.GONE);
                    lay_tooshort.setVisibility(View.GONE);
                    // Shows the main hint 300 ms after the press unless the too-short notice has
                    // taken over.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isShosrt) {
                                lay_mainhint.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    startVoiceT = System.currentTimeMillis();
                    audiofile = FileUtil.getAudioCache(ActivityChat.this) + startVoiceT + "b.amr";
                    start(audiofile);
                    // Set only after recording starts, so a repeated ACTION_DOWN is ignored until
                    // release.
                    recordState = 2;
                }
                
            } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {//松开手势时执行录制完成
                btn_record.setText("按住说话");
                btn_record.setBackgroundResource(R.drawable.listview_special_selector);
                // Release inside the cancel area, bounds inclusive, stops recording and deletes
                // the partial file without sending.
                if (event.getY()>=del_Y && event.getY()<=del_re.getHeight()+del_Y  && event.getX()>=del_x && event.getX()<=del_re.getWidth()+del_x) {
                    lay_popup.setVisibility(View.GONE);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    stop();
                    recordState = 1;
                    File file = new File(audiofile);
                    if (file.exists()) {
                        file.delete();
                    }
                } else{//点击其他地方

                    lay_mainhint.setVisibility(View.GONE);
                    stop();
                    endVoiceT = System.currentTimeMillis();
                    recordState = 1;
                    // The duration is truncated to whole seconds. A 900 ms press gives 0 and is
                    // discarded as too short, and a 1500 ms press gives 1 and is sent.
                    int time = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (time < 1) {
                        isShosrt = true;
                        lay_mainhint.setVisibility(View.GONE);
                        lay_tooshort.setVisibility(View.VISIBLE);
                        // The too-short notice stays for 500 ms. It then clears the popup and
                        // resets isShosrt.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                
                                lay_tooshort.setVisibility(View.GONE);
                                lay_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        File file = new File(audiofile);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Returning here skips the cancel-area display logic below and the call to
                        // super.
                        return false;
                    }else{
                        
                        lay_popup.setVisibility(View.GONE);
                        // the file is complete only once the recorder has stopped
                        recordSet.stop();
                        sendMessage(audiofile,12);
                        
                    }
                }
            }
            
            // Runs for every event in voice mode, including moves. A finger above the record
            // button's top shows the cancel area, and a finger inside that area highlights it and
            // plays the two cancel animations.
            if (event.getY() < btn_rc_Y) {//手势按下的位置不在语音录制按钮的范围内
                Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                img1.setVisibility(View.GONE);
                del_re.setVisibility(View.VISIBLE);
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                if (event.getY()>=del_Y && event.getY()<=del_re.getHeight()+del_Y  && event.getX()>=del_x && event.getX()<=del_re.getWidth()+del_x) {
                    del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                    sc_img1.startAnimation(mLitteAnimation);
                    sc_img1.startAnimation(mBigAnimation);
                }
            } else {
                // Back over the button, the microphone image returns and the cancel area is
                // hidden.
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                del_re.setBackgroundResource(0);
            }
        }
        return super.onTouchEvent(event);
    }
    
    

    
    
    /**
     * If a deferred stop from an earlier clip is still pending, it is cancelled and run at once,
     * so the recorder is stopped before starting the new file. Amplitude polling then begins after
     * POLL_INTERVAL.
     */
    private void start(String name) {
        if (stopPending) {
            mHandler.removeCallbacks(mStopTask);
            mStopTask.run();
        }
        recordSet.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        
    }
    
    /**
     * Cancels polling and any queued stop, then schedules the recorder stop 1000 ms later with
     * stopPending set, and resets the level image to its lowest step.
     */
    private void stop() {
        
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mHandler.removeCallbacks(mStopTask);
        stopPending = true;
        mHandler.postDelayed(mStopTask, 1000);
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * True from stop() until mStopTask runs. start and onDestroy check it to run the stop early.
     */
    private boolean stopPending = false;

    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            stopPending = false;
            recordSet.stop();
        }
    };

    /**
     * Milliseconds between amplitude reads, and also the delay before the first read after start.
     */
    private static final int POLL_INTERVAL = 300;

    /**
     * When run, it calls stop. stop removes it from the handler queue along with the other tasks.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reposts itself every 300 ms until stop or onDestroy removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {

            double amp = recordSet.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };
    
    /**
     * Truncates the amplitude to an int and maps pairs of values to seven images. For example, 5.8
     * becomes 5 and shows amp3, while 12 or more, or -1 or less, falls to amp7.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
        case 0:
        case 1:
            volume.setImageResource(R.drawable.amp1);
            break;
        case 2:
        case 3:
            volume.setImageResource(R.drawable.amp2);

            break;
        case 4:
        case 5:
            volume.setImageResource(R.drawable.amp3);
            break;
        case 6:
        case 7:
            volume.setImageResource(R.drawable.amp4);
            break;
        case 8:
        case 9:
            volume.setImageResource(R.drawable.amp5);
            break;
        case 10:
        case 11:
            volume.setImageResource(R.drawable.amp6);
            break;
        default:
            volume.setImageResource(R.drawable.amp7);
            break;
        }
    }

    @Override
    protected void refreshMessageList(ChatMessage chatMessage) {
        if (list != null) {
            list.add(chatMessage);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listview != null) {
            listview.setSelection(listview.getCount() - 1);
        }
    }
    /**
     * Doctor header, hidden in findViewByID and shown when the doctor map arrives.
     */
    @ViewInject(R.id.rl)
    private RelativeLayout rl;
    
    /**
     * Rating area, shown or hidden by orderState and hidden after a successful rating.
     */
    @ViewInject(R.id.lay)
    private LinearLayout lay;
    
    @Override
    public void onRefresh() {
        listview.stopRefresh();
        listview.setPullRefreshEnable(false);
    }
    @Override
    public void onLoadMore() { }
    
    /**
     * Formats the current time in the device's default time zone, using a new formatter on each
     * call.
     */
    private String getTime() {
        SimpleDateFormat format  =  new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (recordState == 2 || stopPending) {
            stopPending = false;
            recordSet.stop();
        }
        if(player.isPlaying()){
            player.stop();
        }
        player.release();
    }
    /**
     * The order matters: injection must come before getBundleData, which writes to go2prise, lay
     * and tv_title, and init must come before setClick, which uses the looked-up buttons.
     */
    @Override
    protected void findViewByID() {
        setContentView(R.layout.chat);
        ViewUtils.inject(this);
        init();
        getBundleData();
        setClick();
        rl.setVisibility(View.GONE);
    }
    @Override
    protected void getNetData() {
        getDoctorInfo();
    }
}
