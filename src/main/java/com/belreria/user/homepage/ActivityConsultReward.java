/*
 * Collects a question with an offered integer price, a department, a patient, optional case
 * records and up to nine pictures, submits it, and then opens the payment screen. Department
 * choices come from the application-wide cache or a network fetch in getNetData. Patient, case and
 * picture picks return through onActivityResult into fields that onSubmitClick validates.
 * Submission is a chain: if pictures exist, uploadPic sends them first and its success callback
 * calls addQuestion with the returned pics string; otherwise addQuestion runs directly. photoUris
 * keeps entry 0 apart from the picked pictures, and the grid, popup count, viewer and upload all
 * skip it.
 */
package com.belreria.user.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.lanverel.main.wxapi.WXPayEntryActivity;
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
import com.belreria.user.online_clinic.doctor.ChooseCaseHistoryActivity;
import com.belreria.user.online_clinic.doctor.ChoosePatientActivity;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityConsultReward extends UserBaseActivity {

    public static final String OFFER_REWARD_PRICE = "offer_reward_price";


    @ViewInject(R.id.btn_balance_back)
    private Button btn_back;

    @ViewInject(R.id.et_price)
    private EditText et_price;

    @ViewInject(R.id.rl_department)
    private RelativeLayout rl_department;

    @ViewInject(R.id.textview_deparment)
    private TextView textview_deparment;

    @ViewInject(R.id.rl_patient)//就诊人名字
    private RelativeLayout rl_patient;

    @ViewInject(R.id.textview_patient)
    private TextView textview_patient;

    @ViewInject(R.id.rl_case_history)
    private RelativeLayout rl_case_history;

    @ViewInject(R.id.textview_case)
    private TextView textview_case;

    @ViewInject(R.id.et_input)
    private EditText et_input;

    @ViewInject(R.id.noScrollgridview)
    private CalendarGridView noScrollgridview;

    @ViewInject(R.id.btn_sumbit)
    private Button btn_sumbit;

    /**
     * Request code for the patient picker. Its result fills patientName, patientId and sex under
     * the same extra keys that onCaseHistoryClick passes on to the case picker.
     */
    private static final int CHOOSE_PATIENT = 10;  //选择病人


    /**
     * Department entries shown by the chooser dialog. The network callback in getNetData may
     * replace this list wholesale, which still works because onDeparmentClick reads the field at
     * click time.
     */
    private List<Map> departList = new ArrayList<Map>();

    private String price = "";
    /**
     * Holds the list position picked in the dialog, not an id taken from the entries. It is sent
     * as text, and -1 blocks submission.
     */
    private int department = -1;//科室类型 

    private String patientName = "";//就诊人名字
    private String sex = "";//就诊人性别


    /**
     * Holds the upload's reply and passes it unchanged to sendOfferReward. It is reset to empty
     * when the upload fails and stays empty when no picture was picked.
     */
    private String pics = "";//就诊图片

    private String content = "";//提问的内容

    private List<CaseHistory> cases;

    /**
     * Stays -1 unless a case pick returns at least one record; it then holds the first record's
     * id.
     */
    private int caseHistory = -1; // 用户选择的就诊病历id
    private static final int CHOOSE_CASE = 11;  //选择病例

    private PhotoAddAdapter adapter;
    private View parentView;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Picture URI strings for the grid adapter. Entry 0 is not a picture, so real pictures start
     * at index 1 and the picture count is size minus one.
     */
    private List<String> photoUris = new ArrayList<String>();

    /**
     * Request code for the photo viewer; its result replaces everything after entry 0.
     */
    private static final int EDIT_PHOTOES = 12;//查看和编辑图片

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_offer_reward_layout);
        ViewUtils.inject(this);
        // Kept as the anchor against which the picture popup is shown at the bottom of the window.
        parentView = getWindow().getDecorView();
        // init needs the injected grid, so it runs only after ViewUtils.inject.
        init();
    }

    private String patientId;//就诊ID

    @Override
    protected void getNetData() {
        super.getNetData();
        // A cached list is copied into departList. When nothing is cached, the list is fetched,
        // and the callback both replaces departList and stores it in the cache so later screens
        // skip the request.
        List<Map> departmentList = MyApplication.getDeparment();
        LogUtils.e("departmentList==null?" + (departmentList == null ? "空的" : "不为空"));
        if (departmentList != null) {
            departList.addAll(departmentList);
        } else {
            DoctorDaoNet.getDepartmentList(new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    // Any non-list result leaves departList empty, so the chooser dialog then has
                    // nothing to offer.
                    if (t instanceof List) {
                        departList = (List<Map>) t;
                        MyApplication.setDeparment(departList);
                    }
                }
            });
        }

    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.rl_department)//选择科室
    public void onDeparmentClick(View view) {
        DialogFactory.showChooseDepartments(this, departList, new CommonInterface.OnChooseFinshListener() {
            @Override
            public void returnChooseResult(String chooseResult, int position) {
                textview_deparment.setText(chooseResult);
                // Storing the dialog index also lifts the -1 guard in onSubmitClick.
                department = position;
                LogUtils.e("选择的科室结果:department = " + department);
            }
        });
    }

    @OnClick(R.id.rl_patient)//就诊人
    public void onPatientClick(View view) {
        Intent mIntent = new Intent(this, ChoosePatientActivity.class);
        startActivityForResult(mIntent, CHOOSE_PATIENT);//选择病人
    }

    @OnClick(R.id.rl_case_history)//病历
    public void onCaseHistoryClick(View view) {
        Intent mIntent = new Intent(this, ChooseCaseHistoryActivity.class);
        Bundle mBundle = new Bundle();
        // Patient data picked earlier is handed to the case picker under the same keys the patient
        // picker returns it with.
        mBundle.putString("1005", patientId + "");
        mBundle.putString("1006", patientName);
        mBundle.putString("1007", sex);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, CHOOSE_CASE);//选择病例
    }

    @OnClick(R.id.btn_sumbit)//提交
    public void onSubmitClick(View view) {
        content = et_input.getText().toString().trim();
        price = et_price.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one message shows: content,
        // then price, then department, then patient. Case records and pictures are optional.
        if (content == null || "".equals(content)) {
            showLongToast("请输入咨询的内容");
        } else if (price == null || "".equals(price)) {
            showLongToast("请输入有效的整数金额");
        } else if (price.indexOf("0") == 0) {
            showLongToast("请输入有效的整数金额");
        } else if (department == -1) {//选择科室
            showLongToast("请选择科室");
        } else if (CommonUtils.isTextEmpty(patientId)) {//选择就诊人
            showLongToast("请选择就诊人");
        } else {
            UserInfo mInfo = MyApplication.getUserInfo();
            if (mInfo != null) {
                // memberId comes from the base class and keeps its previous value when no user
                // info is stored.
                memberId = mInfo.getMemberId();
            }
            // Entry 0 is skipped. With size 3 the loop takes indexes 1 and 2 and turns each URI
            // string into a file path for upload; size 1 means no pictures, and the question goes
            // out without an upload.
            int size = photoUris.size();
            if (size > 1) {
                List<String> photos = new ArrayList<String>();
                for (int i = 1; i < size; i++) {
                    String uri = photoUris.get(i);
                    uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
                    photos.add(uri);
                }
                // This dialog stays up across the upload. It is dismissed on upload failure, or
                // later by addQuestion's callback.
                DialogFactory.showProgressDialog(this, "请稍后...", false);
                uploadPic(photos);
            } else
                addQuestion();
        }
    }

    /**
     * 上传图片
     *
     * @param photos
     */
    private void uploadPic(List<String> photos) {
        AccountDaoNet.savePics(photos, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                // On a failed upload the question is not sent and pics is cleared; pressing submit
                // again repeats the whole upload.
                if (t instanceof NetError || t == null) {
                    DialogFactory.dismissDiolog();
                    showLongToast("上传图片失败,请重试");
                    pics = "";
                    return;
                }
                if (t instanceof String) {
                    // The returned string becomes the pics value that addQuestion sends, so the
                    // question is posted only once the upload has succeeded.
                    pics = (String) t;
                    addQuestion();
                }
            }
        });

    }

    private void addQuestion() {
        DialogFactory.showProgressDialog(this, "请稍后...", false);
        // caseHistory is -1 and pics is empty when those were not picked, and department goes as
        // its list position in text form.
        AccountDaoNet.sendOfferReward(memberId, content, price, patientId, department + "", pics, caseHistory, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    showShortToast("提交失败,请重试");
                    return;
                }
                if (t instanceof Result) {
                    DialogFactory.dismissDiolog();
                    int code = ((Result) t).getCode();
                    String msg = ((Result) t).getMessage();
                    // Code 1 means the message is JSON to parse. Any other code shows the server's
                    // message as a toast and leaves the form open for another try.
                    switch (code) {
                        case 1:
                            try {
                                // Both consultId and ordersId must be present, though the ordersId
                                // value itself is not used. A missing key gives null, so toString
                                // throws and the catch only logs; the payment screen then does not
                                // open and the form stays.
                                Map map = JSON.parseObject(msg, Map.class);
                                String consultId = map.get("consultId").toString();
                                map.get("ordersId").toString();
                                // The payment screen gets the consult id, and this screen closes
                                // so that going back does not return to the submitted form.
                                Intent mIntent = new Intent(ActivityConsultReward.this, WXPayEntryActivity.class);
                                mIntent.putExtra("consultid", consultId);
                                startActivity(mIntent);
                                finish();
                            } catch (Exception e) {
                                LogUtils.e("msg 解析出错了,找不到consultId和questionId");
                            }
                            break;
                        default:
                            showLongToast("" + msg);
                            break;
                    }
                } else {
                    // Any result that is neither a NetError nor a Result lands here.
                    DialogFactory.dismissDiolog();
                    showShortToast("购买失败,请重试");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, so earlier choices stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PATIENT://病人
                    patientName = data.getExtras().getString("1006");
                    patientId = data.getExtras().getString("1005");
                    sex = data.getExtras().getString("1007");
                    textview_patient.setText(patientName);
                    break;
                case CHOOSE_CASE:
                    // The picker returns a serialized list of records. An empty or null list
                    // leaves the earlier choice and label untouched.
                    cases = (ArrayList<CaseHistory>) data.getExtras().getSerializable("cases");
                    if (cases != null && cases.size() > 0) {
                        LogUtils.e("选择的病历 =" + cases.get(0).getHistoryId());
                        // One record shows its disease name, while several show only their count,
                        // e.g. "共3个病历". Either way only the first record's id is kept and sent.
                        if (cases.size() == 1) {
                            caseHistory = cases.get(0).getHistoryId();
                            textview_case.setText(cases.get(0).getDiseaseName());
                        } else {
                            textview_case.setText("共" + cases.size() + "个病历");
                        }
                        caseHistory = cases.get(0).getHistoryId();
                    }
                    break;
                case EDIT_PHOTOES:
                    List<String> pathes = data.getStringArrayListExtra("image_pathes");
                    // Entry 0 is saved before clearing and put back first. If the viewer returns
                    // two of three pictures after one deletion, the list size goes back to 3.
                    String add = photoUris.get(0);
                    photoUris.clear();
                    photoUris.add(add);
                    photoUris.addAll(pathes);
                    adapter.notifyDataSetChanged();

                    break;
                // Both request codes are handled the same way. GetImageUtils turns the result into
                // an image URI, whose file path goes to BitmapUtils before the URI string is
                // appended after the existing pictures; at submit time the URI is turned back into
                // a path.
                case 5001:
                case 5002:
                    Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
                    BitmapUtils.compressImageFromFileAndSave(FileUtil.getFilePathFromUri(context, imageUri));//尺寸压缩
                    photoUris.add(imageUri.toString());
                    adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    }

    // 图片的初始化
    private void init() {
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PhotoAddAdapter(this, photoUris);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Grid position 0 is the add cell and opens the picture-source popup; other
                // positions are pictures.
                if (position == 0) { // 添加图片
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    Intent mIntent = new Intent(context, ActivityPhotoViewer.class);
                    // Grid and viewer indexes differ by one because the viewer gets only the
                    // pictures: tapping grid position 2 opens viewer index 1 of the list taken
                    // from entry 1 on.
                    mIntent.putExtra("position", position - 1);
                    // With deletion allowed, the viewer's returned list may be shorter; it comes
                    // back under EDIT_PHOTOES.
                    mIntent.putExtra("delete", true);
                    ArrayList<String> tmp = new ArrayList<>();
                    tmp.addAll(photoUris.subList(1, photoUris.size()));
                    mIntent.putStringArrayListExtra("image_pathes", tmp);
                    startActivityForResult(mIntent, EDIT_PHOTOES);
                }
            }
        });
        // The popup and ll_popup must exist before the first tap on the add cell, which uses both.
        initMemu();
    }

    /**
     * Builds the picture-source popup once. Each button dismisses it and clears ll_popup's
     * slide-in animation before acting.
     */
    private void initMemu() {
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // A tap anywhere on the popup content outside its buttons closes it.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // Entry 0 is left out of the count, so nine pictures can be picked.
                if (photoUris.size() - 1 < 9)
                    GetImageUtils.openCameraImage(ActivityConsultReward.this);
                else
                    ShowToast.showToast("最多选择9张图片");
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                // Same nine-picture limit as the camera button.
                if (photoUris.size() - 1 < 9)
                    GetImageUtils.openLocalImage(ActivityConsultReward.this);
                else
                    ShowToast.showToast("最多选择9张图片");
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
}
