package com.belreria.user.dao.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belreria.user.dao.entity.ChatMessage;
import com.belreria.user.dao.entity.Message;
import com.belreria.user.dao.entity.MessageHeader;
import com.belreria.user.util.MediaRecordHelper;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息管理类 
 *
 */
public class MessageManager {
	private final int TYPE=8;
	
	Context context;
	SqlDao dao;
	
	private static MessageManager manager=null; 
	public MessageManager(Context context) {
		this.context=context;
		dao=SqlDao.getInstance();
	}
	public static MessageManager getInstance(Context context){
		if( null == manager)
			manager = new MessageManager(context);
		
		Log.e("MessageManager", manager+"=");
		return manager;
	}
	/**
	 * 把消息存入数据库
	 * @param message -- 消息实例
	 * @param source_type -- 消息的来源类型
	 * @param time -- 消息的时间
	 * @param msgFile -- 消息附带的文件路径
	 */
	public void insert(Message message,int source_type,String time,String msgFile) {
		try {
			
			ContentValues values = new ContentValues();
			
			MessageHeader header = message.getHeader();
			
			values.put("memberid", header.getTo());
			Log.e("1", header.getTo()+"--"+JSON.toJSONString(values));
			values.put("otherid", header.getFrom());
			values.put("name", header.getFrom());
			if (message.getBody()!=null) {
				values.put("msg", message.getBody().toString());
			}
			values.put("msg_type", header.getContentType());
			values.put("type", source_type);
			values.put("time", time);
			values.put("headerUrl", "touxiang");		
			values.put("msgFile", msgFile);
			values.put("consultid", header.getConsultId());
			
			LogUtils.v("已经收到消息啦啊啊啊啊啊啊啊啊啊   开始插入数据");
			boolean flag = dao.add("message", values);
			
			LogUtils.v("插入数据的结果出来了------------------------------flag = "+flag);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("存数据错误", e.getMessage());
		}
	}
	
	
	public void insert(String consultid,String name,String from ,int msg_type,int type,String msg,String msgFile,String time ) {
		Log.e("发送成功了1111111111", "!@#$%^&*()_!@#$%^&*()_");
		Message message =new Message();
		MessageHeader header =new MessageHeader();
		header.setFrom(from);
		header.setTo(name);
		header.setType(TYPE);
		header.setConsultId(consultid);
		header.setContentType(msg_type);
		message.setBody(msg);
		message.setHeader(header);
		insert(message, type, time,msgFile);
		
	}
	
