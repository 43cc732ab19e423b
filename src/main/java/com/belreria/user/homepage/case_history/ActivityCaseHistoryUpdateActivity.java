/*
 * Lets a user edit an existing case-history entry: it fetches the entry's symptom, onset date and
 * details from the server, downloads its attached pictures and first recording, and lets the user
 * change the text, photos and recording before saving. Intent extras supply the patient and record
 * id, getNetData fetches the entry, and getPicture and getSound fill the static
 * PhotoChooseUtil.chooseList and the recordPath/recordFile pair. Saving checks the fields, issues
 * the picture and recording uploads, and mHandler calls updateHistory once the needed result
 * strings (pics, sound) are back. A MediaPlayer with a seek bar and a once-a-second runnable plays
 * the recording. onDestroy releases the player, clears the shared photo list, unregisters the
 * refresh receiver and deletes the compressed photo files.
 */
package com.belreria.user.homepage.case_history;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.photoalbum.PhotoAddAdapter;
import com.belreria.photoalbum.PhotoChooseUtil;
import com.belreria.photoalbum.PhotoGalleryActivity;
import com.belreria.photoalbum.PhotoHandleUtils;
import com.belreria.photoalbum.PhotoInfo;
import com.belreria.photoalbum.PhotoRefreshReceiver;
import com.belreria.photoalbum.SelectPhotoActivity;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Annex;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.FileHelper;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.RecordUtil;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 当前页面功能
 * 1.对病例修改
 * 2.图片与录音的修改
 * 3.主要是录音功能的实现逻辑
 */
