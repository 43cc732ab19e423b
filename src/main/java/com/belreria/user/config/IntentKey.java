/*
 * Collects string keys and int codes for values passed as Intent extras, and by implementing
 * DataKey it also exposes that interface's keys through this class. It redeclares SERVICE_TYPE as
 * "type", which hides DataKey.SERVICE_TYPE ("serviceType") whenever the name is used through
 * IntentKey. Callers must read a value with the same constant they stored it under.
 */
package com.belreria.user.config;

/**
 * Intent 传递参数Key 
 */

public class IntentKey implements DataKey {

	public static final String MAP = "map";
	/**
	 * An int request code, not an extra key.
	 */
	public static final int REQUEST_PAY_PWD = 1011;
	
//	 病人信息中的key
	public static final String KEY_PATIETN_ID = "1005";
	public static final String KEY_PATIETN_NAME = "1006";
	public static final String KEY_PATIETN_SEX = "1007";
	
	public static final String KEY_TYPE_SERVICE = "1003";//咨询类型
	public static final String KEY_BUY_TIME = "buyTime";//购买时间
	public static final String PRICE = "price";//价格
	public final static String SERVICE_TYPE = "type";	//服务类型
	
	public static final String KEY_NEWS_TYPE = "1009";
	/**
	 * News type values 1 to 3 pair with KEY_NEWS_TYPE.
	 */
	public static final int VALUVE_NEWS_TYPE_1 = 1;
	public static final int VALUVE_NEWS_TYPE_2 = 2;
	public static final int VALUVE_NEWS_TYPE_3 = 3;
	
	public static final String KEY_VOLUNTEER = "1008";//志愿者的值
	
	public static final String KEY_FOUCSE = "foucse";
	public static final int VALUVE_FOUCSE = 0;
	
	public static final String KEY_EVALUATE = "0";
	public static final String EVALUATE_DOCTOR = "evaluate";
	
	/**
	 * 1005 and 1006 match the digits of KEY_PATIETN_ID and KEY_PATIETN_NAME, but these are ints
	 * and those are Strings, so they never compare equal.
	 */
	public static final int VALUVE_TYPE_LINE = 1004;
	public static final int VALUVE_TYPE_PHONE = 1005;
	public static final int VALUVE_TYPE_VISIT = 1006;
	public static final String KEY_FAMILY="family";
	//就诊人相关key
	public static final String KEY_VISIT_PHONE="phone";
	public static final String KEY_VISIT_ADRESS="address";
	public static final String KEY_VISIT_CONTAST="contact";
	
	
	public static final String KEY_VISIT_STATE = "visit_state";
	public static final String KEY_VISIT_CHECK_STATE = "check_state";
	
	//推送消息
	public static final String ACTION_UPDATE_VOLUNTEER_1 = "com.belreria.action.update.volunteer1";
	public static final String ACTION_UPDATE_VOLUNTEER_2 = "com.belreria.action.update.volunteer2";
	
	public static final String KEY_OFFER_REWARD_STATE = "key_offer_reward_state";
	/**
	 * Offer-reward state: 1 exists, 0 does not, so an int left at its default 0 reads as not
	 * existing.
	 */
	public static final int VALUVE_OFFER_REWARD_STATE_EXIST = 1;
	public static final int VALUVE_OFFER_REWARD_STATE_NOTEXIST = 0;
	
	public static final String KEY_PLUSNUM_RECORDID = "key_hungnum_recordid";
}
