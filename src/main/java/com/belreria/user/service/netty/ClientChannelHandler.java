/*
 * Handles decoded Message objects that reach this end of the Netty pipeline for the chat
 * connection. Type 99 acknowledges a message this client sent: the handler broadcasts the
 * confirmation and moves the pending message from NettyOperate.map into local storage. Any other
 * type is first answered with a type-99 acknowledgement carrying the same id and recorded on
 * NettyOperate. After that, type 4 (a JSON array of offline messages) or type 8 (one live message)
 * is saved. Text and image content are stored at once, while voice is first downloaded with
 * retries and stored with its local path. The foreground activity decides whether a saved message
 * is also marked unread and announced by notification or broadcast.
 */
package com.belreria.user.service.netty;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.lanverel.main.R;
import com.belreria.user.common.ActivityMain;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.entity.MessageHeader;
import com.belreria.user.dao.local.MessageManager;
import com.belreria.user.homepage.my_consult.ActivityMyConsult;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.homepage.my_consult.im.NettyOperate;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.HttpManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.File;
import java.util.List;

/**
 * 接收服务端发来的消息后的处理
 *
 */
class ClientChannelHandler extends SimpleChannelInboundHandler<Message> {

    /**
     * These class names are compared with the top activity's class name in unReadMsg.
     */
    private final String ACTIVITY_CHAT = ActivityChat.class.getName();
    private final String ACTIVITY_MY_CONSULT = ActivityMyConsult.class.getName();
    private final String ACTIVITY_MAIN = ActivityMain.class.getName();

    /**
     * 语音文件保存目录
     */
    private String dr = Environment.getExternalStorageDirectory() + "/AudioFolder";
    /**
     * Counter appended to voice file names so two files created in the same millisecond get
     * different names; it lives only as long as this handler instance.
     */
    private int audioIndex;

    private Context context;
    /**
     * The context is used for broadcasts, the message database and system services.
     */
    ClientChannelHandler(Context context) {
        this.context = context;
    }

    /**
     * 收到服务端发来的消息时进入的方法
     *
     * @param ctx
     * @param myMsg
     * @throws Exception
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message myMsg) throws Exception {


        // Type 99 is the server's confirmation for a message this client sent earlier.
        if (myMsg.getHeader().getType() == 99) {
            String messageId = myMsg.getHeader().getMessageId();
            if (!CommonUtils.isTextEmpty(messageId)) {

                //通知界面消息发送成功
                Intent intent = new Intent();
                intent.setAction("user.push.msg_confirm");
                intent.putExtra("id", messageId);
                context.sendBroadcast(intent);
                // Removing the entry means each pending message is stored at most once; a repeated
                // confirmation finds null and stores nothing.
                Message msg =  NettyOperate.map.remove(messageId);
                //保存到本地数据库，标记为发送成功

                if (msg != null) {
                    MessageHeader header = msg.getHeader();
                    MessageManager.getInstance(context).insert(header.getConsultId(),header.getFrom(),header.getTo(),header.getContentType(),1,msg.getBody().toString(),header.getFilePath(),header.getShowTime());
                }
            }
        }else {

            //收到消息，马上告诉对方我收到消息了
            Message me = new Message();
            // The reply carries only the incoming message id and type 99, the same shape the
            // branch above treats as a confirmation.
            me.getHeader().setMessageId(myMsg.getHeader().getMessageId());
            me.getHeader().setType(99);

            // The acknowledgement goes out before saving, so it is sent even if storage or the
            // audio download later fails.
            ctx.writeAndFlush(me);

            // The singleton holds only the most recent incoming header and message; each new
            // message overwrites them.
            NettyOperate.getInstance().setHeader(myMsg.getHeader());
            NettyOperate.getInstance().setMessage(myMsg);

            // Types other than 4 and 8 are acknowledged but not saved.
            if (myMsg.getHeader().getType() == 4) {
                //离线消息
                saveOfflineMsg(myMsg);
            }else if (myMsg.getHeader().getType() == 8) {
                saveOnlineMsg(myMsg);
            }
        }

    }

    /**
     * 当有连接成功时触发
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.e("已绑定服务器");
        super.channelActive(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
       LogUtils.e("channelInactive");
        // The event is not passed on with super, so later handlers never see it.
        ctx.channel().close();
    }

    /**
     * 错误时触发此方法
     *
     * @param ctx
     * @param cause
     * @throws Exception
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LogUtils.e("异常了");
        ctx.channel().close();
        ctx.close();
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        LogUtils.e("channelRegistered");
        super.channelRegistered(ctx);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        // Like channelInactive, this closes the channel instead of forwarding the event.
        ctx.channel().close();

    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        super.channelWritabilityChanged(ctx);

    }
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        // Removing this handler from the pipeline therefore also ends the connection.
        ctx.channel().close();

    }



    private String getActivityName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task; an empty list gives "", which matches none of the three
        // names.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
    }

    private void saveOfflineMsg(Message myMsg) {
        String message = myMsg.getBody().toString();
        // Bodies of five characters or fewer, such as "[]", are skipped instead of parsed as an
        // empty array.
        if (message.length() > 5) {
            List<Message> msgList = JSON.parseArray(message,Message.class);
            for (Message msg : msgList) {
                saveMessage(msg);
            }
        }
    }


    private void saveOnlineMsg(Message myMsg) {
        // 添加声音
        sound();
        saveMessage(myMsg);

    }

    /**
     * 保存数据
     * @param myMsg
     */
    private void saveMessage(Message myMsg) {
        int msgType = myMsg.getHeader().getContentType();

        // Content types 10 and 11 are stored at once, 12 (voice) after a download, and any other
        // type is dropped.
        if (msgType == 10 || msgType == 11 ) {
            keepMessage(myMsg);
        }else if (msgType == 12) {//如果是语音
            File file = new File(dr);
            if (!file.exists()) {
                file.mkdir();
            }
            // The file name looks like <millis>_3l.amr, where 3 is the incremented audioIndex.
            String audioFile = dr + "/" + System.currentTimeMillis() + "_" + (++audioIndex) + "l.amr";
            loadAudio(myMsg,audioFile);
        }
    }

