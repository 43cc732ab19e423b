/*
 * Renders case history records, each a Map, as text fields, an attachment image grid and a voice
 * clip with a play toggle and a seek bar. getView parses each record's annexList JSON. Entries of
 * type "0" give the audio, mapped to a local cached .amr path, and all other entries are image
 * URLs fed to a RefundGridViewAdapter grid, where a tap opens ActivityPhotoViewer. One MediaPlayer
 * field is shared by all rows: play releases any existing player before creating a new one, stop
 * releases it, and each holder's runnable refreshes the current time and seek bar once a second
 * while audio plays.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.MediaRecordHelper;
import com.belreria.user.views.CalendarGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaseHistoryAdapter extends BaseAdapter{
	private Context context;
	private List<Map> list;
	private LayoutInflater inflater;
	private MediaPlayer mMediaPlayer;
	private int width;
	/**
	 * Overwritten by every getView call whose record has audio; rows capture their own copy in
	 * playFile.
	 */
	private String audioPath="";
	private RefundGridViewAdapter adapter;
	public CaseHistoryAdapter(Context context, List<Map> list, int width, MediaPlayer mMediaPlayer) { 
		this.context = context;
		this.list = list;
		this.width = width;
		this.mMediaPlayer = mMediaPlayer;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map map = list.get(position);
		ViewHolder holder;
		// xUtils ViewUtils.inject fills the holder's @ViewInject fields from the inflated layout
		// once, and the tag carries the holder for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.case_history_list_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_msg.setText(""+map.get("PATIENTNAME"));//病历标题
		holder.tv_symptom.setText("症状简述:"+map.get("SYMPTOM"));
		holder.tv_time.setText("患病时间:"+map.get("ILLTIME"));
		holder.tv_symptom_detail.setText(""+map.get("DETAILS"));
		String audioUrl="";
		final ArrayList<String> picList = new ArrayList<>();
		List<Map> fileList = JSON.parseArray(""+map.get("annexList"), Map.class);//病历补充文件
		for (int i = 0; i < fileList.size(); i++) {
			if((""+fileList.get(i).get("annexType")).equals("0")){
				audioUrl=""+fileList.get(i).get("annexUrl");
				// The local name comes from the URL's last path segment, cut at its first dot,
				// plus "c.amr". Example: ".../voice/ab12.amr" becomes the audio cache dir +
				// "ab12c.amr".
				audioPath = FileUtil.getAudioCache(context) + audioUrl.split("/")[audioUrl.split("/").length - 1].split("\\.")[0]+"c.amr";
			}else{
				picList.add(""+fileList.get(i).get("annexUrl"));//病历中图片	
			}
		}
		// Copied into a final so the listeners below keep this row's path after later getView
		// calls change the field.
		final String playFile=this.audioPath;
		if(picList.size()>=1){
			holder.lay_img.setVisibility(View.VISIBLE);
			String[] gridViewImagePathes = new String[picList.size()];
			for (int i = 0; i < picList.size(); i++) {
				gridViewImagePathes[i] = picList.get(i);
			}
			// The column width is width minus a quarter of tv_img's width. Example: 720 and 200
			// give 670. Before layout, getWidth() returns 0 and the full width is passed.
			adapter = new RefundGridViewAdapter(context, gridViewImagePathes, width-holder.tv_img.getWidth()/4);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent mIntent = new Intent(context,ActivityPhotoViewer.class);
					mIntent.putExtra("position", position);
					mIntent.putStringArrayListExtra("image_pathes", picList);
					context.startActivity(mIntent);
				}
			});
		}else{
			holder.lay_img.setVisibility(View.GONE);
		}
		// The audio row is shown only when a type-"0" attachment was found.
		if(audioUrl.equals("")){
			holder.lay_audio.setVisibility(View.GONE);
		}else{
			holder.lay_audio.setVisibility(View.VISIBLE);
		}
		// The total length is read from the AMR file without creating a player. If
		// MediaRecordHelper throws an IOException, the duration stays 0 and "0:00" is shown.
		showTime(playFile,holder.tv_all_time);
		final ViewHolder holder1=holder;
		// Checking tags the seek bar with this row's file and then plays it. Because play compares
		// that tag with the file, the check passes for the row that was tapped. Unchecking stops
		// playback.
		holder.btn_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
            @Override            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                
            	if(!isChecked){
            		stop(holder1);
            		LogUtils.e("停止播放");
            	}else{
            		holder1.sb.setTag(playFile);
            		play(holder1.tv_current,holder1.tv_all_time,playFile,holder1.sb,holder1);
            		LogUtils.e("开始播放");
            	}
            }
        });
		holder.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		     public void onStopTrackingTouch(SeekBar seekBar) {
		     }
			
		     @Override
		     public void onStartTrackingTouch(SeekBar seekBar) {   
		     }
			
		     @Override
		     public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {   
		         // Only user drags seek. The setProgress calls in updateTextView arrive with
		         // fromUser false, so they do not seek again.
		         if(fromUser && mMediaPlayer != null){
		             mMediaPlayer.seekTo(progress);
		         }
		     }
		});
		return convertView;
	}
	/**
	 * 播放
	 * @param tv_current
	 * @param tv_all_time
	 * @param filename
	 * @param sb
	 * @param holder
	 */
	private void play(TextView tv_current, TextView tv_all_time, String filename, SeekBar sb, ViewHolder holder) {
		// Plays only when the bar's tag equals filename. A player left from an earlier clip is
		// released before the new one is created.
		if(sb.getTag().toString().equals(filename)){
			// sb must already carry a tag before this point, because getTag().toString() runs
			// first.
			if (filename == null || "".equals(filename)) {
				LogUtils.e("播放路径 filename 为空");
				return;
			}
			if(mMediaPlayer != null){
				if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            	mMediaPlayer.release();
            	mMediaPlayer= null;
			}
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(filename);
				// prepare is synchronous and runs on the calling thread. Any failure, such as a
				// missing file, is caught below and nothing plays.
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(0);
				sb.setMax(mMediaPlayer.getDuration());
				sb.setProgress(0);
				// m holds seconds and s holds minutes, and single-digit seconds are zero-padded.
				// Example: 65,000 ms gives 65 s, shown as "1:05".
				int m = mMediaPlayer.getDuration()/1000;
				int s = m/60;
				int add = m%60;
				if(add<10){
					tv_all_time.setText(s+":0"+add);
				}else{
					tv_all_time.setText(s+":"+add);
				}
				tv_current.setText("0:00");
				mMediaPlayer.start();
				// Drops pending ticks from an earlier clip on the shared handler before the new
				// tick loop starts.
				handler.removeCallbacksAndMessages(null);
				// The first run happens on a new thread. From there the runnable reposts itself
				// through handler every second, and the text updates arrive on mHandler's thread.
				new Thread(holder.mRunnable).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 停止播放
	 * @param holder
	 */
	private void stop(ViewHolder holder) {
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
        	mMediaPlayer.release();
        	mMediaPlayer= null;
        	// Removes only this row's repeating tick.
        	handler.removeCallbacks(holder.mRunnable);
        	try {
        		mMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    private Handler handler = new Handler();
	/**
	 * Uses the same minute and second formatting as play, so a row shows its length before it is
	 * played.
	 */
	private void showTime(String path, TextView tv_all_time) {
		File file = new File(path);
		long durtion = 0;
		try {
			durtion = MediaRecordHelper.getAmrDuration(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int m =(int) (durtion/1000);
		int s = m/60;
		int add = m%60;
		if(add<10){
			tv_all_time.setText(s+":0"+add);
		}else{
			tv_all_time.setText(s+":"+add);
		}
	}
	
	private class ViewHolder {
		@ViewInject(R.id.tv_msg)TextView tv_msg;
		@ViewInject(R.id.tv_symptom)TextView tv_symptom;//症状简述  
		@ViewInject(R.id.tv_time)TextView tv_time;//患病时间 
		@ViewInject(R.id.lay_img)LinearLayout lay_img;
		@ViewInject(R.id.tv_img)TextView tv_img;
		@ViewInject(R.id.gridView)CalendarGridView gridView;
		@ViewInject(R.id.tv_symptom_detail)TextView tv_symptom_detail;
		@ViewInject(R.id.lay_audio)LinearLayout lay_audio;
		@ViewInject(R.id.cb_play)CheckBox btn_voice;
		@ViewInject(R.id.tv_current_time)TextView tv_current;
		@ViewInject(R.id.tv_all_time)TextView tv_all_time;
		@ViewInject(R.id.sb)SeekBar sb;
		/**
		 * Created in getView, so updateTextView runs on the UI thread that builds the rows.
		 */
		private Handler mHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            updateTextView();
	        }
	    };
	    private Runnable mRunnable = new Runnable() {
	        public void run() {
	            // Reposts itself first while the clip is playing, then sends an update, so ticks
	            // continue until playback ends or removeCallbacks is called.
	            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) handler.postDelayed(mRunnable, 1000);
	            mHandler.sendMessage(new Message());
	        }
	    };
	    
		/**
		 * Reads the shared player, so the row shows the position of whichever clip that player
		 * currently holds.
		 */
		private void updateTextView() {
			if (mMediaPlayer != null) {
				int m = mMediaPlayer.getCurrentPosition()/1000;
				int s = m/60;
				int add = m%60;
				if(add<10){
					tv_current.setText(s+":0"+add);
				}else{
					tv_current.setText(s+":"+add);
				}
				// The seek bar's max was set to the duration in milliseconds, so progress is also
				// in milliseconds.
				sb.setProgress(mMediaPlayer.getCurrentPosition());
            }
		}
   }
}
