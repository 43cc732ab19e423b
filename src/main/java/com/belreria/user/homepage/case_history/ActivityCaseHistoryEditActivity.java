/*
 * Lets the user edit a patient's case-history record, or create one when no history id arrives,
 * and saves it to the server. Patient data comes from the Intent extras, and the stored record
 * with its picture and audio attachments is fetched by history id. Pictures are kept in photoUris,
 * and a bottom popup adds them from the camera or gallery. Audio comes from a recording screen and
 * plays through an inline MediaPlayer, with a seek bar refreshed once a second. On save, new
 * pictures and the recording upload first, and mHandler sends the record once the upload results
 * are stored.
 */
package com.belreria.user.homepage.case_history;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Annex;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.MediaRecordHelper;
import com.belreria.user.util.ShowToast;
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
 * 更新病例界面
 * 
 */

public class ActivityCaseHistoryEditActivity extends UserBaseActivity 
implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, MediaPlayer.OnCompletionListener {
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	@ViewInject(R.id.btn_edit_back)
	private Button btn_edit_back;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_sex)
	private EditText et_sex;
	@ViewInject(R.id.et_age)
	private EditText et_age;
	@ViewInject(R.id.et_sicktime)
	private TextView et_sicktime;
	@ViewInject(R.id.et_symptom)
	private EditText et_symptom;
	@ViewInject(R.id.et_contnt)
	private EditText et_contnt;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.rl_uploadPic)
	private RelativeLayout rl_uploadPic;
	@ViewInject(R.id.rl_record)
	private RelativeLayout rl_record;
	@ViewInject(R.id.noScrollgridview)
	private CalendarGridView noScrollgridview;
	@ViewInject(R.id.sb)
	private SeekBar sb;
	@ViewInject(R.id.tv_all_time)
	private TextView allTime;
	@ViewInject(R.id.tv_current_time)
	private TextView currentTime;
	@ViewInject(R.id.cb_play)
	private CheckBox cb_play;
	@ViewInject(R.id.ll_player)
	private LinearLayout ll_player;
	@ViewInject(R.id.iv_delete)
	private ImageView iv_delete;
	private String details;
	private String patientId;
	private String patientName = "";
	private String sickTime = "";
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private PhotoAddAdapter adapter;
	/**
	 * Message codes for mHandler: the two failure codes end the save with a toast, and the three
	 * TYPE codes say which uploads this save started, so the handler knows when the record can be
	 * sent.
	 */
	private final int FAIL_UPLOAD_PIC = 1;
	private final int FAIL_UPLOAD_SOUND = 3;
	private final int TYPE_ONLY_PIC = 5;
	private final int TYPE_ONLY_SOUND= 6;
	private final int TYPE_PIC_AND_SOUND = 7;
	private String pics = "";
	private String sound = "";
	/**
	 * The code treats index 0 as the add slot and every later entry as a picture, either an http
	 * URL already on the server or a local content URI still to be uploaded.
	 */
	private List<String> photoUris = new ArrayList<String>();
	private String name = "";
	private String age = "";
	private String symptom = "";
	private String contnt = "";
	private String sex = "";
	private String illtime = "";
	protected static final int EDIT_PHOTOES = 12;
	private boolean hasPicture;
	private boolean hasSound;
	/**
	 * A value below 1 means no record exists yet, so getNetData loads nothing and updateHistory
	 * creates a record instead of updating one.
	 */
	private int historyid;
	private MediaPlayer mp;
	/**
	 * Today's date, captured when the picker opens, so onDateSet can reject any date after today.
	 */
	private int yearNow;
	private int monthNow;
	private int dayNow;
	
	private static final int RECORD_AUDIO = 13;
	private File recordFile = null;
	private String recordPath = "";
	private boolean isActive = true;//录音时长线程使用标识
	private boolean isEnd = false;//是否播放完毕
	private Handler handler = new Handler();
	/**
	 * Ticks once a second to refresh the playback time and seek bar. The first run happens on the
	 * thread started in findViewByID, but each later run is posted to handler, which was created
	 * with the activity on the main thread. It stops once isActive is false, which onDestroy sets.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted() && isActive) {
				updateTextView();
				handler.postDelayed(mRunnable, 1000);
			}
		}
	};
	
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_update_case_layout);
		ViewUtils.inject(this);
		// Starts the playback-time ticker, which keeps running for the life of the screen, even
		// while nothing plays.
		new Thread(mRunnable).start();
		// Name and sex come from the patient passed in, so they are shown but can't be edited.
		et_name.setEnabled(false);
		et_sex.setEnabled(false);
		et_contnt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// While a finger is down or moving, the ScrollView is told not to take the
				// gesture, so the multi-line text box can scroll its own text. The lift releases
				// that hold, and returning false lets the EditText still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}

				return false;
			}
		});
		// The shown window is the anchor for showing the popup.
		parentView = getWindow().getDecorView();
		init();
		// The player stays hidden until a recording is loaded or recorded.
		setPalyerVisibilty(false);
	}

	
	private void init() {
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new PhotoAddAdapter(this, photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the add cell and opens the source popup. Any other cell opens the
				// viewer, with delete allowed, on the picture list without the add slot, so the
				// grid position shifts down by one. For example, grid position 3 opens viewer
				// index 2.
				if (position == 0) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent mIntent = new Intent(context, ActivityPhotoViewer.class);
					mIntent.putExtra("position", position - 1);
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
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FAIL_UPLOAD_PIC:
					showLongToast("修改失败,请重试");
					DialogFactory.dismissDiolog();
					LogUtils.e("图片上传失败");
					break;
				case FAIL_UPLOAD_SOUND:
					showLongToast("修改失败,请重试");
					DialogFactory.dismissDiolog();
					LogUtils.e("录音上传失败");
					break;
				case TYPE_ONLY_PIC:
					updateHistory();
					break;
				case TYPE_ONLY_SOUND:
					updateHistory();
					break;
				// The picture and sound uploads run at the same time and both send this code. The
				// record is saved once both results are stored; the other upload's message, if
				// still waiting, is dropped so that it is saved only once.
				case TYPE_PIC_AND_SOUND:
					if (!"".equals(pics) && !"".equals(sound)) {
						removeMessages(TYPE_PIC_AND_SOUND);
						updateHistory();
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * Builds the bottom popup with three buttons: camera, gallery and cancel. Each button
	 * dismisses the popup and clears the slide-in animation before acting, and tapping the popup's
	 * root view dismisses it as well.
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
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The add slot is left out of the count checked against the limit.
				if(photoUris.size() - 1 < 9){
					GetImageUtils.openCameraImage(ActivityCaseHistoryEditActivity.this);
				}else{
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				if(photoUris.size() - 1 < 9){
					GetImageUtils.openLocalImage(ActivityCaseHistoryEditActivity.this);
				}else{
					ShowToast.showToast("最多选择9张图片");
				}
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
	
	/**
	 * Reads the patient id, name, sex, history id and stored fields from the extras, and fills the
	 * read-only fields only when extras are present. If there are none, historyid stays 0.
	 */
	@Override
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		if(mIntent != null && mIntent.getExtras() != null){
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
	
	/**
	 * Sex arrives as a code: "1" shows as male and "0" as female. Any other value leaves the field
	 * as it was, and onSaveClick then stops if it is empty.
	 */
	private void setData(){
		if(!"".equals(patientName) && patientName != null){
			et_name.setText(patientName);
		}
		if("1".equals(sex)){
			et_sex.setText("男");
		}
		if("0".equals(sex)){
			et_sex.setText("女");
		}
	}

	/**
	 * Loads the stored record for an existing history id, fills the symptom, date and details
	 * fields, and sorts the attachments by type.
	 */
	@Override
	protected void getNetData() {
		super.getNetData();
		if (historyid < 1) {
			LogUtils.e("找不到historyid");
		} else {
			DialogFactory.showProgressDialog(this, "请稍后...", false);
			AccountDaoNet.getHistoryDetails(historyid, new HttpReturnImp() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void HttpResult(T result) {
					DialogFactory.dismissDiolog();
					if (result instanceof Map<?, ?>) {
						Map<String, Object> map = (Map<String, Object>) result;
						symptom = (String) map.get("SYMPTOM");
						illtime = (String) map.get("ILLTIME");
						details = (String) map.get("DETAILS");
						et_symptom.setText(symptom);
						et_sicktime.setText(illtime);
						et_contnt.setText(details);
						// The attachment list is turned back into a JSON string and parsed with
						// fastjson into Annex objects.
						String temp = map.get("annexList").toString();
						LogUtils.e("resul =" + temp);
						List<Annex> annexs = JSON.parseArray(temp, Annex.class);
						List<String> picUrl = new ArrayList<String>();
						List<String> soundUrl = new ArrayList<String>();
						int size = annexs.size();
						if(size > 0){
							for(int i = 0; i < size; i++){
								LogUtils.e(""+annexs.get(i).getAnnexType());
								LogUtils.e(""+annexs.get(i).getAnnexUrl());
								// Type 0 is a recording and type 1 a picture. Attachments of any
								// other type are ignored.
								if (annexs.get(i).getAnnexType() == 0) {
									soundUrl.add(annexs.get(i).getAnnexUrl());
								} else if (annexs.get(i).getAnnexType() == 1) {
									picUrl.add(annexs.get(i).getAnnexUrl());
								}
							}
						}
						if(!picUrl.isEmpty()){
							// Server pictures keep their http URLs, and uploadPic relies on that
							// prefix to send them back without uploading them again.
							photoUris.addAll(picUrl);
							adapter.notifyDataSetChanged();
						}
						if(!soundUrl.isEmpty()){
							getSound(soundUrl);
						}
					}

				}
			});
		}
	}
	
	
	/**
	 * Only the first recording URL is used. It is downloaded into the audio cache under a name
	 * built from the current time in milliseconds, so each download gets its own file. On success
	 * the file becomes the current recording and the player is shown. On failure the player stays
	 * hidden.
	 */
	private void getSound(List<String> soundUrl){
		String url = soundUrl.get(0);
		LogUtils.e("服务器录音地址是:" + url);
		String fileName = FileUtil.getAudioCache(this) + System.currentTimeMillis() + ".amr";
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
					public void onFailure(HttpException exception, String message) {
						LogUtils.e("下载录音文件失败....");
						setPalyerVisibilty(false);
					}
				});
	}
	
	@OnClick(R.id.rl_record)
	public void onRecordClick(View view){
		// Any playback is stopped before the recording screen opens, so it does not keep playing
		// underneath.
		if(mp != null && mp.isPlaying()){
			mp.stop();
		}
		startActivityForResult(new Intent(this, RecordInCaseHistoryActivity.class), RECORD_AUDIO);
	}
	
	
	@OnClick(R.id.rl_uploadPic)
	public void onUploadPicClick(View view){
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
	
	
	@Override
	protected void setListener() {
		super.setListener();
		sb.setOnSeekBarChangeListener(this);
		cb_play.setOnCheckedChangeListener(this);
	}
	
	
	/**
	 * Handles results only when the child screen returns RESULT_OK, and a cancelled screen changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_PHOTOES:
				// The viewer returns the pictures that are left after deletions. The list is
				// rebuilt as the old add slot followed by those pictures, so the add cell stays at
				// index 0.
				List<String> pathes = data.getStringArrayListExtra("image_pathes");
				String add = photoUris.get(0);
				photoUris.clear();
				photoUris.add(add);
				photoUris.addAll(pathes);
				adapter.notifyDataSetChanged();
				break;
			// Both request codes deliver a picture URI through GetImageUtils. The file behind it
			// is compressed in place, and the URI is added as a new local picture.
			case 5001:
			case 5002:
				Uri imageUri = GetImageUtils.getImageUri(data, requestCode);
				BitmapUtils.compressImageFromFileAndSave(FileUtil.getFilePathFromUri(context, imageUri));
				photoUris.add(imageUri.toString());
				adapter.notifyDataSetChanged();
				break;
			// The recording screen returns the path and the File as Serializable extras. Both
			// become the current recording.
			case RECORD_AUDIO:
				Bundle mBundle = data.getExtras();
				recordPath = (String)mBundle.getSerializable("path");
				recordFile = (File)mBundle.getSerializable("file");
				play();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Shows the player for the current recording and sets the total-time label from the AMR file's
	 * length. It does not start playback. For example, a 75-second file gives 75 / 60 = 1 and 75 %
	 * 60 = 15, shown as "1:15", and 65 seconds shows as "1:05" because of the zero padding.
	 */
	private void play(){
		long durtion = 0;
		setPlayer(recordPath);
		LogUtils.e("获取录音结果: recordPath = " + recordPath + " 录音时长 = " + durtion);
		try {
			 durtion = MediaRecordHelper.getAmrDuration(recordFile)/1000;
			 int m = (int) durtion;
			 int s = m/60;
			 int add = m%60;
			 if(add < 10){
				 allTime.setText(s + ":0" + add);
			 }else{
				 allTime.setText(s + ":" + add);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void setPlayer(String recordPath){
		setPalyerVisibilty(!CommonUtils.isTextEmpty(recordPath));
	}
	
	
	/**
	 * 删除录音
	 * @param view
	 */
	@OnClick(R.id.iv_delete)
	public void onDeleteSound(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定删除该条录音吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the local recording state is cleared. The next save then has no sound and
				// sends an empty sound value with the record.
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
	
	
	/**
	 * Checks the required fields, then picks one of four save paths from whether there are
	 * pictures and a recording.
	 */
	@OnClick(R.id.btn_save)
	private void onSaveClick(View view){
		name = et_name.getText().toString();
		sex = et_sex.getText().toString();
		age = et_age.getText().toString();
		symptom = et_symptom.getText().toString();
		illtime = et_sicktime.getText().toString();
		contnt = et_contnt.getText().toString();
		// A false result from isStrNotNull is treated as missing input, so each empty field stops the
		// save with its own prompt.
		if(!StringUtil.isStrNotNull(name)){
			showLongToast("请输入名字");
			return;
		}
		if(!StringUtil.isStrNotNull(sex)){
			showLongToast("请输入性别");
			return;
		}
		if(!StringUtil.isStrNotNull(symptom)){
			showLongToast("请输入症状描述");
			return;
		}
		if(!StringUtil.isStrNotNull(illtime)){
			showLongToast("请输入患病时间");
			return;
		}
		if(!StringUtil.isStrNotNull(contnt)){
			showLongToast("请输入症状医嘱等信息");
			return;
		}
		DialogFactory.showProgressDialog(this, "请稍后...", false);
		// More than the add slot in the list means at least one picture, whether from the server
		// or local.
		hasPicture = photoUris.size() > 1 ? true : false;
		// A recording that is still on disk counts as sound even if it was never downloaded
		// through getSound.
		if(recordFile != null && recordFile.exists()){
			hasSound = true;
		}
		if(hasPicture && !hasSound){
			LogUtils.e("==================================只有图片");
			DialogFactory.showProgressDialog(this, "保存中...", false);
			uploadPic(TYPE_ONLY_PIC);
		}
		if(!hasPicture && hasSound){
			LogUtils.e("==================================只有录音");
			DialogFactory.showProgressDialog(this, "保存中...", false);
			uploadSound(recordFile, TYPE_ONLY_SOUND);
		}
		if(hasPicture && hasSound){
			LogUtils.e("==================================录音和图片");
			DialogFactory.showProgressDialog(this, "保存中...", false);
			// Both results are cleared before the two uploads start together, so mHandler waits
			// for two fresh values rather than one left over from an earlier save.
			pics = "";
			sound = "";
			uploadPic(TYPE_PIC_AND_SOUND);
			uploadSound(recordFile, TYPE_PIC_AND_SOUND);
		}
		// With nothing to upload, the record is sent at once with the current pics and sound
		// values.
		if(!hasSound && !hasPicture){
			LogUtils.e("==================================无图无录音");
			updateHistory();
		}
	}
	
	
	/**
	 * Uploads the recording file. On success the returned string becomes sound, and uploadType is
	 * posted so mHandler can send the record. On failure or a null result, sound is cleared and
	 * FAIL_UPLOAD_SOUND is posted, which ends the save.
	 */
	private void uploadSound(File file, final int uploadType){
		AccountDaoNet.saveSound(file, new HttpReturnImp() {
			
			@Override
			public <T> void HttpResult(T result) {
				if (result instanceof NetError || result == null) {
					DialogFactory.dismissDiolog();
					Message msg = new Message();
					msg.what = FAIL_UPLOAD_SOUND;
					mHandler.sendMessage(msg);
					showLongToast("上传录音失败,请重试");
					sound = "";
					return;
				}
				// A non-null result that is neither a NetError nor a String posts nothing, so the
				// progress dialog stays open.
				if(result instanceof String){
					Message msg = new Message();
					sound = (String)result;
					msg.what = uploadType;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	
	/**
	 * Index 0 is skipped. Pictures already on the server are sent back by their URLs; each other
	 * URI is resolved to a file path and uploaded.
	 */
	private void uploadPic(final int uploadType){
		// Splits the pictures into server URLs, joined with a comma after each, and local files to
		// upload.
		int size = photoUris.size();
		List<String> picUpload = new ArrayList<String>(size - 1);
		String uri;
		final StringBuilder saved = new StringBuilder();
		for(int i = 1; i < size; i++){
			uri = photoUris.get(i);
			if (uri.startsWith("http")) {
				saved.append(uri).append(",");
				continue;
			}
			picUpload.add(FileUtil.getFilePathFromUri(context, Uri.parse(uri)));
		}
		// When every picture is already on the server, the trailing comma is cut and the code is
		// posted at once. For example, two URLs give "a,b," and then "a,b".
		if (picUpload.isEmpty()) {
			pics = saved.substring(0, saved.length() - 1);
			mHandler.sendEmptyMessage(uploadType);
			return;
		}
		AccountDaoNet.savePics(picUpload, new HttpReturnImp() {
			
			@Override
			public <T> void HttpResult(T result) {
				if(result instanceof NetError || result == null){
					DialogFactory.dismissDiolog();
					showLongToast("上传图片失败,请重试");
					pics = "";
					Message msg = new Message();
					msg.what = FAIL_UPLOAD_PIC;
					mHandler.sendMessage(msg);
					return;
				}
				// pics becomes the joined server URLs followed by the uploaded result, so each
				// picture kept from before the edit is sent again with the new ones.
				if(result instanceof String){
					Message msg = new Message();
					msg.what = uploadType;
					mHandler.sendMessage(msg);
					pics = saved + (String)result;
				}
				
			}
		});
	}
	
	
	/**
	 * Creates a new record for the patient, with fixed placeholder text for the fields this screen
	 * does not edit. A Result code of 1 means it was saved and closes the screen, and any other
	 * code or a NetError shows a retry message.
	 */
	private void addNewHistory(){
		DialogFactory.showProgressDialog(this, "保存中...", false);
		AccountDaoNet.addHistory(patientId, illtime, "暂未填写", symptom, contnt, "暂未填写", "暂未填写", "暂未填写",
				pics, sound, new HttpReturnImp() {
					
			@Override
			public <T> void HttpResult(T result) {
				if(result instanceof NetError){
					DialogFactory.dismissDiolog();
					showLongToast("保存失败,请重试");
				}else if(result instanceof Result){
					DialogFactory.dismissDiolog();
					int code = ((Result)result).getCode();
					DialogFactory.dismissDiolog();
					switch (code) {
					case 1:
						Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					default:
						showLongToast("保存失败,请重试");
						break;
					}
				}
			}
		});
	}
	
	
	/**
	 * Sends the record through the create path when there is no history id, or updates the
	 * existing record otherwise. Code 1 closes the screen. A NetError, any other code, or any
	 * other result type shows a failure message and keeps the screen open.
	 */
	private void updateHistory(){
		DialogFactory.showProgressDialog(this, "修改中...", false);
		if(historyid < 1){
			addNewHistory();
		}else{
			AccountDaoNet.updateHistory(patientId, historyid, illtime, "暂无", symptom, contnt, "暂无", "暂无", "暂无", pics, sound, new HttpReturnImp() {
				
				@Override
				public <T> void HttpResult(T result) {
					if(result instanceof NetError){
						DialogFactory.dismissDiolog();
						LogUtils.e("上传失败");
						showLongToast("修改失败,请重试");
					}else if(result instanceof Result){
						int code = ((Result)result).getCode();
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
				}else{
					DialogFactory.dismissDiolog();
					showLongToast("上传失败,请重试");
				}
				
			}
			});
		}
	}
	
	
	/**
	 * Starts playing the file from the beginning. The early return checks the recordPath field,
	 * not the argument, and every caller passes recordPath.
	 */
	private void play(String filename){
		if(recordPath == null || "".equals(recordPath)){
			LogUtils.e("播放路径 filename 为空");
			return;
		}
		// Any earlier player is stopped and released first, so only one MediaPlayer holds the
		// audio at a time.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		try {
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(filename);
			mp.prepare();
			mp.seekTo(0);
			// The seek bar works in milliseconds of audio, the same unit as getCurrentPosition and
			// seekTo.
			sb.setMax(mp.getDuration());
			sb.setProgress(0);
			isEnd = false;
			int m = mp.getDuration() / 1000;
			int s = m / 60;
			int add = m % 60;
			if(add < 10){
				allTime.setText(s + ":0" + add);
			}else{
				allTime.setText(s + ":" + add);
			}
			currentTime.setText("0:00");
			mp.setOnCompletionListener(this);
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mp != null) {
				mp.release();
				mp = null;
			}
			// The listener is detached while the box is unchecked, so onCheckedChanged does not
			// fire and call stop on a player that is already gone.
			cb_play.setOnCheckedChangeListener(null);
			cb_play.setChecked(false);
			cb_play.setOnCheckedChangeListener(this);
		}
	}
	
	
	/**
	 * Stops playback and prepares the player again, which puts a stopped MediaPlayer back into a
	 * state where it can start.
	 */
	private void stop(){
		if(mp != null){
			mp.stop();
			try {
				mp.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Shows the playback position as m:ss, with the same padding as the total time. Once playback
	 * has ended, the bar and the label read zero instead, so the last position does not linger.
	 */
	private void updateTextView(){
		if(mp != null){
			int m = mp.getCurrentPosition()/1000;
			int s = m/60;
			int add = m%60;
			if(add < 10){
				currentTime.setText(s + ":0" + add);
			}else{
				currentTime.setText(s + ":" + add);
			}
			if(isEnd){
				sb.setProgress(0);
				currentTime.setText("0:00");
			}else{
				sb.setProgress(mp.getCurrentPosition());
			}
		}
	}
	
	
	/**
	 * Shows or removes the whole player row. GONE also frees the space the row took in the layout.
	 */
	private void setPalyerVisibilty(boolean visibilty){
		if(visibilty){
			ll_player.setVisibility(View.VISIBLE);
		}else{
			ll_player.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.btn_edit_back)
	public void onBackClick(View view){
		finish();
	}
	
	/**
	 * Opens a date picker set to today and stores today's parts for the check in onDateSet.
	 */
	@OnClick(R.id.et_sicktime)
	public void onSillTimeClick(View view){
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		yearNow = d.get(Calendar.YEAR);
		monthNow = d.get(Calendar.MONTH);
		dayNow = d.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dlg = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT,this,yearNow,monthNow,dayNow);
		dlg.show();
	}


	/**
	 * Rejects any date after today, checking year, then month, then day. A valid date becomes
	 * yyyy-MM-dd text in the sick-time field, which onSaveClick reads back as the illness time.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (year > yearNow) {
			showLongToast("请选择正确的年份");
			LogUtils.e("年不对");
		} else if (year == yearNow && monthOfYear > monthNow) {
			showLongToast("请选择正确的月份");
			LogUtils.e("月不对");
		} else if (year == yearNow && monthOfYear == monthNow && dayOfMonth > dayNow) {
			showLongToast("请选择正确的日期");
			LogUtils.e("日不对");
		} else {
			String monthOfYearStr;
			// DatePicker months start at 0, so a value of 2 becomes "03". Months and days under 10
			// are padded to two digits.
			if(monthOfYear + 1 <= 9){
				monthOfYearStr = "0" + (monthOfYear + 1);
			}else{
				monthOfYearStr = "" + (monthOfYear + 1);
			}
			String dayOfMonthStr;
			if(dayOfMonth < 10){
				dayOfMonthStr = "0" + dayOfMonth;
			}else{
				dayOfMonthStr = "" + dayOfMonth;
			}
			sickTime = year + "-" + monthOfYearStr + "-" + dayOfMonthStr;
			et_sicktime.setText("" + sickTime);
			LogUtils.e("sickTime = " + sickTime);
		}
	}


	/**
	 * Seeks only when the user drags the bar and the recording file exists. After playback ends,
	 * dragging does nothing until play starts it again.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser && mp!=null && recordFile != null && recordFile.exists() && !isEnd){
			mp.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * The play checkbox is the only control for playback. Checking it always starts the recording
	 * again from the beginning, and unchecking stops it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked){
			stop();
			LogUtils.e("停止播放");
		}else{
			play(recordPath);
			LogUtils.e("开始播放");
		}
	}


	/**
	 * Marks playback as ended, so the ticker shows zero, and resets the bar.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(sb != null){
			isEnd = true;
			sb.setProgress(0);
		}
		// The checkbox is unchecked with its listener detached, so stop is not called on a player
		// that has already finished.
		cb_play.setOnCheckedChangeListener(null);
		cb_play.setChecked(false);
		cb_play.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Ends the ticker loop and removes any pending tick before releasing the player, so no tick
	 * reads a released MediaPlayer.
	 */
	@Override
	protected void onDestroy() {
		isActive = false;
		handler.removeCallbacks(mRunnable);
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
}
