/*
 * Static helpers for null-or-empty checks and for lenient number and date parsing that falls back
 * to 0 or false. It also converts objects to and from byte arrays with Java serialization.
 */
package com.belreria.user.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具方法
 */
public class CommonUtils {

	/**
	 * 字符串为null或空串时返回true
	 */
	public static boolean isTextEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 列表为null或没有元素时返回true
	 */
	public static boolean isListEmpty(List list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 字符串转整数，小数取整数部分；null或非数字返回0
	 */
	public static int str2Int(String str) {
		try {
			// BigDecimal accepts forms like "3.7" or "1e2". intValue truncates toward zero, so
			// "3.7" gives 3 and "-3.7" gives -3. Values beyond int range keep only their low 32
			// bits.
			return new BigDecimal(str.trim()).intValue();
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * 比较金额：amount大于available时返回true；金额不是数字时返回false
	 */
	public static boolean exceedsAvailable(String available, String amount) {
		try {
			// compareTo ignores scale, so "100" against "100.00" counts as equal and returns
			// false. Only a strictly larger amount returns true.
			return new BigDecimal(amount.trim()).compareTo(new BigDecimal(available.trim())) > 0;
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm"格式的时间转毫秒；无法解析时返回0
	 */
	public static long getTimeString2Long(String time) {
		try {
			// SimpleDateFormat is not thread-safe, so a new one per call keeps this usable from
			// any thread. Parsing uses the device's default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}

	/**
	 * 对象序列化为字节数组
	 */
	public static byte[] toByteArray(Object obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
		} catch (IOException e) {
			// A non-Serializable object raises NotSerializableException, which is rethrown
			// unchecked.
			throw new IllegalArgumentException("not serializable: " + obj, e);
		}
		return bos.toByteArray();
	}

	/**
	 * 字节数组反序列化为对象；数据无法读取时返回null
	 */
	public static Object toObject(byte[] bytes) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (IOException | ClassNotFoundException e) {
			// Corrupt bytes and a class missing from this build both come back as null; a null
			// array throws instead.
			return null;
		}
	}
}
