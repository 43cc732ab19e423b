/*
 * Records a voice note in a dialog-sized window and hands the resulting audio file back to the
 * caller. Recording starts as soon as the view is set up. A background thread samples the
 * recorder's amplitude every 200 ms and posts a message, and a main-thread Handler then picks the
 * matching volume image. tv_ok returns the file and its path with RESULT_OK. tv_cancel or a touch
 * outside stops the recorder, deletes the file and returns RESULT_CANCELED, and onDestroy ends the
 * polling loop and stops the recorder.
 */
package com.belreria.user.homepage.case_history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.MediaRecordHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class RecordInCaseHistoryActivity extends UserBaseActivity {

    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;

    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;

    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;

    private double voiceValue;
    private Thread mThread;
    private MediaRecordHelper mRecordUtil;
    private File recordFile; // 录制好的声音文件;
    private String recordPath;
    private boolean isRecording = false;

    @Override
    protected void findViewByID() {

        // FLAG_NOT_TOUCH_MODAL lets touches outside this window pass to the windows behind it
        // instead of being consumed here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setContentView(R.layout.activity_record_layout);
        ViewUtils.inject(this);

        WindowManager m = getWindowManager();
        Display mDisplay = m.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);
        // The window is 80% of the display width, for example 864 px on a 1080 px wide screen, and
        // as tall as its content.
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        mRecordUtil = new MediaRecordHelper(this);
        startRecord();
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // 调用录音、并显示dialog
        recordPath = FileUtil.getAudioCache(this) + System.currentTimeMillis() + ".amr";
        mRecordUtil.start(recordPath);
        showVoiceDialog();
    }

    /**
     * 根据当前声音分贝显示音量图片
     */
    private void showVoiceDialog() {
        isRecording = true;
        // Views may only change on the main thread, so the worker only updates voiceValue and
        // signals mDismissHandler.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop normally ends through the isRecording check, which onDestroy clears.
                while (voiceValue != -1) {
                    // 声音强度：mRecordUtil.getAmplitude()
                    voiceValue = mRecordUtil.getAmplitude() * 2700.0;
                    Log.d("test", "录音音量：" + voiceValue);
                    // 切换音量图片
                    mDismissHandler.sendEmptyMessage(0);
                    if (!isRecording)
                        break;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setDialogImage();
            }
        }
    };

    /**
     * Picks one of eight images by the scaled volume; values from 200 to 400, exact band edges
     * such as 800, and values of 12000 or more match no branch, so the previous image stays.
     */
    private void setDialogImage() {
        if (voiceValue < 200) {
            iv_voice.setImageResource(R.drawable.icon_record_1);
        } else if (voiceValue > 400 && voiceValue < 800) {
            iv_voice.setImageResource(R.drawable.icon_record_2);
        } else if (voiceValue > 800 && voiceValue < 1600) {
            iv_voice.setImageResource(R.drawable.icon_record_3);
        } else if (voiceValue > 1600 && voiceValue < 3200) {
            iv_voice.setImageResource(R.drawable.icon_record_4);
        } else if (voiceValue > 3200 && voiceValue < 5000) {
            iv_voice.setImageResource(R.drawable.icon_record_5);
        } else if (voiceValue > 5000 && voiceValue < 7000) {
            iv_voice.setImageResource(R.drawable.icon_record_6);
        } else if (voiceValue > 7000 && voiceValue < 10000) {
            iv_voice.setImageResource(R.drawable.icon_record_7);
        } else if (voiceValue > 10000 && voiceValue < 12000) {
            iv_voice.setImageResource(R.drawable.icon_record_8);
        }
    }

    private void stopRecord() {
        // 停止录音
        mRecordUtil.stop();
    }

    @OnClick({R.id.tv_cancel})
    public void onCancel(View view) {
        stopRecord();
        LogUtils.e("录音取消后停止");
        // The file is rebuilt from the path, and it is deleted only if the recorder actually
        // created it.
        recordFile = new File(recordPath);
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @OnClick({R.id.tv_ok})
    public void onOkClick(View view) {
        stopRecord();
        LogUtils.e("录音确认后停止");
        recordFile = new File(recordPath);
        // 将录制的文件返回到病例记录中

        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // The caller can read the result either as the File under "file" or as the path String
        // under "path".
        mBundle.putSerializable("file", recordFile);
        mBundle.putSerializable("path", recordPath);
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the polling thread's loop; leaving without tv_ok or tv_cancel
        // stops the recorder too.
        isRecording = false;
        stopRecord();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the dialog window cancels it the same way as tv_cancel.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Passing null is enough because onCancel does not use its View argument.
            onCancel(null);
            return true;
        }
        return super.onTouchEvent(event);
    }

}
