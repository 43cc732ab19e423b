/*
 * Shows the order for a paid appointment add-on (account phone, service name, price) and takes
 * payment by account balance, Alipay or WeChat Pay. Order data arrives in the host activity's
 * intent extras in getNativeData, and onResume refreshes the pay-password flag and the account
 * balance. payService dispatches on payType, which onCheckedChanged keeps in step with the three
 * mutually exclusive checkboxes. Balance payment needs a pay password and is confirmed by the
 * server; Alipay and WeChat first fetch a signed order from the server, then hand it to the SDK on
 * a worker thread. Each successful path ends in showResultDialog, which returns RESULT_OK to the
 * host activity.
 */
package com.lanverel.main.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.config.ServiceType;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.PhoneService;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.AlipayService;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import com.belreria.user.config.IntentKey;

/**
 * Acts as its own checkbox listener so that the three payment checkboxes behave as a single
 * choice.
 */
public class FragmentPlusNumPay extends UserBaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.tv_account)
    private TextView tv_account_num;// 账号

    @ViewInject(R.id.tv_service_price)
    private TextView tv_service_price;// 价格

    @ViewInject(R.id.tv_service_type)
    private TextView tv_service_type;// 类型

    @ViewInject(R.id.tv_recharge)
    private TextView tv_recharge;// 充值

    @ViewInject(R.id.btn_balance_back)
    private Button btn_balance_back;// 返回

    @ViewInject(R.id.btn_buy_rightnow)
    private Button btn_buy_rightnow;

    private UserInfo mUserInfo;
    private String memberId;

    @ViewInject(R.id.cb_account_1)
    private CheckBox cb_account_1;// 余额支付

    @ViewInject(R.id.cb_account_2)
    private CheckBox cb_account_2;// 支付宝

    @ViewInject(R.id.cb_account_weixin)
    private CheckBox cb_plusNum_weixin;// 微信支付

    @ViewInject(R.id.tv_account_balance)
    private TextView tv_account_balance;// 账户余额

    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;

    private String buyTime, consultid;
    /**
     * Stays -1 only if no extras arrive; otherwise it comes from the "type" extra, and
     * Bundle.getInt gives 0 when that key is absent.
     */
    private int typeid = -1;
    /**
     * Kept as text because it is shown with a currency sign and compared with amount through
     * CommonUtils.exceedsAvailable; getAccountBalance overwrites it on every resume.
     */
    private String balance = "0",
    /**
     * 医生ID
     */
    doctorid = "";

    private String memberPhone = "";

    /**
     * 支付方式 0 ----> 余额支付 1 ----> 支付宝 2 ----> 微信
     */
    private int payType = 0;

    private Map doctorMap;

    /**
     * Decides in payService whether a balance payment first offers the password setup screen or
     * goes straight to the password prompt.
     */
    private boolean hasPayPwd = false;

    /**
     * 加号记录ID
     */
    private String recordid = "";

    /**
     * 商品名称
     */
    private String subject = "";

    /**
     * 订单号
     */
    private String orderNumber = "";

    /**
     * 支付密码
     */
    private String password = "";

    private String orderid;
    private String ordername;
    /**
     * IP地址
     */
    private String ip = "0.0.0.0";

    /**
     * 加号金额
     */
    private String amount = "";

    private PhoneService mPhoneService;

    /**
     * Set to true by both the Alipay and the balance success paths, and again inside
     * showResultDialog.
     */
    private boolean isPay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in rootView so findViewByID can inject the annotated views from it.
        rootView = inflater.inflate(R.layout.activity_account_pay_layout, null);
        // 直接引用base中的布局
        return rootView;
    }

    @Override
    protected void findViewByID() {
        // Fills every @ViewInject field and wires the @OnClick methods; the checkbox fields are
        // null until this has run, so setListener depends on it.
        ViewUtils.inject(this, rootView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // 添加监听事件
        cb_account_1.setOnCheckedChangeListener(this);
        cb_account_2.setOnCheckedChangeListener(this);
        cb_plusNum_weixin.setOnCheckedChangeListener(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        // Member id and phone come from the application-wide session; when there is no user info,
        // memberPhone stays "".
        mUserInfo = MyApplication.getUserInfo();
        memberId = MyApplication.getMemberId();
        if (mUserInfo != null) {
            memberPhone = mUserInfo.getPhone();
        }

        // The price, service type, add-on record id and order number all come from the host
        // activity's intent, so this fragment can only work inside an activity started with those
        // extras.
        Intent mIntent = getActivity().getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            Bundle mBundle = mIntent.getExtras();
            amount = mBundle.getString("price"); // 金额
            typeid = mBundle.getInt("type"); // 类型
            recordid = mBundle.getString("key_hungnum_recordid"); // 加号记录ID
            orderNumber = mBundle.getString("orderNumber"); // 订单号
            // The view is filled only when extras exist; otherwise the labels keep their layout
            // text and ip keeps its field default.
            setData2View();
        }
    }

    private void setData2View() {
        tv_account_num.setText(memberPhone + "");
        tv_service_price.setText("￥" + amount);
        // The same service name becomes the product description sent with the WeChat order.
        subject = ServiceType.getServiceName(typeid);

        tv_service_type.setText(subject + "");
        // This address stays in ip whenever Wi-Fi is not connected; ip is sent only with the
        // WeChat order request.
        ip = "172.16.133.108";
        if (true == NetworkChecker.isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the IPv4 address as an int with the first octet in the low byte,
            // which intToIp expects.
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        } else {
            ShowToast.showToast("请检查网络连接");
        }
    }

    private String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    @OnClick(R.id.btn_buy_rightnow)
    public void onBuyClick(View v) {
        payService();
    }

    @OnClick(R.id.tv_recharge)
    public void onRechargeClicl(View v) {

    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        // Closes the screen without paying and without setting a result on the host activity.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the password setup screen or from a recharge
        // re-reads the password state and the balance.
        mUserInfo = MyApplication.getUserInfo();
        if (mUserInfo != null) {
            String payPwd = mUserInfo.getPayPwd();
            // Only an empty string counts as "no password"; a null value from getPayPwd makes
            // hasPayPwd true. When there is no user info, the flag keeps its previous value.
            if (!"".equals(payPwd)) {
                hasPayPwd = true;
                LogUtils.e("有支付密码  hasPayPwd = " + hasPayPwd);
            } else {
                LogUtils.e("无支付密码");
                hasPayPwd = false;
            }
        }
        getAccountBalance();
    }

    private void payService() {
        // This guard is needed because payType defaults to 0 even before any box is ticked, and
        // unticking the current box leaves payType unchanged.
        if (!cb_account_1.isChecked() && !cb_account_2.isChecked() && !cb_plusNum_weixin.isChecked()) {
            ShowToast.showToast("请选择支付方式");
        } else {
            if (payType == 0) {// 账户余额支付
                // Checked before any password step, so a user whose balance falls short is never
                // asked for a password.
                if (CommonUtils.exceedsAvailable(balance, amount)) {
                    ShowToast.showToast("您的余额不足");
                    return;
                }
                if (!hasPayPwd) { // 无密码
                    LogUtils.e("hasPayPwd == false");
                    // Offers to open the password setup screen; if the user dismisses the dialog,
                    // nothing further happens.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("您还未设置支付密码,您确定去设置支付密码吗?");
                    builder.setPositiveButton("去设置",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The request code lets onActivityResult recognise the return
                                    // from this screen and continue straight to the password
                                    // prompt.
                                    startActivityForResult(new Intent(context,
                                            ActivityResettingPayPwd.class), IntentKey.REQUEST_PAY_PWD);
                                }
                            });
                    // 创建并显示
                    builder.create();
                    builder.show();
                } else {// 有密码
                    inputPayPwd();
                }
            } else if (payType == 1) {// 支付宝支付
                aliPay();

            } else if (2 == payType) {
                WeiXinPlusNumPay();// 微信加号支付
            }
        }

    }

    /**
     * 输入支付密码
     */
    private void inputPayPwd() {
        // Opens an input dialog, and the entered text becomes the pay password for accountPay.
        DialogFactory.showInputDialog(getActivity(), "", "",
                new DialogFactory.ReturnResultImp() {
                    @Override
                    public void returnEditTextResult(String result) {
                        // Input that StringUtil.isStrNotNull rejects is ignored silently, so the
                        // user must press buy again.
                        if (StringUtil.isStrNotNull(result)) {
                            password = result;
                            // payType is checked again because the dialog callback runs later and
                            // the user could have changed the selection.
                            if (payType == 0) {
                                LogUtils.e("账户余额支付");
                                accountPay();// 账户余额支付
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the password setup screen continues the payment;
        // cancelling leaves hasPayPwd as it was.
        if (Activity.RESULT_OK == resultCode && IntentKey.REQUEST_PAY_PWD == requestCode) {
            hasPayPwd = true;
            inputPayPwd();
        }
    }

    /**
     * 支付宝加号支付
     */
    private void aliPay() {
        LogUtils.i("type" + typeid);
        LogUtils.i("支付宝==============price =" + amount);
        // Not cancelable, and dismissed only when the callback gets a NetError or a String, so any
        // other result type leaves it showing.
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        // Sends the amount unchanged in yuan, unlike the WeChat path, which converts it to cents,
        // together with a fixed order title.
        AlipayService.getAlipayPlusSign(orderNumber, "悬赏订单", amount,
                new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        if (t instanceof NetError) {
                            DialogFactory.dismissDiolog();
                            LogUtils.e("购买失败");
                        } else if (t instanceof String) {
                            DialogFactory.dismissDiolog();
                            // The server's response string is the signed order info that
                            // PayTask.pay expects.
                            final String rs = t + "";
                            LogUtils.e("--------------" + t);

                            // PayTask.pay blocks until the Alipay flow finishes, so it runs on a
                            // new thread, and the result is posted back through mHandler.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    PayTask alipay = new PayTask(getActivity());
                                    // 调用支付接口
                                    String result = alipay.pay(rs);
                                    Message msg = new Message();
                                    // The code 100 matches the only case mHandler handles.
                                    msg.what = 100;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    }
                });
    }

    /**
     * Bound to the looper of the thread that builds the fragment, so Alipay results posted from
     * the worker thread are handled there, where toasts and dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 100:
                    // AlipayResult parses the raw result string returned by PayTask.pay and
                    // exposes its resultStatus field.
                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);

                    String resultStatus = alipayResult.resultStatus;

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        isPay = true;
                        showResultDialog();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 余额加号支付
     */
    private void accountPay() {
        // Dismissed only when the callback receives a NetError, a Map or a Result.
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        String timeStamp = System.currentTimeMillis() + "";
        // Joins member id, password, record id and timestamp in that order for MessageSign, and
        // the resulting sign is only logged here.
        String message = memberId + password + recordid + timeStamp;
        String sign = MessageSign.getSignString(message, timeStamp);
        LogUtils.e("sign = " + sign);

        // The server checks the password and deducts the balance for the add-on record; recordid
        // must come from the intent extras.
        ServiceDaoNet.payWithPlusSign(memberId + "", recordid, password, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    LogUtils.e("购买失败");
                } else {
                    if (t instanceof Map) {
                        DialogFactory.dismissDiolog();
                        Map map = (Map) t;
                    }
                    if (t instanceof Result) {
                        DialogFactory.dismissDiolog();
                        String msg = ((Result) t).getMessage();
                        LogUtils.e(msg);
                        // Only code 1 counts as success; any other code shows the server's message
                        // text as a toast.
                        switch (((Result) t).getCode()) {
                            case 1:// 成功
                                LogUtils.e("成功");
                                isPay = true;
                                showResultDialog();
                                break;

                            default:
                                LogUtils.e("失败");
                                ShowToast.showToast(msg + "");
                                break;
                        }
                    }
                }

            }
        });
    }

    /**
     * Shows a message dialog; when it is confirmed, the host activity gets RESULT_OK and the
     * screen closes.
     */
    private void showResultDialog() {
        isPay = true;
        DialogFactory.showMessageThenFinish(getActivity(), "提示", "您的加号申请已经成功付款",
                new DialogFactory.ReturnResultImp() {
                    @Override
                    public void returnEditTextResult(String result) {
                        getActivity().setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking the other boxes calls this method again with isChecked false, and that falls
        // through every branch, so there is no recursion and payType keeps the new value.
        if (buttonView == cb_account_1 && isChecked) {
            payType = 0;// 余额支付
            cb_account_2.setChecked(false);
            cb_plusNum_weixin.setChecked(false);
            LogUtils.e("余额支付==========paytype = " + payType);

        } else if (buttonView == cb_account_2 && isChecked) {
            payType = 1;// 支付宝支付
            cb_account_1.setChecked(false);
            cb_plusNum_weixin.setChecked(false);
            LogUtils.e("支付宝支付==========paytype = " + payType);

        } else if (buttonView == cb_plusNum_weixin && isChecked) {
            payType = 2;// 微信支付
            cb_account_1.setChecked(false);
            cb_account_2.setChecked(false);
            LogUtils.e("微信支付==========paytype = " + payType);
        }
    }

    /**
     * 获取账户余额
     */
    private void getAccountBalance() {
        // Not cancelable; the callback clears it for a Map, a NetError or null.
        DialogFactory.showProgressDialog(getActivity(), "请稍后...", false);
        AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof Map) {
                    DialogFactory.dismissDiolog();
                    Map map = (Map) t;
                    // The balance is read from the "BALANCE" key and shown with a currency sign;
                    // the scroll view becomes visible only once a balance or a null response
                    // arrives.
                    balance = map.get("BALANCE").toString();
                    tv_account_balance.setText("￥" + balance);
                    scrollview.setVisibility(View.VISIBLE);
                } else if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    ShowToast.showToast("获取余额失败,请重试");
                }
                // A null response is treated as a zero balance, so a later balance payment for any
                // positive amount is refused.
                if (t == null) {
                    DialogFactory.dismissDiolog();
                    scrollview.setVisibility(View.VISIBLE);
                    tv_account_balance.setText("￥0");
                    balance = "0";
                }
            }
        });
    }

    /**
     * 微信加号支付
     */
    private void WeiXinPlusNumPay() {
        // Dismissed at the start of the callback, whatever the result type.
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        AlipayService.getweixinPlusNumpaySign(orderNumber,
                subject, new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString(),
                ip, new HttpReturnImp() {
                    @Override
                    public <T> void HttpResult(T t) {
                        DialogFactory.dismissDiolog();
                        if (t instanceof NetError) {
                            LogUtils.e("购买失败");
                        } else {
                            if (t instanceof String) {
                                LogUtils.e("--------------" + t);
                            }
                            if (t instanceof Map) {
                                final Map WXmap = (Map) t;
                                // The WeChat order is used only when result_code is exactly
                                // "SUCCESS"; otherwise err_code is checked.
                                if ("SUCCESS".equals(WXmap.get("result_code"))) {
                                    // The SDK request runs on its own thread, and the fragment
                                    // must be hosted by WXPayEntryActivity, because getActivity()
                                    // is cast to it to reach the WeChat API object.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayReq req = new PayReq();
                                            // A key missing from the map turns into the text
                                            // "null" through String.valueOf rather than into an
                                            // empty field.
                                            req.appId = "" + String.valueOf(WXmap.get("appid"));
                                            req.partnerId = "" + String.valueOf(WXmap.get("partnerid"));
                                            req.prepayId = "" + String.valueOf(WXmap.get("prepayid"));
                                            req.packageValue = "" + String.valueOf(WXmap.get("package"));
                                            req.nonceStr = "" + String.valueOf(WXmap.get("noncestr"));
                                            req.timeStamp = "" + String.valueOf(WXmap.get("timestamp"));
                                            req.sign = "" + String.valueOf(WXmap.get("sign"));
                                            ((WXPayEntryActivity) getActivity()).getWXApi().sendReq(req);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else {
                                    DialogFactory.dismissDiolog();
                                    // A missing err_code becomes "null" and, like any code not
                                    // listed, matches no case, so the user sees no message;
                                    // signature and system errors are only logged.
                                    switch (WXmap.get("err_code") + "") {
                                        case "ORDERPAID":
                                            ShowToast.showToast("订单已支付");
                                            break;
                                        case "ORDERCLOSED":
                                            ShowToast.showToast("订单已关闭");
                                            break;
                                        case "OUT_TRADE_NO_USED":
                                            ShowToast.showToast("商户订单号重复");
                                            break;
                                        case "NOTENOUGH":
                                            ShowToast.showToast("余额不足");
                                            break;
                                        case "SIGNERROR":
                                            LogUtils.e("签名错误");
                                            break;
                                        case "SYSTEMERROR":
                                            LogUtils.e("系统超时");
                                            break;
                                    }
                                }
                            }
                        }
                    }
                });
    }

}
