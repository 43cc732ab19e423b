/*
 * Wraps one SQLite database, opened through SqlHelper, in a lazily created singleton with insert,
 * query, update and delete calls. Each call takes a table name and a where clause whose values are
 * bound from an argument array. Each call asks the helper for a readable or writable database
 * rather than keeping one. Most queries copy rows into column-name maps through rowToMap and close
 * the cursor before returning. inquireUnReadList instead returns its open cursor, which the caller
 * must read and close.
 */
package com.belreria.user.dao.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.belreria.user.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库的增删改查，表由{@link SqlHelper}创建；条件的值都以参数传入
 */
public class SqlDao {

	private static final String DB_NAME = "message.db";
	private static final int DB_VERSION = 1;

	private static SqlDao instance;
	private SqlHelper helper;

	private SqlDao() {
		// The null argument selects SQLite's default cursor factory.
		helper = new SqlHelper(MyApplication.getAppContext(), DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot build two helpers on
	 * the same database file.
	 */
	public static synchronized SqlDao getInstance() {
		if (instance == null) {
			instance = new SqlDao();
		}
		return instance;
	}

	/**
	 * 插入一条记录
	 */
	public boolean add(String table, ContentValues values) {
		// SQLiteDatabase.insert reports an error, such as a constraint violation, as row id -1,
		// which becomes false here.
		return helper.getWritableDatabase().insert(table, null, values) != -1;
	}

	/**
	 * 按条件查询，每行为列名到值的Map（null值为空串）
	 */
	public List<Map<String, String>> inquireList(String table, String where, String[] args, String orderBy) {
		Cursor cursor = helper.getReadableDatabase().query(table, null, where, args, null, null, orderBy);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			list.add(rowToMap(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * 未读消息表(final)的所有记录，由调用者读取
	 */
	public Cursor inquireUnReadList() {
		return helper.getReadableDatabase().query("final", null, null, null, null, null, null);
	}

	/**
	 * 按条件查询第一条记录，没有时返回null
	 */
	public Map<String, String> inquire(String table, String where, String[] args) {
		// The trailing "1" is the LIMIT argument, so at most one row is read.
		Cursor cursor = helper.getReadableDatabase().query(table, null, where, args, null, null, null, "1");
		Map<String, String> map = null;
		if (cursor.moveToFirst()) {
			map = rowToMap(cursor);
		}
		cursor.close();
		return map;
	}

	/**
	 * 按条件修改，有记录被修改时返回true
	 */
	public boolean update(String table, ContentValues values, String where, String[] args) {
		// update returns the number of changed rows, so a where clause that matches nothing gives
		// false rather than an error.
		return helper.getWritableDatabase().update(table, values, where, args) > 0;
	}

	/**
	 * 按条件删除，有记录被删除时返回true
	 */
	public boolean delete(String table, String where, String[] args) {
		return helper.getWritableDatabase().delete(table, where, args) > 0;
	}

	private Map<String, String> rowToMap(Cursor cursor) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String value = cursor.getString(i);
			// A SQL NULL becomes "", so callers cannot tell NULL from empty text. Numeric columns
			// come back in their text form.
			map.put(cursor.getColumnName(i), value == null ? "" : value);
		}
		return map;
	}
}