public class ActivityCaseHistoryUpdateActivity extends UserBaseActivity implements OnSeekBarChangeListener, OnCheckedChangeListener,
        OnDateSetListener, OnCompletionListener {

    /**
     * Path of the recording to play and upload; empty means there is no recording. It is set by
     * the download in getSound or by a returned recording in onActivityResult, and reset to ""
     * when the recording is deleted.
     */
    private String recordPath = "";

    /**
     * The recording file itself; onSaveClick uploads it only when it is non-null and still exists
     * on disk.
     */
    private File recordFile = null;
    /**
     * Schedules the playback timer: mRunnable reposts itself here every 1000 ms while isActive is
     * true.
     */
    private Handler handler = new Handler();
    private String patientName = "";
    private String patientId;
    private String sex = "";
    private String sickTime = "";
    private String symptom = "";
    private String details;
    private String illtime = "";
    /**
     * Id of the case record. It stays -1 only when the intent had no extras, and getNetData then
     * skips the fetch.
     */
    private int historyid = -1;

    /**
     * Flags that pick the upload branch in onSaveClick. They are set true by a downloaded picture
     * or recording and by the checks at save time; only deleting the recording clears hasSound.
     */
    private boolean hasPicture;
    private boolean hasSound;

    /**
     * Request code for the camera intent, and the only code handled by the switch in
     * onActivityResult. Request code 100 is used both for the recording screen and for photo
     * selection.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Today's date, captured when the date dialog opens; onDateSet rejects any pick later than it.
     */
    private int yearNow;
    private int monthNow;
    private int dayNow;

    /**
     * Compressed copies of the chosen photos that uploadPic sends; onDestroy deletes every file in
     * it.
     */
    private List<File> files = new ArrayList<File>();


    /**
     * Receives the "photo_action_refresh" broadcast on the adapter's behalf. It is registered in
     * init and unregistered in onDestroy, and unregistering a receiver that was never registered
     * throws, so init has to run before destroy.
     */
    private PhotoRefreshReceiver mReceiver;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private PhotoAddAdapter adapter;
    private View parentView;

    /**
     * Server values returned by the picture and sound uploads and passed to updateHistory. An
     * empty string means none, and the combined case waits until both are non-empty.
     */
    private String pics = "";
    private String sound = "";

    /**
     * Message codes for mHandler. Codes 1 to 4 report an upload result; codes 5 to 7 are the
     * upload types passed into uploadPic and uploadSound and echoed back on success.
     */
    private final int FAIL_UPLOAD_PIC = 1;//上传失败
    private final int SUCESS_UPLOAD_PIC = 2;//上传成功

    private final int FAIL_UPLOAD_SOUND = 3;//上传失败
    private final int SUCESS_UPLOAD_SOUND = 4;//上传成功

    private final int TYPE_ONLY_PIC = 5;
    private final int TYPE_ONLY_SOUND = 6;
    private final int TYPE_PIC_AND_SOUND = 7;

    /**
     * Absolute paths of the chosen photos. They are rebuilt from chooseList on each save and
     * handed to compressPhoto.
     */
    private List<String> photoPath = new ArrayList<String>();


    @ViewInject(R.id.et_name)
    private EditText et_name;
    /**
     * name, age and contnt hold form values read back in onSaveClick; contnt is sent to the server
     * as the details text.
     */
    private String name = "";

    @ViewInject(R.id.et_sex)
    private EditText et_sex;
    private String age = "";

    @ViewInject(R.id.et_age)
    private EditText et_age;

    @ViewInject(R.id.et_symptom)
    private EditText et_symptom;
    private String time = "";

    @ViewInject(R.id.et_sicktime)
    private TextView et_sicktime;

    private String contnt = "";

    @ViewInject(R.id.et_contnt)
    private EditText et_contnt;

    @ViewInject(R.id.btn_save)
    private Button btn_save;

    @ViewInject(R.id.noScrollgridview)
    private CalendarGridView noScrollgridview;

    @ViewInject(R.id.rl_record)
    private RelativeLayout rl_record;

    @ViewInject(R.id.rl_uploadPic)
    private RelativeLayout rl_uploadPic;

    @ViewInject(R.id.ll_player)
    private LinearLayout ll_player;

    @ViewInject(R.id.btn_edit_back)
    private Button btn_edit_back;

    @ViewInject(R.id.tv_all_time)
    private TextView allTime;

    @ViewInject(R.id.tv_current_time)
    private TextView currentTime;

    @ViewInject(R.id.cb_play)
    private CheckBox cb_play;


    @ViewInject(R.id.sb)
    private SeekBar sb;

    @ViewInject(R.id.iv_delete)
    private ImageView iv_delete;

    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;


    /**
     * Handles upload results on the thread that created it. A failure closes the progress dialog
     * and asks the user to retry. A success echoes its upload type, and saves that upload only
     * pictures or only sound go straight on to updateHistory.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            int key = msg.what;
            switch (key) {
                case FAIL_UPLOAD_PIC:
                    showLongToast("修改失败,请重试");
                    DialogFactory.dismissDiolog();
                    LogUtils.e("图片上传失败");
                    break;
                case SUCESS_UPLOAD_PIC:
                    break;
                case FAIL_UPLOAD_SOUND:
                    showLongToast("修改失败,请重试");
                    DialogFactory.dismissDiolog();
                    LogUtils.e("录音上传失败");
                    break;
                case SUCESS_UPLOAD_SOUND:
                    break;

                case TYPE_ONLY_PIC:
                    updateHistory();

                    break;
                case TYPE_ONLY_SOUND:
                    updateHistory();

                    break;
                // Each of the two uploads posts this code on success, so it can arrive twice. The
                // empty-string check lets updateHistory run only once both results are stored. For
                // example, if the picture result comes first, sound is still "" and nothing
                // happens until the sound result fills it.
                case TYPE_PIC_AND_SOUND:
                    // 图片和录音都上传完成后才提交
                    if (!"".equals(pics) && !"".equals(sound)) {
                        updateHistory();
                    }
                    break;
            }
        }
    };


    //player
    private MediaPlayer mp;
    /**
     * isActive keeps the playback timer running until onDestroy. isEnd marks that playback reached
     * the end: the timer then shows 0:00, and seek-bar drags are ignored until play starts again.
     */
    private boolean isActive = true;
    private boolean isEnd = false;


    /**
     * Refreshes the elapsed time and seek bar once a second. It first runs on the new thread
     * started in findViewByID, and every later run is posted through handler. It stops
     * rescheduling when isActive turns false or the thread is interrupted.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (!Thread.currentThread().isInterrupted()) {
                if (isActive) {
                    updateTextView();
                    handler.postDelayed(mRunnable, 1000);
                }
            }
        }
    };


    @Override
    protected void findViewByID() {
        // The layout must be set before ViewUtils.inject binds the @ViewInject fields, and every
        // view access below depends on this order.
        setContentView(R.layout.activity_update_case_layout);
        ViewUtils.inject(this);
        new Thread(mRunnable).start();

        // Name and sex come from the intent extras and are shown read-only.
        et_name.setEnabled(false);
        et_sex.setEnabled(false);
        // While a finger is down on the details box, the scroll view is told not to take the
        // gesture, so the text can scroll inside itself; ACTION_UP gives scrolling back. Returning
        // false lets the edit text handle the touch as usual.
        et_contnt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP)) {
                    scrollview.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollview.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });


        // The window's decor view is the anchor view for showAtLocation.
        parentView = getWindow().getDecorView();
        // Builds the photo grid, the refresh receiver and the add-photo popup, whose clicks use
        // parentView as their anchor.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the photo grid to redraw whenever the screen comes back, for example after the
        // camera, gallery or selection screen, since any of them can change the shared photo list.
        sendBroadcast(new Intent("photo_action_refresh"));
    }

    public void init() {
        // chooseList is a static list also used by the photo screens. Clearing it keeps photos
        // left over from an earlier screen out of this record.
        PhotoChooseUtil.chooseList.clear();

        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new PhotoAddAdapter(this);
        noScrollgridview.setAdapter(adapter);
        mReceiver = new PhotoRefreshReceiver(adapter);
        registerReceiver(mReceiver, new IntentFilter("photo_action_refresh"));

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop = new PopupWindow(this);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable, outside-touchable popup closes on a tap
        // outside it or on back.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // Tapping the dimmed area or Cancel only closes the popup; the camera button closes it and
        // then opens the camera.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                photo();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Photos are capped at 9. The selection screen opens only below that cap, and its
                // result returns with request code 100.
                if (PhotoChooseUtil.getSize() == 9) {
                    Toast.makeText(ActivityCaseHistoryUpdateActivity.this, "最多选择9张图片", Toast.LENGTH_LONG).show();
                } else {
                    Intent mIntent = new Intent(ActivityCaseHistoryUpdateActivity.this, SelectPhotoActivity.class);
                    startActivityForResult(mIntent, 100);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                LogUtils.e("PhotoChooseUtil.chooseList =" + PhotoChooseUtil.chooseList.size());
                LogUtils.e("position =" + position);
                // The grid has one cell past the chosen photos. A tap at index getSize() opens the
                // add-photo popup; any lower index opens the gallery at that photo.
                if (position == PhotoChooseUtil.getSize()) {
                    Log.i("ddddddd", "----------");
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(ActivityCaseHistoryUpdateActivity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    Log.e("", "position = " + position);
                    Intent mIntent = new Intent(ActivityCaseHistoryUpdateActivity.this, PhotoGalleryActivity.class);
                    mIntent.putExtra("photo_index", position);
                    startActivity(mIntent);
                }
            }
        });


    }


    public void photo() {
        // Applies the same 9-photo cap as the album button; the camera result comes back with
        // request code TAKE_PICTURE.
        if (PhotoChooseUtil.chooseList.size() < 9) {
            //通过代码调用相机
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, "最多选择9张图片", Toast.LENGTH_LONG).show();
            pop.dismiss();
            ll_popup.clearAnimation();
        }
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        // Reads the patient and the record from the extras. Bundle.getInt returns 0 when HISTORYID
        // is absent, so -1 survives only when there are no extras at all. setData writes to the
        // injected views, so findViewByID must have run first.
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            Bundle mBundle = mIntent.getExtras();
            patientId = mBundle.getString("PATIENTID");
            patientName = mBundle.getString("PATIENTNAME");
            sex = mBundle.getString("SEX");
            historyid = mBundle.getInt("HISTORYID");
            illtime = mBundle.getString("ILLTIME");
            symptom = mBundle.getString("SYMPTOM");
            details = mBundle.getString("DETAILS");
            setData();
        }
    }

    private void setData() {
        // The name is shown only when it is non-empty. Sex code "1" shows 男 and "0" shows 女; any
        // other value leaves the field blank.
        if (!"".equals(patientName) && patientName != null) {
            et_name.setText(new StringBuilder(patientName).toString());
        }
        if ("1".equals(sex)) {
            et_sex.setText("男");
        }
        if ("0".equals(sex)) {
            et_sex.setText("女");
        }
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        // Without a record id there is nothing to fetch, so no progress dialog is shown.
        if (historyid == -1) {
            LogUtils.e("找不到historyid");
            return;
        }
        DialogFactory.showProgressDialog(this, "请稍后...", false);
        // The callback gets a Map on success; any other type only closes the dialog. SYMPTOM,
        // ILLTIME and DETAILS overwrite the values from the intent and fill the form.
        AccountDaoNet.getHistoryDetails(historyid, new HttpReturnImp() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof Map<?, ?>) {
                    DialogFactory.dismissDiolog();
                    Map<String, Object> map = (Map<String, Object>) t;
                    symptom = (String) map.get("SYMPTOM");
                    illtime = (String) map.get("ILLTIME");
                    details = (String) map.get("DETAILS");

                    //将获获取病情信息进行赋值
                    et_symptom.setText(symptom);
                    et_sicktime.setText(illtime);
                    et_contnt.setText(details);


                    // annexList is converted to text and parsed as Annex objects. Type 0 entries
                    // are recordings and type 1 entries are pictures; any other type is dropped.
                    String temp = map.get("annexList").toString();
                    LogUtils.e("resul =" + temp);
                    List<Annex> annexs = JSON.parseArray(temp, Annex.class);
                    List<String> picUrl = new ArrayList<String>();
                    List<String> soundUrl = new ArrayList<String>();

                    int size = annexs.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            LogUtils.e(new StringBuilder(String.valueOf(annexs.get(i)
                                    .getAnnexType())).toString());
                            LogUtils.e(new StringBuilder(String.valueOf(annexs.get(i)
                                    .getAnnexUrl())).toString());
                            if (annexs.get(i).getAnnexType() == 0) {
                                soundUrl.add(annexs.get(i).getAnnexUrl());
                            } else if (annexs.get(i).getAnnexType() == 1) {
                                picUrl.add(annexs.get(i).getAnnexUrl());
                            }
                        }
                    }


                    // Downloads start only for lists that have entries. With no annexes, the grid
                    // and player keep their initial state.
                    if (picUrl.size() != 0) {
                        getPicture(picUrl);
                    }
                    if (soundUrl.size() != 0) {
                        getSound(soundUrl);
                    }


                } else {
                    DialogFactory.dismissDiolog();
                }
            }
        });

    }

    private void getPicture(List<String> picUrl) {
        for (int i = 0; i < picUrl.size(); i++) {
            String url = picUrl.get(i);
            LogUtils.e("服务器图片地址是:" + url);
            String flieName = FileHelper.photoDownLoadHelp();
            HttpManager.getMethodDownLoad(url, flieName, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    LogUtils.e("下载图片至sd卡成功....");
                    LogUtils.e("" + responseInfo.result.toString());
                    LogUtils.e("" + responseInfo.result.getPath());
                    File file = responseInfo.result;
                    PhotoInfo mPhotoInfo = new PhotoInfo();
                    mPhotoInfo.setPath_absolute(file.getPath());
                    mPhotoInfo.setPath_file("file://" + file.getPath());
                    PhotoChooseUtil.chooseList.add(mPhotoInfo);

                    noScrollgridview.setVisibility(View.VISIBLE);
                    hasPicture = true;
                    sendBroadcast(new Intent("photo_action_refresh"));
                    LogUtils.e("下载的图片的sd卡路径是.... = " + file.getPath());
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.e("下载图片文件失败....");
                }
            });
        }
    }


    /**
     * Only the first recording URL is fetched. On success the file becomes recordFile/recordPath
     * and play() shows the player with its total time. On failure the player is hidden.
     */
    private void getSound(List<String> soundUrl) {
        String url = soundUrl.get(0);
        LogUtils.e("服务器录音地址是:" + url);
        String fileName = FileHelper.voiceDownLoadHelp();

        HttpManager.getMethodDownLoad(url, fileName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                recordFile = responseInfo.result;
                recordPath = recordFile.getPath();
                LogUtils.i("下载录音文件成功....");
                LogUtils.i("录音文件的路径是.... = " + recordPath);
                hasSound = true;
                play();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("下载录音文件失败....");
                setPalyerVisibilty(false);

            }
        });
    }

    /**
     * Stops any audio that is playing before opening the recording screen. Its result returns with
     * request code 100 and replaces the current recording.
     */
    @OnClick(R.id.rl_record)
    @SuppressWarnings("static-access")
    public void onRecordClick(View view) {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
        startActivityForResult(new Intent(this, RecordInCaseHistoryActivity.class), 100);
    }

    @SuppressWarnings("static-access")
    @OnClick(R.id.rl_uploadPic)
    public void onUploadPicClick(View view) {
        // Slides the add-photo popup in from the bottom of the window, the same way a tap on the
        // grid's add cell does.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void setListener() {
        super.setListener();
        sb.setOnSeekBarChangeListener(this);
        cb_play.setOnCheckedChangeListener(this);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        //添加录音返回获取的逻辑
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle mBundle = data.getExtras();
            recordPath = (String) mBundle.getSerializable("path");
            recordFile = (File) mBundle.getSerializable("file");
            play();

        }

        //添加拍照返回获取的逻辑
        switch (requestCode) {
            case TAKE_PICTURE:
                // The camera returns its picture as a Bitmap in the "data" extra. The bitmap is
                // saved to a file and appended to chooseList, and the cap of 9 is checked again
                // here.
                if (PhotoChooseUtil.chooseList.size() < 9 && resultCode == RESULT_OK) {
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String path = PhotoHandleUtils.saveBitmap(bm);
                    LogUtils.e("拍照的路径是 = " + path);
                    PhotoInfo mPhotoInfo = new PhotoInfo();
                    mPhotoInfo.setPath_file("file://" + path);
                    mPhotoInfo.setPath_absolute(path);
                    List<PhotoInfo> list = new ArrayList<PhotoInfo>();
                    list.add(mPhotoInfo);
                    PhotoChooseUtil.chooseList.addAll(list);
                    LogUtils.e("PhotoChooseUtil.chooseList.size() = " + PhotoChooseUtil.chooseList.size());
                    sendBroadcast(new Intent("photo_action_refresh"));
                }

                break;
        }
    }


    /**
     * Shows the player when recordPath is set and fills in the total length from the AMR file
     * without starting playback. m holds whole seconds, s minutes and add the remainder: a
     * duration of 125000 gives m=125, s=2 and add=5, shown as "2:05".
     */
    private void play() {
        long durtion = 0;
        setPlayer(recordPath, recordFile);
        LogUtils.e("获取录音结果: recordPath = " + recordPath
                + " 录音时长 = " + durtion);

        try {
            int m = (int) (RecordUtil.getAmrDuration(recordFile) / 1000);
            int s = m / 60;
            int add = m % 60;
            if (add < 10) {
                allTime.setText(new StringBuilder(String.valueOf(s)).append(":0").append(add).toString());
            } else {
                allTime.setText(new StringBuilder(String.valueOf(s)).append(":").append(add).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void setPlayer(String recordPath, File recordFile) {
        LogUtils.i("recordPath = " + recordPath);
        LogUtils.i("recordFile = null?" + (recordFile == null ? "空的" : " 不为空"));

        // A null or empty path hides the player; any other value shows it.
        if (recordPath != null && !"".equals(recordPath)) {
            setPalyerVisibilty(true);
        } else {
            setPalyerVisibilty(false);
        }
    }

    @OnClick(R.id.iv_delete)
    public void onDeleteSound(View view) {
        // On confirmation every piece of recording state is cleared, including the uploaded sound
        // string, so the next save sends no recording.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定删除该条录音吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hasSound = false;
                sound = "";
                recordFile = null;
                recordPath = "";
                setPalyerVisibilty(false);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    @OnClick(R.id.btn_save)
    private void onSaveClick(View view) {
        // Reads every form field back into the fields that updateHistory sends.
        name = et_name.getText().toString();
        sex = et_sex.getText().toString();
        age = et_age.getText().toString();
        symptom = et_symptom.getText().toString();
        illtime = et_sicktime.getText().toString();
        contnt = et_contnt.getText().toString();

        // The first empty field stops the save and only its message is shown. The toast appears
        // when getIsStrNotNull returns false.
        if (!StringUtil.getIsStrNotNull(name)) {
            showLongToast("请输入名字");
        } else if (!StringUtil.getIsStrNotNull(sex)) {
            showLongToast("请输入性别");
        } else if (!StringUtil.getIsStrNotNull(symptom)) {
            showLongToast("请输入症状描述");
        } else if (!StringUtil.getIsStrNotNull(illtime)) {
            showLongToast("请输入患病时间");
        } else if (!StringUtil.getIsStrNotNull(contnt)) {
            showLongToast("请输入症状医嘱等信息");
        } else {
            // Every photo in chooseList, whether downloaded or newly added, is compressed and
            // uploaded again; files keeps the compressed copies.
            int size = PhotoChooseUtil.chooseList.size();
            LogUtils.e("size = " + PhotoChooseUtil.chooseList.size());

            DialogFactory.showProgressDialog(this, "上传中...", false);

            if (size > 0) {
                hasPicture = true;
                photoPath.clear();
                for (PhotoInfo mPhotoInfo : PhotoChooseUtil.chooseList) {
                    photoPath.add(mPhotoInfo.getPath_absolute());
                }
                //压缩图片
                files = PhotoHandleUtils.compressPhoto(photoPath);
            }
            // A recording counts only if its file is still on disk.
            if (recordFile != null && recordFile.exists()) {
                hasSound = true;
            }

            // The four branches below are mutually exclusive and pick the upload path from the two
            // flags. With neither flag set, the record is updated at once with the current pics
            // and sound strings.
            if (hasPicture && !hasSound) {
                LogUtils.e("==================================只有图片");
                DialogFactory.showProgressDialog(this, "保存中...", false);
                uploadPic(TYPE_ONLY_PIC);

            }
            if (!hasPicture && hasSound) {
                LogUtils.e("==================================只有录音");
                DialogFactory.showProgressDialog(this, "保存中...", false);
                uploadSound(recordFile, TYPE_ONLY_SOUND);
            }
            if (hasPicture && hasSound) {
                LogUtils.e("==================================录音和图片");
                DialogFactory.showProgressDialog(this, "保存中...", false);
                // Both strings are emptied first, so mHandler's both-non-empty check waits for
                // this save's two results and not for older ones.
                pics = "";
                sound = "";
                uploadPic(TYPE_PIC_AND_SOUND);
                uploadSound(recordFile, TYPE_PIC_AND_SOUND);
            }
            if (!hasSound && !hasPicture) {
                LogUtils.e("==================================无图无录音");
                updateHistory();
            }
        }
    }

    /**
     * Uploads one recording. NetError or null posts FAIL_UPLOAD_SOUND and empties sound. A String
     * is stored as sound, and uploadType is posted so mHandler can continue.
     */
    private void uploadSound(File file, final int uploadType) {
        AccountDaoNet.saveSound(file, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError || t == null) {
                    DialogFactory.dismissDiolog();
                    Message msg = new Message();
                    msg.what = FAIL_UPLOAD_SOUND;
                    mHandler.sendMessage(msg);
                    showLongToast("上传录音失败,请重试");
                    sound = "";
                } else if (t instanceof String) {
                    Message msg = new Message();
                    sound = (String) t;
                    msg.what = uploadType;
                    mHandler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * Uploads the compressed files. NetError or null empties pics and posts FAIL_UPLOAD_PIC. A
     * String result is stored in pics, and uploadType is posted for mHandler.
     */
    private void uploadPic(final int uploadType) {
        AccountDaoNet.savePics(files, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError || t == null) {
                    DialogFactory.dismissDiolog();
                    showLongToast("上传图片失败,请重试");
                    pics = "";
                    Message msg = new Message();
                    msg.what = FAIL_UPLOAD_PIC;
                    mHandler.sendMessage(msg);

                } else if (t instanceof String) {
                    Message msg = new Message();
                    msg.what = uploadType;
                    mHandler.sendMessage(msg);
                    pics = (String) t;
                }

            }
        });
    }

    /**
     * Sends the edited record along with pics and sound; several fields go out as the fixed text
     * "暂无". Result code 1 shows a success toast and closes the screen. A NetError, any other code
     * or any other type keeps the screen open with a failure toast.
     */
    private void updateHistory() {
        DialogFactory.showProgressDialog(this, "修改中...", false);
        AccountDaoNet.updateHistory(patientId, historyid, illtime, "暂无", symptom, contnt, "暂无", "暂无", "暂无", pics, sound,
                new HttpReturnImp() {

                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof NetError) {
                            DialogFactory.dismissDiolog();
                            LogUtils.e("上传失败");
                            showLongToast("修改失败,请重试");
                        } else if (t instanceof Result) {
                            Result result = (Result) t;
                            int code = result.getCode();
                            switch (code) {
                                case 1:
                                    DialogFactory.dismissDiolog();
                                    showLongToast("修改成功");
                                    LogUtils.e("成功");
                                    finish();
                                    break;

                                default:
                                    DialogFactory.dismissDiolog();
                                    showLongToast("修改失败,请重试");

                                    break;
                            }
                        } else {
                            DialogFactory.dismissDiolog();
                            showLongToast("上传失败,请重试");
                        }
                    }
                });

    }


    /**
     * Creates a fresh MediaPlayer for each start. Any previous player is stopped and released
     * first, because a released player can't be used again. The empty check looks at recordPath,
     * and onCheckedChanged passes recordPath as filename.
     */
    private void play(String filename) {
        // 获取文件
        if (recordPath == null || "".equals(recordPath)) {
            LogUtils.e("播放路径 filename 为空");
            return;
        }
        // 如果播放器占用 先停止
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            // 资源释放为空后要从新new
            mp = null;
        }
        try {
            mp = new MediaPlayer();
            mp.reset();
            // 设置播放资源
            mp.setDataSource(filename);
            mp.prepare();
            // 成功后 初始化显示
            mp.seekTo(0);
            // The seek bar's range is the duration in ms, so its progress maps straight to seekTo
            // positions. A duration of 61000 gives m=61, s=1 and add=1, shown as "1:01".
            sb.setMax(mp.getDuration());
            sb.setProgress(0);
            isEnd = false;

            int m = mp.getDuration() / 1000;
            int s = m / 60;
            int add = m % 60;
            if (add < 10) {
                allTime.setText(new StringBuilder(String.valueOf(s)).append(":0").append(add).toString());
            } else {
                allTime.setText(new StringBuilder(String.valueOf(s)).append(":").append(add).toString());
            }
            currentTime.setText("0:00");

            // 播放结束的监听
            mp.setOnCompletionListener(this);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback and prepares the same player again, since a stopped MediaPlayer must be
     * prepared before it can start or seek.
     */
    private void stop() {
        if (mp != null) {
            mp.stop();
            try {
                mp.prepare();
                // 播放结束后 从新准备播放的资源
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新时间UI的显示
    private void updateTextView() {
        // 更新时间
        if (mp != null) {
            // Elapsed time uses the same minute:second format as the total, with a zero added for
            // seconds below 10.
            int m = (mp.getCurrentPosition() / 1000);
            int s = m / 60;
            int add = m % 60;
            if (add < 10) {
                currentTime.setText(new StringBuilder(String.valueOf(s)).append(":0").append(add).toString());
            } else {
                currentTime.setText(new StringBuilder(String.valueOf(s)).append(":").append(add).toString());
            }


            // 更新进度
            if (isEnd) {
                sb.setProgress(0);
                currentTime.setText("0:00");
            } else {
                sb.setProgress(mp.getCurrentPosition());
            }
        }
    }

    /**
     * Shows or removes the whole player row; GONE also frees its space in the layout.
     */
    private void setPalyerVisibilty(boolean visibilty) {
        if (visibilty) {
            ll_player.setVisibility(View.VISIBLE);
        } else {
            ll_player.setVisibility(View.GONE);
        }
    }

    //退出当前页面
    @OnClick(R.id.btn_edit_back)
    public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.et_sicktime)
    public void onSillTimeClick(View view) {
        // Captures today's date both as the dialog's starting date and as the upper limit checked
        // in onDateSet.
        Calendar d = Calendar.getInstance(Locale.CHINA);
        Date myDate = new Date();
        d.setTime(myDate);
        yearNow = d.get(Calendar.YEAR);
        monthNow = d.get(Calendar.MONTH);
        dayNow = d.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dlg = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT, this, yearNow, monthNow,
                dayNow);


        dlg.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Rejects any date after the one captured when the dialog opened, comparing the year, then
        // the month, then the day.
        if (year > yearNow) {
            showLongToast("请选择正确的年份");
            LogUtils.e("年不对");
        } else if (year == yearNow && monthOfYear > monthNow) {
            showLongToast("请选择正确的月份");
            LogUtils.e("月不对");
        } else if (year == yearNow && monthOfYear == monthNow
                && dayOfMonth > dayNow) {
            showLongToast("请选择正确的日期");
            LogUtils.e("日不对");
        } else {
            String monthOfYearStr;
            // monthOfYear is zero-based, so 1 is added, and month and day get a leading zero below
            // 10. Month 0, day 7 becomes "Y-01-07" for year Y.
            if (monthOfYear + 1 <= 9) {
                monthOfYearStr = "0" + (monthOfYear + 1);

            } else {
                monthOfYearStr = new StringBuilder(String.valueOf(monthOfYear + 1)).toString();
            }

            String dayOfMonthStr;
            if (dayOfMonth < 10) {
                dayOfMonthStr = "0" + dayOfMonth;

            } else {
                dayOfMonthStr = new StringBuilder(String.valueOf(dayOfMonth)).toString();
            }
            sickTime = new StringBuilder(String.valueOf(year)).append("-").append(monthOfYearStr).append("-").append(dayOfMonthStr).toString();
            et_sicktime.setText(new StringBuilder(sickTime).toString());
            LogUtils.e("sickTime = " + sickTime);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player so it stops holding the audio resources once the screen is gone.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        //最好图片选择的数据缓存清空
        PhotoChooseUtil.chooseList.clear();
        unregisterReceiver(mReceiver);
        // 删除图片
        if (files != null && files.size() > 0) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        // Stops the timer runnable from posting itself again.
        isActive = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; progress set by the timer or by onCompletion arrives with fromUser
        // false. Drags are also ignored after playback ends, until play starts again.
        if (fromUser) {
            if (mp != null && recordFile != null && recordFile.exists() && !isEnd) {
                mp.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 播放声音
        if (!isChecked) {
            // Unchecking stops playback. Checking builds a new player from recordPath and starts
            // it from 0.
            stop();
            LogUtils.e("停止播放");
        } else {
            // 存在的情况下 播放声音
            play(recordPath);
            LogUtils.e("开始播放");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放结束
        if (sb != null) {
            // isEnd makes the timer show 0:00 and blocks seeking until the next play resets it.
            isEnd = true;
            sb.setProgress(0);
        }
        // The listener is removed while unchecking the play box, so this reset doesn't call
        // onCheckedChanged and stop(); it is then put back.
        cb_play.setOnCheckedChangeListener(null);
        cb_play.setChecked(false);
        cb_play.setOnCheckedChangeListener(this);
    }

}