    /**
     * 存入本地数据库(消息正文即文件)，标记未读并通知界面
     * @param myMsg
     */
    private void keepMessage(Message myMsg) {
        // Stored with status 0 and the body as text; for voice, the body is the local path or,
        // after failed downloads, the original URL.
        MessageManager.getInstance(context).insert(myMsg,0,myMsg.getHeader().getShowTime(),myMsg.getBody().toString());
        unReadMsg(myMsg);
        Intent intent = new Intent();
        intent.setAction("user.push.msg_receiver");
        intent.putExtra("allMsg",myMsg);
        context.sendBroadcast(intent);
    }

    /**
     * 是否显示未读消息框
     * @param myMsg
     */
    private void unReadMsg(Message myMsg) {


        // getActivityName queries the system on each call, so this check can query up to three
        // times. In the chat screen nothing else happens; in the consult or main screen a
        // broadcast updates the UI; in any other screen a notification is shown.
        if(!getActivityName().equals(ACTIVITY_CHAT)){
            MessageManager.getInstance(context).updateUnRead(myMsg.getHeader().getConsultId());
            if (!(getActivityName().equals(ACTIVITY_MY_CONSULT) || getActivityName()
                    .equals(ACTIVITY_MAIN))) {
                // 此处发送通知
                showNotification(myMsg);
            } else {
                // 在我的咨询界面发送广播修改UI
                Intent mIntent = new Intent("com.belreria.action.message");
                mIntent.putExtra("com.belreria.action.message",
                        myMsg);
                context.sendBroadcast(mIntent);
            }

        }
    }

    /**
     * 显示通知栏消息
     *
     * @param msg
     */
    private void showNotification(Message msg) {

        // Text bodies appear as-is in the notification; image and voice bodies are replaced by the
        // placeholders below.
        String body = (String) msg.getBody();
        LogUtils.e("body = " + body);
        //body = 后台返回的
        MessageHeader header = msg.getHeader();
        int type = header.getContentType();

        switch (type) {
            case 11:
                body = "[图片]";
                break;
            case 12:
                body = "[语音]";
                break;
            default:
                break;
        }

        // 系统通知栏
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, ActivityMyConsult.class);
        Notification mNotification = new Notification(
                R.drawable.icon_app_log_desk, "康美医疗", System.currentTimeMillis());
        // 设置为自己关闭
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                0);
        mNotification.setLatestEventInfo(context, "你有新消息", body, contentIntent);

        // Id 0 is also used by sound(), so each new notification replaces the previous one instead
        // of stacking.
        manager.notify(0, mNotification);
    }

    private void sound() {
        Notification notification = new Notification();
        // An otherwise empty notification that only plays the default sound, posted under id 0.
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * Number of retries allowed after the first failed voice download.
     */
    private static final int DOWNLOAD_FAILED_LIMIT = 5;

    /**
     * 下载语音文件
     * @param myMsg
     * @param localFilePath
     */
    public void loadAudio(final Message myMsg, final String localFilePath) {
        loadAudio(myMsg, localFilePath, 0);
    }

    private void loadAudio(final Message myMsg, final String localFilePath, final int failed) {
        HttpManager.getMethodDownLoad(myMsg.getBody().toString(), localFilePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The body becomes the local file path before storage, so the saved message points
                // at the downloaded file.
                myMsg.setBody(localFilePath);
                keepMessage(myMsg);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // failed counts earlier failures, starting at 0. Retries continue while failed + 1
                // <= 5: a failure at failed = 5 gives 6, so the sixth failed attempt stores the
                // message without the file.
                if (failed + 1 <= DOWNLOAD_FAILED_LIMIT) {
                    loadAudio(myMsg,localFilePath, failed + 1);
                } else {
                    // 下载不成功: 消息照存, 语音从服务器地址播放
                    keepMessage(myMsg);
                }
            }
        });
    }

}
