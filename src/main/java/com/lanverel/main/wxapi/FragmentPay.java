/*
 * Runs the pay screen for one consultation order. On creation it loads the member's balance, and
 * from that success callback it loads the order for the launching consult id, fills the views and
 * resolves the device IP. The three checkboxes keep one pay method in payType. The buy button, for
 * most order types, first checks that the doctor still offers the service. payService then runs
 * balance pay with a password and signed request, Alipay's PayTask on a worker thread posting to
 * mHandler, or a WeChat PayReq sent through the host activity. Successful balance or Alipay
 * payments end in go2Refer, which routes on the launching channel and typeid.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.AlipayService;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.dao.net.ServiceDaoNet;
import com.belreria.user.homepage.my_consult.ActivityDoctorVisit;
import com.belreria.user.homepage.my_consult.FragmentConsultOnline;
import com.belreria.user.homepage.my_consult.FragmentConsultPhone;
import com.belreria.user.homepage.my_consult.FragmentConsultVisit;
import com.belreria.user.homepage.my_consult.im.ActivityChat;
import com.belreria.user.online_clinic.doctor.ActivityInputPatientInfoAfterBuy;
import com.belreria.user.self_center.ActivityOrders;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ShowToast;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;
import com.belreria.user.config.IntentKey;

public class FragmentPay extends UserBaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.cb_account_weixin)
    private CheckBox cb_account_weixin;
    @ViewInject(R.id.cb_account_1)
    private CheckBox cb_account_1;
    @ViewInject(R.id.cb_account_2)
    private CheckBox cb_account_2;
    @ViewInject(R.id.tv_account_balance)
    private TextView tv_account_balance;
    @ViewInject(R.id.tv_account)
    private TextView tv_account_num;
    @ViewInject(R.id.tv_service_type)
    private TextView tv_service_type;
    @ViewInject(R.id.tv_service_price)
    private TextView tv_service_price;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;
    /**
     * The pay method: 0 is balance, 1 Alipay, 2 WeChat, written only by onCheckedChanged. It
     * starts at 0, so balance is the route until another box is checked.
     */
    private int payType = 0;
    /**
     * Filled by the inputPayPwd dialog and read by accountPay, both in the signed message and as a
     * request field.
     */
    private String paypassword = "";
    /**
     * orderid, typeid, doctorid, amount and orderNumber are set in getOrderDetail. consultId and
     * memberId are set in getAccountBalance. Until the order loads, typeid is 0 and the strings
     * are null.
     */
    private int orderid;
    private int typeid;
    private String subject = "", orderNumber;
    private String consultId, memberId, amount, doctorid;
    /**
     * setData2View assigns ip from Wi-Fi or, failing that, from the local interfaces. If no address
     * is found it keeps this value, which is what WeChat pay then sends.
     */
    private String ip = "0.0.0.0";
    /**
     * Kept as the server's text. payService treats null, "" or exactly "0" as empty, so a value
     * such as "0.00" does not match.
     */
    private String balance;
    /**
     * Comes from the launching intent's "doctorMap" extra, is replaced by the doctor details
     * fetched in onBuyClick, and is forwarded in go2Refer.
     */
    private Map doctorMap;

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment. aliPay's
     * worker thread posts here so the toasts and go2Refer run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 100 is the what value set by aliPay's pay thread, and msg.obj holds PayTask's
                // raw result string.
                case 100:

                    AlipayResult result = new AlipayResult((String) msg.obj);
                    String status = result.resultStatus;

                    // Only "9000" is treated as paid and moves on through go2Refer. Any other
                    // status just shows a toast and leaves the screen open.
                    if (TextUtils.equals(status, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        go2Refer();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(status, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ViewUtils.inject must run before the listener calls below, because it assigns the
        // @ViewInject fields that would otherwise still be null.
        rootView = inflater.inflate(R.layout.activity_account_pay_layout, null);
        ViewUtils.inject(this, rootView);
        cb_account_1.setOnCheckedChangeListener(this);
        cb_account_2.setOnCheckedChangeListener(this);
        cb_account_weixin.setOnCheckedChangeListener(this);
        // Starts the load chain: balance first, then the order from the balance callback.
        getAccountBalance();
        return rootView;
    }

    @Override
    protected void findViewByID() {

    }

    /**
     * Requests the order by consultId, so getAccountBalance must have read consultId first. The
     * progress dialog is dismissed at the start of every reply.
     */
    protected void getOrderDetail() {
        DialogFactory.showProgressDialog(getActivity(), "获取订单信息...", false);
        AccountDaoNet.getOrderByconsultID(consultId, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                DialogFactory.dismissDiolog();
                if (t instanceof NetError) {
                    ShowToast.showToast("获取失败，请重试！");
                } else if (t instanceof String || t == null || t.equals("[]")) {
                    ShowToast.showToast("获取失败，请重试！");
                } else if (t instanceof Map) {
                    Map data = (Map) t;
                    // toString on a missing key throws NullPointerException. The (Integer) casts
                    // need the server to send whole numbers for orderId and typeId.
                    doctorid = data.get("sellerId").toString();
                    orderid = (Integer) data.get("orderId");
                    typeid = (Integer) data.get("typeId");
                    amount = data.get("money").toString();
                    // Concatenation turns a missing orderNumber into the text "null" instead of
                    // null.
                    orderNumber = data.get("orderNumber") + "";
                    // Reads the doctor map from the launching intent. If the bundle is absent,
                    // doctorMap keeps its earlier value.
                    Bundle mBundle = getActivity().getIntent().getExtras();
                    if (mBundle != null) {
                        doctorMap = (Map) mBundle.getSerializable("doctorMap");
                    }
                    // Must come after typeid and amount are set, because setData2View shows them
                    // and derives subject from typeid.
                    setData2View();
                }
            }
        });
    }

    private void setData2View() {
        tv_account_num.setText(MyApplication.getUserInfo().getPhone());
        tv_service_price.setText("￥" + amount);
        subject = ServiceType.getServiceName(typeid);
        tv_service_type.setText(subject);
        if (true == NetworkChecker.isWifiConnected(context)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo packs the address with the first octet in the lowest byte, which is the
            // order intToIp reads it in.
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        } else {
            String localIp = getLocalIpAddress();
            if (localIp != null) {
                ip = localIp;
            }
        }
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    // 获取ip地址
    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address found in enumeration order. No address family
            // is checked, so it can be IPv6. It returns null when nothing matches or a
            // SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 购买
     */
    @OnClick({R.id.tv_ok})
    public void onBuyClick(View v) {

        // typeid 17 goes straight to payService. Every other type first fetches the doctor's
        // details to see whether the matching service is still enabled.
        if (typeid == 17) {
            payService();
        } else {
            DoctorDaoNet.getDoctorDetails(doctorid, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    DialogFactory.dismissDiolog();
                    if (t instanceof NetError) {
                        ShowToast.showToast("请求失败请重试");
                    } else if (t instanceof Map) {
                        doctorMap = (Map) t;

                        // SERVICE is a comma-separated flag list indexed by typeid: 10→0, 11→1,
                        // 12→2, 13→3, where "0" means closed. Example: "1,0,1,1" with typeid 11
                        // gives services[1] = "0", so the closed-service dialog shows and nothing
                        // is paid. A list shorter than the index throws
                        // ArrayIndexOutOfBoundsException.
                        String[] services = ((String) doctorMap.get("SERVICE")).split(",");
                        switch (typeid) {
                            case 10:
                                if (services[0].equals("0")) {
                                    showCheckService();
                                } else {
                                    payService();
                                }
                                break;
                            case 11:
                                if (services[1].equals("0")) {
                                    showCheckService();
                                } else {
                                    payService();
                                }
                                break;
                            case 12:
                                if (services[2].equals("0")) {
                                    showCheckService();
                                } else {
                                    payService();
                                }
                                break;
                            case 13:
                                if (services[3].equals("0")) {
                                    showCheckService();
                                } else {
                                    payService();
                                }
                                break;
                            // Types other than 10–13 reach this only through this branch, since 17
                            // was handled before the request.
                            default:
                                ShowToast.showToast("数据不完整,无法购买");
                                break;
                        }
                    }
                }
            });

        }

    }

    /**
     * Informational only: the single button cancels the dialog and no payment follows.
     */
    public void showCheckService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("医生已经关闭了该服务!");
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 返回
     */
    @OnClick(R.id.tv_back)
    public void onBackClick(View v) {
        finish();
    }

    private void payService() {
        // The checks run in order. An empty balance with payType 0 is reported first, even when no
        // box is checked, because payType defaults to 0. Only then is a missing pay method
        // reported, and finally the request is routed by payType.
        if (((balance == null || "".equals(balance) || "0".equals(balance))) && payType == 0) {
            ShowToast.showToast("您的余额不足");
        } else if (!cb_account_1.isChecked() && !cb_account_2.isChecked() && !cb_account_weixin.isChecked()) {
            ShowToast.showToast("请选择支付方式");
        } else {
            if (payType == 0) {
                // Balance pay needs a stored pay password. If there is none, the user is sent to
                // set one up. onActivityResult then reopens the password prompt with
                // REQUEST_PAY_PWD.
                String payPwd = MyApplication.getUserInfo().getPayPwd();
                if (CommonUtils.isTextEmpty(payPwd)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示")
                            .setMessage("您还未设置支付密码,您确定去设置支付密码吗?")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(context,
                                            ActivityResettingPayPwd.class), IntentKey.REQUEST_PAY_PWD);
                                }
                            });
                    builder.create();
                    builder.show();
                } else {
                    inputPayPwd();
                }
            } else if (payType == 1) {
                aliPay();
            } else if (2 == payType) {
                WeiXinPay();
            }
        }
    }

    private void inputPayPwd() {
        // An empty entry is ignored without feedback. A non-empty one is kept in paypassword and,
        // while payType is still 0, starts accountPay.
        DialogFactory.showInputDialog(getActivity(), "", "",
                new DialogFactory.ReturnResultImp() {

                    @Override
                    public void returnEditTextResult(String result) {
                        if (!CommonUtils.isTextEmpty(result)) {
                            paypassword = result;
                            if (payType == 0) {
                                accountPay();
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PAY_PWD is the pay-password setup started in payService. Once it succeeds, the
        // password prompt opens directly.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentKey.REQUEST_PAY_PWD) {
            DialogFactory.dismissDiolog();
            inputPayPwd();
        }
    }

    /**
     * 支付宝支付
     */
    private void aliPay() {
        // The server returns the signed Alipay order string. PayTask.pay blocks until the user
        // finishes, so it runs on a new thread and hands its result to mHandler under what 100.
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        AlipayService.getAlipaySign("" + orderid, subject, amount,
                new HttpReturnImp() {

                    @Override
                    public <T> void HttpResult(T t) {
                        // A NetError only logs. Reply types other than NetError or String leave
                        // the progress dialog showing.
                        if (t instanceof NetError) {
                            DialogFactory.dismissDiolog();
                            LogUtils.e("购买失败");
                        } else if (t instanceof String) {
                            DialogFactory.dismissDiolog();
                            final String rs = "" + t;
                            LogUtils.e("--------------" + t);
                            Runnable payRunnable = new Runnable() {
                                // 构造PayTask 对象
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(getActivity());
                                    // 调用支付接口
                                    String result = alipay.pay(rs);
                                    Message msg = new Message();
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
     * 余额支付
     */
    private void accountPay() {
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        // series is the current time in milliseconds. It goes into both the signed text and the
        // request.
        String series = System.currentTimeMillis() + "";
        // The fields are joined with no separators in a fixed order, so changing the order changes
        // the signature. Example: amount "20.00", consultId "31", doctorid "7", memberId "9",
        // orderid 102, password "p", series "123", typeid 10 give "20.003179102p12310".
        String message = amount + consultId + doctorid + memberId + orderid + paypassword + series + typeid;
        String sign = MessageSign.getSignString(message, series);
        ServiceDaoNet.payAccountService(consultId, memberId, doctorid,
                orderid + "", typeid + "", amount, paypassword, series, sign, new HttpReturnImp() {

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
                                // Code 1 is success: go2Refer routes onward and a toast confirms.
                                // Any other code shows the server message after "支付失败".
                                switch (((Result) t).getCode()) {
                                    case 1:
                                        // 成功
                                        LogUtils.e("成功");
                                        go2Refer();
                                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        // 失败
                                        LogUtils.e("失败");
                                        ShowToast.showToast("支付失败 " + msg);
                                        break;
                                }

                            }
                        }
                    }
                });
    }

    private void WeiXinPay() {
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        // The amount goes as a whole number of hundredths, rounded half up. Example: "12.345"
        // moves to 1234.5 and rounds to "1235"; "20" becomes "2000". A null or non-numeric amount
        // throws before any request is made. ip and orderNumber come from setData2View and
        // getOrderDetail.
        AlipayService.getweixinpaySign("" + orderid, subject, new BigDecimal(amount).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString(), ip, orderNumber, new HttpReturnImp() {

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
                        // Only result_code "SUCCESS" builds a PayReq. String.valueOf turns a
                        // missing key into the text "null", which is then sent as that field.
                        if ("SUCCESS".equals(WXmap.get("result_code"))) {

                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayReq req = new PayReq();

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
                            // The cast inside the runnable requires the host activity to be
                            // WXPayEntryActivity, whose WeChat API object sends the request.
                            // Nothing in this method calls go2Refer.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else {
                            DialogFactory.dismissDiolog();
                            // Known error codes either show a toast or are only logged. Unknown
                            // codes end silently.
                            String returnMsg = "" + WXmap.get("err_code");
                            switch (returnMsg) {
                                case "ORDERPAID":
                                    ShowToast.showToast("订单已支付");
                                    break;
                                case "ORDERCLOSED":
                                    ShowToast.showToast("订单已关闭");
                                    break;
                                case "NOTENOUGH":
                                    ShowToast.showToast("余额不足");
                                    break;
                                case "SYSTEMERROR":
                                    LogUtils.e("系统超时");
                                    break;
                                case "SIGNERROR":
                                    LogUtils.e("签名错误");
                                    break;
                                case "OUT_TRADE_NO_USED":
                                    ShowToast.showToast("商户订单号重复");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }


    void go2Refer() {
        // CHANNEL holds the class name of the screen that opened the pay flow, and it selects
        // where the user goes after paying.
        String channel = getActivity().getIntent().getStringExtra("CHANNEL");
        // From the visit list, or from orders with typeid 10, the screen just returns RESULT_OK
        // and closes without opening a follow-up screen.
        if (FragmentConsultVisit.class.getName().equals(channel)
                || (ActivityOrders.class.getName().equals(channel) && typeid == 10)) {
            getActivity().setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Online and phone consult lists get RESULT_OK too, but still go through the typeid
            // routing below.
            if (FragmentConsultOnline.class.getName().equals(channel)
                    || FragmentConsultPhone.class.getName().equals(channel)) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            // Assumes the launching intent carries extras. The patient id, name and sex are passed
            // on under the same "1005"–"1007" keys.
            String patientId = getActivity().getIntent().getExtras().getString("1005");
            String patientName = getActivity().getIntent().getExtras().getString("1006");
            String patientSex = getActivity().getIntent().getExtras().getString("1007");
            mBundle.putString("1005", patientId);
            mBundle.putString("1006", patientName);
            mBundle.putString("1007", patientSex);
            mBundle.putSerializable("doctorMap", (Serializable) doctorMap);
            mIntent.putExtras(mBundle);
            mIntent.putExtra("doctorId", doctorid);
            mIntent.putExtra("consultid", consultId);
            mIntent.putExtra("ordersId", orderid);
            mIntent.putExtra("type", typeid);
            // 10 opens the chat directly. 11 and 12 open patient-info entry, and 11 also forwards
            // buyTime. 13 opens the visit screen with both state flags set to 1. 17 only shows a
            // toast. Any other type leaves this screen open.
            switch (typeid) {
                case 10:
                    ActivityChat.goChatActivity(context, consultId, patientId,
                            patientName, patientSex, doctorid, 1,typeid);
                    finish();
                    break;
                case 11:

                    mIntent.putExtra("buyTime", getActivity().getIntent().getStringExtra("buyTime"));

                    goActivity(context, ActivityInputPatientInfoAfterBuy.class, mIntent);
                    finish();
                    break;
                case 12:
                    goActivity(context, ActivityInputPatientInfoAfterBuy.class, mIntent);
                    finish();
                    break;
                case 13:
                    mIntent.putExtra("visit_state", 1);
                    mIntent.putExtra("check_state", 1);
                    goActivity(context, ActivityDoctorVisit.class, mIntent);
                    finish();
                    break;

                case 17:
                    ShowToast.showToast("等待医生接单...");
                    finish();
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other two. Those calls re-enter this listener with
        // isChecked false and match no branch, so payType follows the last box checked. Unchecking
        // the current box leaves payType unchanged, which is why payService also tests the boxes.
        if (buttonView == cb_account_1 && isChecked) {
            payType = 0;
            cb_account_2.setChecked(false);
            cb_account_weixin.setChecked(false);
            LogUtils.e("余额支付==========paytype = " + payType);
        } else if (buttonView == cb_account_2 && isChecked) {
            payType = 1;
            cb_account_1.setChecked(false);
            cb_account_weixin.setChecked(false);
            LogUtils.e("支付宝支付==========paytype = " + payType);
        } else if (buttonView == cb_account_weixin && isChecked) {
            payType = 2;
            cb_account_1.setChecked(false);
            cb_account_2.setChecked(false);
            LogUtils.e("微信支付==========paytype = " + payType);
        }
    }

    /**
     * 获取账户余额
     */
    private void getAccountBalance() {
        // memberId and consultId are read here before any request, so the order request in
        // getOrderDetail depends on this method running first. With an empty memberId nothing
        // loads and the content stays visible but empty.
        memberId = MyApplication.getMemberId();
        consultId = getActivity().getIntent().getStringExtra("consultid");
        if (!CommonUtils.isTextEmpty(memberId)) {
            DialogFactory.showProgressDialog(getActivity(), "请稍后...", false);
            // The content stays hidden until the balance reply arrives. Only the Map and null
            // branches show it again.
            scrollview.setVisibility(View.GONE);
            AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {

                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof Map) {
                        DialogFactory.dismissDiolog();
                        scrollview.setVisibility(View.VISIBLE);
                        // getOrderDetail is started only from this success branch, so the order
                        // fields depend on the balance loading first.
                        balance = ((Map) t).get("BALANCE").toString();
                        tv_account_balance.setText("￥" + balance);
                        getOrderDetail();
                    } else {
                        if (t instanceof NetError) {
                            DialogFactory.dismissDiolog();
                            ShowToast.showToast("获取余额失败,请重试");
                        }
                        // A null reply shows a zero balance and stores "0", which makes payService
                        // refuse balance pay. The order is not requested from this branch.
                        if (t == null) {
                            DialogFactory.dismissDiolog();
                            scrollview.setVisibility(View.VISIBLE);
                            tv_account_balance.setText("￥0");
                            balance = "0";
                        }
                    }
                }
            });
        }
    }

}
