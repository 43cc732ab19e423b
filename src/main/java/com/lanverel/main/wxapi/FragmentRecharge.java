/*
 * Lets a member top up their account balance by Alipay or WeChat Pay. The two check boxes act as a
 * radio pair that sets payType. The recharge button checks the entered amount and then asks the
 * server for payment data for the chosen channel. For Alipay, the signed order string goes to
 * PayTask on a worker thread, and its result comes back through mHandler as message 100, where
 * success clears the input and reloads the balance. For WeChat, the server's prepay map becomes a
 * PayReq sent through the hosting WXPayEntryActivity, which also receives the payment result.
 */
package com.lanverel.main.wxapi;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseFragment;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.RegularUtil;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Map;

public class FragmentRecharge extends UserBaseFragment  implements CompoundButton.OnCheckedChangeListener{
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.cb_pay)
    private CheckBox cb_pay;
    @ViewInject(R.id.cb_wxpay)
    private CheckBox cb_wxpay;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;
    private String memberId;
    @ViewInject(R.id.btn_balance_back)
    private Button btn_rcback;
    @ViewInject(R.id.btn_recharge)
    private Button btn_recharge;
    @ViewInject(R.id.textview_balance)
    private TextView textview_balance;
    private String amount;
    /**
     * Client IP sent with the WeChat order; it keeps this default unless Wi-Fi is connected when
     * the views are set up.
     */
    String  ip = "127.0.0.1";
    /**
     * 1 selects Alipay and 2 WeChat. onCheckedChanged sets it, but it starts at 1 before any box
     * is checked, so the recharge handler also tests the boxes directly.
     */
    private int payType=1;
    /**
     * Built on the thread that creates the fragment, so handleMessage runs there and can touch
     * views. The pay thread posts Alipay's raw result string with what = 100, the only code
     * handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 100:
                AlipayResult payResult = new AlipayResult((String) msg.obj);
                String resultStatus = payResult.resultStatus;
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    et_money.setText("");
                    getAccountBalance();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(  LayoutInflater inflater,   ViewGroup container,  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_account_recharge_layout, null);
        return rootView;
    }

    @Override
    protected void findViewByID() {
        ViewUtils.inject(this, rootView);
        memberId = MyApplication.getMemberId();
        // The starting balance comes from the host activity's "BALANCE" extra, shown as is;
        // getAccountBalance later replaces it with the server value plus a yuan suffix.
        String balance = getActivity().getIntent().getStringExtra("BALANCE");
        textview_balance.setText(balance);
        if (true == NetworkChecker.isWifiConnected(context)) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wm.isWifiEnabled()){
                
            }else {
                wm.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wm.getConnectionInfo();
            // getIpAddress packs the address low byte first, and intToIp turns it into dotted
            // form.
            int ipAddress = wifiInfo.getIpAddress();
            ip = intToIp(ipAddress);
        }else{
            ShowToast.showToast("请检查网络连接");
        }
        cb_pay.setOnCheckedChangeListener(this);
        cb_wxpay.setOnCheckedChangeListener(this);
    }
    /**
     * Reads the int low byte first, so 0x0101A8C0 gives 192.168.1.1. The last shift is arithmetic,
     * and the mask keeps the top byte within 0 to 255.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
    @OnClick(R.id.btn_recharge)
    public void onBtnRechargeClick(View view) {
        amount = et_money.getText().toString().trim();
        // An empty amount, or one starting with "0" such as "0" or "05", is rejected before the
        // integer-format check.
        if(!StringUtil.isStrNotNull(amount)||amount.indexOf("0")==0){
            ShowToast.showToast("请输入充值金额");
            return;
        }else if(!RegularUtil.checkIntMoney(amount)){
            ShowToast.showToast("请输入正确的整数金额");
            return;
        }else if(!cb_pay.isChecked()&&!cb_wxpay.isChecked()){
            ShowToast.showToast("请选择支付方式");
            return;
        }else if(1==payType){
            DialogFactory.showProgressDialog(getActivity(), "请稍后", false);
            // The server answers with a signed Alipay order string; only a String or a NetError
            // result dismisses the progress dialog.
            AccountDaoNet.rechargeSign(memberId,amount,new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if(t instanceof String){
                        DialogFactory.dismissDiolog();
                        final String rs = t+"";
                        LogUtils.e("--------------" + t);
                        // PayTask.pay waits for the user to finish in Alipay, so it runs on its
                        // own thread and hands the result to mHandler instead of touching views.
                        Runnable payRunnable = new Runnable() {
                            
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(getActivity());
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(rs);

                                Message msg = new Message();
                                msg.what = 100;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else if(t instanceof NetError){
                        DialogFactory.dismissDiolog();
                        ShowToast.showToast("充值失败,请重试");
                    }
                }
            });
        }else if(2==payType){
            WeiXinRecharge();
        }
    }
    private void WeiXinRecharge() {
        DialogFactory.showProgressDialog(getActivity(), "支付中...", false);
        AccountDaoNet.rechargebyweixin(memberId, "微信充值", String.valueOf(CommonUtils.str2Int(amount)*100), ip, new HttpReturnImp() {


            @Override
            public <T> void HttpResult(T t) {
                if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    LogUtils.e("购买失败");
                }else{
                    if (t instanceof String) {
                        DialogFactory.dismissDiolog();
                        LogUtils.e("--------------" + t);
                    }
                    // A Map carries the server's WeChat prepay fields; only a result_code of
                    // "SUCCESS" starts payment.
                    if(t instanceof Map){
                        DialogFactory.dismissDiolog();
                        final Map WXmap = (Map)t;
                        if("SUCCESS".equals(WXmap.get("result_code"))){
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the request from the map's lowercase keys. The cast
                                    // when sending means this fragment must be hosted by
                                    // WXPayEntryActivity, whose onResp then gets the outcome.
                                    PayReq req = new PayReq();
                                    // String.valueOf turns a missing key into the text "null"
                                    // rather than failing.
                                    req.appId=""+String.valueOf(WXmap.get("appid"));
                                    req.partnerId=""+String.valueOf(WXmap.get("partnerid"));
                                    req.prepayId=""+String.valueOf(WXmap.get("prepayid"));
                                    req.packageValue=""+String.valueOf(WXmap.get("package"));
                                    req.nonceStr =""+String.valueOf(WXmap.get("noncestr"));
                                    req.timeStamp=""+String.valueOf(WXmap.get("timestamp"));
                                    req.sign =""+String.valueOf(WXmap.get("sign"));
                                    ((WXPayEntryActivity)getActivity()).getWXApi().sendReq(req);
                                }
                            };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        }else{
                        // For a failed order, err_code picks a toast; SYSTEMERROR is only logged,
                        // and unlisted codes show nothing.
                        final String errMsg = ""+WXmap.get("err_code");
                        switch(errMsg){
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
                        case "SYSTEMERROR":
                            LogUtils.e("系统超时");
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
    //查询用户余额
    private void getAccountBalance(){
        // Does nothing without a member id. The form is hidden while the request is pending and
        // shown again on a Map, NetError or null result.
        if(!CommonUtils.isTextEmpty(memberId)){
            scrollview.setVisibility(View.GONE);
            DialogFactory.showProgressDialog(getActivity(), "请稍后...", false);
            AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if(t instanceof Map){
                        DialogFactory.dismissDiolog();
                        scrollview.setVisibility(View.VISIBLE);
                        @SuppressWarnings("unchecked")
                        Map<String, Object> maps = (Map<String, Object>) t;
                        // Expects a BALANCE key; toString would throw if the key were absent.
                        String balance = maps.get("BALANCE").toString();
                        textview_balance.setText(balance+"元");
                    }else if(t instanceof NetError){
                        DialogFactory.dismissDiolog();
                        scrollview.setVisibility(View.VISIBLE);
                        ShowToast.showToast("获取余额失败,请重试");
                    }else if(t==null){
                        DialogFactory.dismissDiolog();
                        scrollview.setVisibility(View.VISIBLE);
                        // A null result is treated as a zero balance.
                        textview_balance.setText("￥0");
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes exclusive. Unchecking the other box calls this method again with
        // isChecked false, which matches neither branch, so payType stays on the new choice.
        // Unchecking the selected box by hand also leaves payType unchanged.
        if(buttonView==cb_pay&&isChecked){
            payType=1;
            cb_wxpay.setChecked(false);
        }else if(cb_wxpay==buttonView&&true==isChecked){
            payType=2;
            cb_pay.setChecked(false);
        }
    }
    
}
