/*
 * Gathers application-wide constants that callers compare against directly: integer codes for
 * check and order states, evaluation flags, action strings, verification-code type strings and
 * string keys. Every field is a static final literal, so nothing here is computed and no call
 * order matters. The check-state and order-state codes are separate sets, even where their numbers
 * overlap.
 */
package com.belreria.user.config;

public class Constant {

	/**
	 * Check-state codes run 0 to 3 and then jump to 7, the same number as ORDER_STATE_CANCEL
	 * below.
	 */
	public static final int CHECK_STATE_CONFIRMING = 0;
	public static final int CHECK_STATE_CONFIRMED = 1;
	public static final int CHECK_STATE_REFUSED = 2;
	public static final int CHECK_STATE_SERVED = 3;
	public static final int CHECK_STATE_CANCEL = 7;
	
    /*订单支付状态
     * 0 待支付/支付中
     * 1 支付完成
     * 2 已接诊
     * 3 已值班中
     * 4 申请退款中
     * 5 拒绝退款
     * 6 已退款
     * 7用户取消订单
     * 8医生拒绝时间内未确认订单 , 已过期*/
    public static final int ORDER_STATE_WAIT_PAY = 0;
    /**
     * Together with ORDER_STATE_WAIT_PAY these constants cover codes 0, 1 and 3 through 8 of the
     * numbered list above.
     */
    public static final int ORDER_STATE_PAIED = 1;
    public static final int ORDER_STATE_PRISED = 3;
    public static final int ORDER_STATE_WAIT_REFUND = 4;
    public static final int ORDER_STATE_REFUSE_REFUND = 5;
    public static final int ORDER_STATE_REFUNDED = 6;
    public static final int ORDER_STATE_CANCEL = 7;
    public static final int ORDER_STATE_EXPIRED = 8;
	
    
    /**
     * Evaluation flags: 1 means not yet evaluated, 2 closed and 0 already evaluated, so an int
     * left at its default 0 reads as already evaluated.
     */
    public static final int VALUVE_NOT_EVALUATE = 1;
    public static final int VALUVE_SHUT_DOWN = 2;
    public static final int VALUVE_ALLREADY_EVALUATE = 0;
    
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	/**
	 * Action strings below all share the "com.belreria.action." prefix and differ only in their
	 * last segments.
	 */
	public static final String ACTION_DOWNLOAD = "com.belreria.action.download";
	public static final String ACTION_MESSAGE = "com.belreria.action.message";
	public final static String ACTION_LINE_REFRESH = "com.belreria.action.line.refresh";
	public final static String ACTION_PLUSNUM_REFRESH = "com.belreria.action.plusnum.refresh";
	public final static String ACTION_MYHOSPITAL_REFRESH = "com.belreria.action.myhospital.refresh";
	
	//个推相关设置------------------------------------------
	//应用启动成功后，SDK启动推送服务后获得的设备代码标识
	public static final String CID = "";
	public static final String TOKEN = "";

	public static final int AUTH_CODE_TIME = 60;

	/**验证码类型
	 * 1.注册
	 * 2.找回密码
	 * 3.修改支付密码
	 * 4.修改手机号码
	 */
	public static final String TYPE_AUTH_CODE_REGISTER = "1";
	/**
	 * These type codes are Strings, not ints, so they must be compared with equals rather than ==.
	 */
	public static final String TYPE_AUTH_CODE_FIND_BACK_PWD = "2";
	public static final String TYPE_AUTH_CODE_UPDATE_PAY_PWD = "3";
	public static final String TYPE_AUTH_CODE_UPDATE_PHONE = "4";
	
	public static final String KEY_UPLOAD_AUDIO = "audio";
	
	public static final String KEY_UPLOAD_PIC = "picture";
	
	public static final String KEY_HOSPITAL_DETAILS = "key_hospital_details";
	
	public static final String KEY_PLUS_NUM = "key_WTF";
	
}
