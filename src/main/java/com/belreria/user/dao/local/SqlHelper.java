package com.belreria.user.dao.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 用于管理创建数据库的类.
 */
public class SqlHelper extends SQLiteOpenHelper {
	public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	@Override//数据库不存在时创建表
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table final("
				+ "messageId text,"
				+ "memberid int,"// 自己的ID号
				+ "otherid int,"// 对面的ID号
				+ "name text,"// 名字
				+ "msg text,"// 消息
				+ "state int,"
				+ "msg_type int,"// 消息类型
				+ "time text,"//时间
				+ "type int,"
				+ "headerUrl text,"//头像
				+ "msgFile text,"//文件路径
				+ "consultid text,"//会诊号
				+ "unread int,"//未读数
				+ "lastMsg text)");
		  
		db.execSQL("create table message("
				+ "messageId text,"
				+ "memberid int,"// 自己的ID号
				+ "otherid int,"// 对面的ID号
				+ "name text,"
				+ "msg text,"// 消息
				+ "state int,"
				+ "msg_type int,"// 消息类型
				+ "time text,"
				+ "type int,"
				+ "headerUrl text,"
				+ "msgFile text,"
				+ "consultid text"
				+ ")");
		
		db.execSQL("create table schedule_gratuitoustreament("
				+ "tagID integer primary key autoincrement,"
				+ "year integer,"
				+ "month integer,"
				+ "day integer,"
				+ "scheduleID integer"
				+ ")");
		Log.e("数据库已建表", "====");
	  }

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}
	
}