	/** 把一条消息记录存入消息表
	 * @param map 消息数据
	 * @param type 消息的来源类型
	 * @param msgFile 文件
	 */
	public void insertFinal(Map map, int type,String msgFile) {
		try {
			ContentValues values = new ContentValues();
			if(type==0){
				values.put("memberid", map.get("ACCEPTER")+"");
				values.put("otherid", map.get("SENDER")+"");
				values.put("name", map.get("ACCEPTER")+"");
			}else{
				values.put("memberid", map.get("SENDER")+"");
				values.put("otherid", map.get("ACCEPTER")+"");
				values.put("name", map.get("SENDER")+"");
			}
			values.put("msg", map.get("CONTENT")+"");
			values.put("msg_type",Integer.valueOf(map.get("CONTENTTYPE")+""));
			values.put("type", type);
			values.put("time", map.get("SHOWTIME")+"");
			values.put("headerUrl", "touxiang");		
			values.put("msgFile", msgFile);
			values.put("consultid", map.get("CONSULTID")+"");
			
			boolean flag = dao.add("message", values);
			Log.e("添加是否成功", ""+flag);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("存数据错误", e.getMessage());
		}
	}
	
	
	/**
	 * 按会诊号查询聊天消息
	 * @return
	 */
	public List<ChatMessage> inquire(String consultid) {
		List<Map<String, String>> list = dao.inquireList("message", "consultid=?", new String[]{consultid},"time");
		Log.e("数据库查到的消息数", list.size()+"-");
		List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
		for (int i = 0; i < list.size(); i++) {
			ChatMessage chat = new ChatMessage();
			chat.setName(list.get(i).get("name"));
			chat.setHeadImg(list.get(i).get("headerUrl"));
			chat.setMsg_type(Integer.valueOf(list.get(i).get("msg_type")).intValue());
			chat.setSource_type(Integer.valueOf(list.get(i).get("type")).intValue());
			chat.setBody(list.get(i).get("msg"));
			chat.setFilePath(list.get(i).get("msgFile"));
			chat.setTime(list.get(i).get("time"));
			chat.setSend(true);
			chat.setFail(false);
			// 语音消息读取时长
			if(Integer.valueOf(list.get(i).get("msg_type")).intValue()==12){
				File file=new File(list.get(i).get("msgFile"));
				try {
					chat.setDuration(MediaRecordHelper.getAmrDuration(file));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			chatMessages.add(chat);
		}
		
		
		return chatMessages;
	}
	
	/**
	 * 查询未读消息表的所有记录
	 * @return
	 */
	public List<Map<String, String>> inquireUnRead() {
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		Cursor cursor = null;
		try {
			cursor = dao.inquireUnReadList();
			if (cursor==null) {
				return null;
			}
		} catch (Exception e) {
			LogUtils.e("================================= inquireUnRead ="+cursor);
			return null;
		}
		int cols_len = cursor.getColumnCount();
		while (cursor.moveToNext()) {  
            Map<String , String> map = new HashMap<String , String>();  
            for (int i = 0; i < cols_len; i++) {  
                String cols_name = cursor.getColumnName(i);  
                String cols_values = cursor.getString(cursor.getColumnIndex(cols_name));  
                if (cols_values == null) {  
                    cols_values = "";  
                }  
                map.put(cols_name, cols_values);  
            }  
            list.add(map);  
            
          }  
        cursor.close();
        Log.e("查询未读消息表的记录", JSON.toJSONString(list));
		return list;
	}
	
	/**修改某条记录的 未读消息 +1
	 *
	 * @param consultid
	 */
	public void updateUnRead(String consultid){
		/**
		 *1、查询表中是否有该会诊号
		 *有->unread 的值+1
		 *无->插入一条信息
		 */
		Map<String, String> map=dao.inquire("final", "consultid=?", new String[]{consultid});
		Log.e("未读信息表查到的数据", JSON.toJSONString(map)+"-");
		boolean flag = false;//记录存在
		if (map==null) {
			flag = true;//记录不存在
		}else if(map.get("consultid")==null){
			flag = true;//
		}
		if (!flag) {//存在consultid=》 未读项目 count +1
			String orderidStr=map.get("consultid");
			String unReadCountStr = map.get("unread");
			int unReadCount=Integer.valueOf(unReadCountStr);
			ContentValues values = new ContentValues();
			values.put("unread", unReadCount+1);
			flag = dao.update("final", values, "consultid=?", new String[]{orderidStr});
			LogUtils.i("未读信息表存在consultid 未读数目+1 flag = "+flag);
		}else {//不存在consultid=》 插入一条新的 未读项为1
			
			ContentValues values = new ContentValues();
			values.put("consultid", consultid);
			values.put("unread", 1);
			flag = dao.add("final", values);
			LogUtils.i("未读信息表consultid不存在 新增加一条记录 flag = "+flag);
		}
	}
	
	/**
	 * 删除未读消息记录
	 * @param consultid
	 */
	public void deleteUnRead(String consultid){
		boolean flag = dao.delete("final", "consultid=?", new String[]{consultid});
		Log.e("删除未读信息记录成功与否", ""+flag);
	}
	/**
	 * 清除未读消息表所有记录
	 */
	public void deleteUnReadAll(){
		List<Map<String, String>> resList = inquireUnRead();
		
		if (resList!=null) {
			
			for (int j = 0; j < resList.size(); j++) {
				String consultid=""+resList.get(j).get("consultid");
				LogUtils.e("consultid = "+consultid);
				deleteUnRead(consultid);
			}
		}
			
	}
	
}
