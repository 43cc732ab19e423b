/*
 * Renders a chat conversation list. Each ChatMessage row is laid out left or right by its source
 * type, then shows text, an image, a voice clip or a case-history link according to its message
 * type. getView fills a recycled row and wires its click handlers. Tapping a voice row calls
 * playMusic, which drives the shared MediaPlayer and records the playing message in the message
 * field. getView reads that field so the playing clip's row keeps its animated icon when the list
 * redraws, and playMusic calls notifyDataSetChanged to reset the other rows. Avatars and pictures
 * load through the Universal Image Loader singleton.
 */
package com.belreria.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.dao.entity.ChatMessage;
import com.belreria.user.homepage.my_consult.im.ActivityCaseHistory;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * Backing list, kept by reference; later changes by the caller appear after
     * notifyDataSetChanged.
     */
    private List<ChatMessage> list;
    private LayoutInflater inflater;
    private ImageLoader loader;
    /**
     * Player supplied by the caller and shared with it; playMusic resets and reuses it for every
     * clip.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The voice-icon animation that is currently running, kept so playMusic and the completion
     * listener can stop it.
     */
    private AnimationDrawable animation;
    private Context context;
    private String memberPhoto;
    private String doctorHeadPhoto;
    /**
     * Message whose clip is playing, or null when none; getView compares it by reference and
     * playMusic compares it by file path.
     */
    private ChatMessage message;

    public ChatAdapter(Context context, List<ChatMessage> list, MediaPlayer mMediaPlayer,
                       String memberPhoto, String doctorHeadPhoto) {
        this.context = context;
        this.list = list;
        this.mMediaPlayer = mMediaPlayer;
        this.memberPhoto = memberPhoto;
        this.doctorHeadPhoto = doctorHeadPhoto;

        inflater = LayoutInflater.from(context);
        // Initialises the shared ImageLoader with a default configuration before any row asks it
        // to display an image.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        loader = ImageLoader.getInstance();
        loader.init(configuration);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {

        // Two layouts exist, left and right, so getItemViewType must only yield 0 or 1 for the
        // list to recycle rows correctly.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        ChatMessage chatMessage = list.get(position);
        // The source type doubles as the view type, so a recycled convertView always comes from a
        // row with the same side layout.
        return chatMessage.getSource_type();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final ChatMessage person = list.get(position);

        int type = person.getSource_type();
        final int msg_type = person.getMsg_type();
        if (convertView == null) {
            if (type == 0) {
                // Source type 0 uses the left layout and the doctor avatar; any other value uses
                // the right layout and the member avatar.
                convertView = inflater.inflate(R.layout.chat_left, null);
            } else {
                convertView = inflater.inflate(R.layout.chat_right, null);
            }
            holder = new ViewHolder();
            holder.headimg = (ImageView) convertView.findViewById(R.id.img_header);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_time);
            holder.chat_img = (ImageView) convertView.findViewById(R.id.chat_img);
            holder.img_fail = (ImageView) convertView.findViewById(R.id.img_fail);
            holder.lay_img = (RelativeLayout) convertView.findViewById(R.id.lay_img);
            holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.pb);
            holder.bara = (ProgressBar) convertView.findViewById(R.id.pba);
            holder.lay_bg = (LinearLayout) convertView.findViewById(R.id.lay_bg);
            holder.lay_case_history = (LinearLayout) convertView.findViewById(R.id.lay_case_history);
            holder.tv_case_history = (TextView) convertView.findViewById(R.id.tv_case_history);
            // The avatar is set only on a freshly inflated row: recycling is per view type, so a
            // reused row already shows the right side's photo.
            if (type == 0) {
                loader.displayImage(doctorHeadPhoto, holder.headimg, ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
            } else {
                loader.displayImage(memberPhoto, holder.headimg, ImageLoaderDisplayOpts.getRoundHeadPhotoOpts());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time.setText(person.getTime());
        // Final copy so the bubble's click listener can reach this row's voice icon.
        final ViewHolder holder1 = holder;
        // Message type 10 shows the body as plain text inside the bubble.
        if (msg_type == 10) {
            holder.img_voice.setVisibility(View.GONE);
            holder.lay_bg.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.GONE);
            holder.lay_img.setVisibility(View.GONE);
            holder.lay_case_history.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.lay_case_history.setVisibility(View.GONE);
            holder.tv_content.setText(person.getBody());
        } else if (msg_type == 13) {
            holder.lay_bg.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.img_voice.setVisibility(View.GONE);
            holder.lay_img.setVisibility(View.GONE);
            holder.lay_case_history.setVisibility(View.VISIBLE);
            // Type 13 treats the body as two parts joined by '-': the first is shown as the link
            // text, and the second is sent as the history extra when the row is tapped, so the
            // body must contain a '-'.
            holder.tv_case_history.setText(person.getBody().split("-")[0]);
            holder.lay_case_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, ActivityCaseHistory.class);
                    mIntent.putExtra("history",person.getBody().split("-")[1]);
                    context.startActivity(mIntent);
                }
            });
        } else if (msg_type == 11) {
            holder.lay_bg.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.lay_case_history.setVisibility(View.GONE);
            holder.lay_img.setVisibility(View.VISIBLE);
            if (type == 0) {
                holder.lay_bg.setVisibility(View.GONE);
                holder.lay_img.setVisibility(View.VISIBLE);
                loader.displayImage(person.getFilePath(), holder.chat_img, ImageLoaderDisplayOpts.getHiQualityPhotoOpts());
            } else {
                loader.displayImage(Uri.fromFile(new File(person.getFilePath())).toString(), holder.chat_img, ImageLoaderDisplayOpts.getHiQualityPhotoOpts());
            }
        } else if (msg_type == 12) {
            // Type 12 is a voice clip: an icon in the bubble with its length beside it.
            holder.lay_bg.setVisibility(View.VISIBLE);
            holder.lay_img.setVisibility(View.GONE);
            holder.lay_case_history.setVisibility(View.GONE);
            holder.img_voice.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.GONE);
            // Rows for any message other than the playing one get the static icon, which also
            // clears an animation left on a recycled view. The playing row restarts its animation
            // and replaces the animation field, so playMusic later stops the drawable actually on
            // screen.
            if (message != person) {
                if (type == 0) {
                    holder.img_voice.setImageResource(R.drawable.chatto_voice_playing2);
                } else {
                    holder.img_voice.setImageResource(R.drawable.chatto_voice_playing);
                }
            } else {
                if (type == 0)
                    holder.img_voice.setImageResource(R.anim.voice_left_playing);
                else
                    holder.img_voice.setImageResource(R.anim.voice_right_playing);

                animation = (AnimationDrawable) holder.img_voice.getDrawable();
                animation.start();
            }
            if (type == 1)
                holder.duration.setVisibility(View.VISIBLE);
            // Duration is in milliseconds and is truncated to whole seconds with a floor of one:
            // 800 gives 0 and then 1, and 2500 gives 2.
            int time = (int) (person.getDuration() / 1000L);
            if (time == 0)
                time = 1;
            holder.duration.setText(time + "″");
        }
        // A failed send shows only the failure mark. An unsent message shows a spinner, bara for
        // text and voice and bar for the others. A sent one shows neither.
        if (person.isFail()) {
            holder.img_fail.setVisibility(View.VISIBLE);
            holder.bara.setVisibility(View.GONE);
            holder.bar.setVisibility(View.GONE);
            holder.img_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.img_fail.setVisibility(View.GONE);
            if (!person.isSend()) {
                if (msg_type == 10 || msg_type == 12) {
                    holder.bara.setVisibility(View.VISIBLE);
                    holder.bar.setVisibility(View.GONE);
                } else {
                    holder.bara.setVisibility(View.GONE);
                    holder.bar.setVisibility(View.VISIBLE);
                }
            } else {
                holder.bara.setVisibility(View.GONE);
                holder.bar.setVisibility(View.GONE);
            }
        }
        // Listeners are set on every call, replacing those from the row's previous message; only
        // voice rows react to a tap on the bubble.
        holder.lay_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg_type == 12) {
                    playMusic(person, holder1.img_voice, person.getSource_type());
                }
            }
        });
        // Opens the photo viewer with a one-item list holding the message body, not the file path
        // used for the thumbnail.
        holder.lay_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityPhotoViewer.class);
                ArrayList<String> pathes = new ArrayList<String>();
                pathes.add(person.getBody());
                intent.putExtra("image_pathes", pathes);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Toggles playback of a voice message. If the player is busy, it stops the running animation,
     * refreshes the list and stops the player; tapping the same file again ends there, with
     * message cleared. Otherwise it records the message, starts the animated icon for the side,
     * then resets, loads, prepares and starts the player. The reset must come first because
     * setDataSource is only allowed on an idle MediaPlayer.
     */
    private void playMusic(final ChatMessage chatMessage, final ImageView img_voice, final int type) {
        try {
            if (mMediaPlayer.isPlaying()) {//当前正播放着
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                    notifyDataSetChanged();
                }
                mMediaPlayer.stop();
                //如果点击的是同一项，只是停止；
                if (message != null && message.getFilePath().equals(chatMessage.getFilePath())) {
                    message = null;
                    return;
                }

            }
            message = chatMessage;
            if (type == 0)
                img_voice.setImageResource(R.anim.voice_left_playing);
            else
                img_voice.setImageResource(R.anim.voice_right_playing);
            animation = (AnimationDrawable) img_voice.getDrawable();
            animation.start();

            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(chatMessage.getFilePath());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // When a clip ends, the icon returns to the static image for its side and message is
            // cleared, so the next redraw marks no row as playing.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (animation != null && animation.isRunning()) {
                        animation.stop();
                        if (type == 0) {
                            img_voice.setImageResource(R.drawable.chatto_voice_playing2);
                            Log.e("播放结束", "变回默认背景0000");
                        } else {
                            img_voice.setImageResource(R.drawable.chatto_voice_playing);
                            Log.e("播放结束", "变回默认背景1111");
                        }
                        message = null;
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while loading, preparing or starting is logged; the animation is stopped
            // and the list is redrawn with no message marked as playing.
            e.printStackTrace();
            Log.e("播放出错", e.getMessage() + "-" + e.getCause());
            if (animation != null && animation.isRunning()) {
                animation.stop();
            }
            message = null;
            notifyDataSetChanged();
        }


    }

    /**
     * Views of one chat row, found once at inflation and kept in the row's tag so reused rows skip
     * the lookups.
     */
    private class ViewHolder {
        ImageView headimg;        //头像
        TextView tv_content;
        TextView time;
        TextView duration;
        ImageView chat_img;
        ImageView img_fail;
        ImageView img_voice;
        LinearLayout lay_case_history;
        ProgressBar bar;
        ProgressBar bara;
        RelativeLayout lay_img;
        LinearLayout lay_bg;
        TextView tv_case_history;
    }
}
