/*
 * Pays a gift amount to a doctor from the user's account balance, with the amount and doctor id
 * taken from the intent. Each onResume reloads whether a pay password exists and fetches the
 * balance. The page content stays hidden until the balance request answers with a Map or null. The
 * buy button checks the balance string and the balance checkbox, then either sends the user to set
 * a pay password or asks for the password and calls accountPay. accountPay signs the request and
 * finishes the page on code 1. aliPay runs an Alipay payment on a worker thread and hands the
 * outcome to mHandler.
 */
package com.belreria.user.homepage.my_consult.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.AlipayResult;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.AlipayService;
import com.belreria.user.self_center.info.ActivityResettingPayPwd;
import com.belreria.user.util.MessageSign;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;
import com.belreria.user.config.IntentKey;

/**
 * 使用余额支付心意
 * 
 */
public class PaySendRewardActivity extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener{

    @ViewInject(R.id.btn_balance_back) private Button btn_balance_back;
   
    @ViewInject(R.id.cb_account_1) private CheckBox cb_account_1;
    @ViewInject(R.id.cb_account_2) private CheckBox cb_account_2;  
    @ViewInject(R.id.tv_account_balance) private TextView tv_account_balance;
    @ViewInject(R.id.btn_buy_rightnow) private Button btn_buy_rightnow;
    @ViewInject(R.id.tv_recharge) private TextView tv_recharge;
    @ViewInject(R.id.scrollview) private ScrollView scrollview;
    @ViewInject(R.id.tv_account) private TextView tv_account_num;
    @ViewInject(R.id.tv_service_type) private TextView tv_service_type;
    @ViewInject(R.id.tv_service_price) private TextView tv_service_price;
    
    private UserInfo mUserInfo;
    /**
     * balance starts as "0", so payService reports an empty balance until getAccountBalance stores
     * the server value; price is the amount passed to the Alipay sign request.
     */
    private String price, balance = "0", doctorid = "", memberPhone = "";
    /**
     * payType is 0 for balance and 1 for Alipay, switched by the two checkboxes; ordersId is sent
     * as the Alipay order number.
     */
    private int payType = 0, ordersId; // 0 账户余额 ;1 支付宝
    /**
     * Refreshed from the user info on every onResume, and set true when the pay-password page
     * returns RESULT_OK.
     */
    private boolean hasPayPwd = false;
    private String paypassword = "" ;
    /**
     * Filled from the "price" extra; it is both shown on screen and sent as the gift amount.
     */
    private String money = "" ; //金额
    

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_pay_layout2);
        ViewUtils.inject(this);
        // Kept hidden until getAccountBalance gets a Map or null reply, so the user never sees the
        // form without a balance.
        scrollview.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        cb_account_1.setOnCheckedChangeListener(this);
        cb_account_2.setOnCheckedChangeListener(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        
        mUserInfo = MyApplication.getUserInfo();
        if(mUserInfo!=null){
            // When there is no user info, memberPhone stays "" and the account line shows empty.
            memberPhone = mUserInfo.getPhone();
        }
        
        Intent mIntent = getIntent();
        if (mIntent != null){
            doctorid = mIntent.getStringExtra("doctorId");
            // The gift amount comes from the "price" extra and goes into money, not into the price
            // field.
            money = mIntent.getStringExtra("price");  //金额
            setData2View();
        }
    }

    private void setData2View() {
       tv_account_num.setText(""+memberPhone);
       tv_service_price.setText("￥"+money);
    }

    
    @OnClick(R.id.btn_buy_rightnow)
    public void onBuyClick(View v) {
        payService();
    }

    @OnClick(R.id.tv_recharge)
    public void onRechargeClicl(View v) {
        //充值
        
    }

    @OnClick(R.id.btn_balance_back)
    public void onBackClick(View v) {
        finish();
    }

  
    
    @Override
    public void onResume() {
        super.onResume();
        mUserInfo = MyApplication.getUserInfo();
        if (mUserInfo != null) {
            String payPwd = mUserInfo.getPayPwd();
            // Only an empty string counts as no password; a null payPwd also makes hasPayPwd true,
            // since "".equals(null) is false.
            if (!"".equals(payPwd)) {
                hasPayPwd = true;
                LogUtils.e("有支付密码  hasPayPwd = "+hasPayPwd);
            } else {
                LogUtils.e("无支付密码");
                hasPayPwd = false;
            }
        }
        // Runs on every resume, so returning from another page (such as the pay-password page)
        // shows the current balance.
        getAccountBalance();
    }

    private void payService() {
        // The balance is compared as a string, so only null, "" and exactly "0" stop here; a value
        // such as "0.00" goes on to the next checks.
        if (balance == null || "".equals(balance) ||"0".equals(balance)) {
            showLongToast("您的余额不足");
        } else {
            // Only the balance checkbox is accepted here; with the Alipay box checked the user is
            // asked to choose a payment method.
            if(!cb_account_1.isChecked()){
                showLongToast("请选择支付方式");
            } else{
                if (!hasPayPwd) {
                    LogUtils.e("hasPayPwd == false");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("您还未设置支付密码,您确定去设置支付密码吗?");
                    builder.setPositiveButton("去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request code lets onActivityResult recognise the return
                                    // from the pay-password page and continue with the payment.
                                    startActivityForResult(new Intent(PaySendRewardActivity.this,
                                            ActivityResettingPayPwd.class), IntentKey.REQUEST_PAY_PWD);
                                }
                            });
                    builder.create();
                    builder.show();
                } else {
                    inputPayPwd();
                }
            }
        }
    }

    /* 输入支付密码*/
    private void inputPayPwd(){
        DialogFactory.showInputDialog(PaySendRewardActivity.this, "", "", new DialogFactory.ReturnResultImp() {

            @Override
            public void returnEditTextResult(String result) {
                LogUtils.e("已输入支付密码");
                // The password is used only when StringUtil.isStrNotNull returns true for it;
                // otherwise the dialog result is dropped silently.
                if (StringUtil.isStrNotNull(result)) {
                    paypassword = result;
                    // payType 0 is the balance checkbox, the only path that sends a payment from
                    // this dialog.
                    if (payType == 0) {
                        LogUtils.e("账户余额支付");
                        accountPay();
                    }
                    if (payType == 1) {
                    }

                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code leaves hasPayPwd unchanged and shows no prompt.
        if(resultCode==RESULT_OK&&requestCode==IntentKey.REQUEST_PAY_PWD){
            hasPayPwd = true;
            inputPayPwd();    //设置完支付密码后,输入支付密码
        }
    }

    private void aliPay(){
        DialogFactory.showProgressDialog(this, "支付中...", false);
        // ordersId is turned into a string for the sign request; the callback receives either a
        // NetError or the signed order string.
        AlipayService.getAlipaySign(""+ordersId, "测试订单", price, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                if(t instanceof NetError){
                  DialogFactory.dismissDiolog();
                  LogUtils.e("购买失败");
                }else if(t instanceof String){
                    DialogFactory.dismissDiolog();
                    // The signed order string is copied into a final local so the worker Runnable
                    // can use it.
                    final String rs = ""+t;
                    LogUtils.e("--------------"+t);
                    Runnable payRunnable = new Runnable() {  
                        @Override  
                        public void run() {  
                            PayTask alipay = new PayTask(PaySendRewardActivity.this);  
                            // PayTask.pay blocks until the Alipay flow ends and returns its raw
                            // result string, which is why it runs off the main thread.
                            String result = alipay.pay(rs);  
                            Message msg = new Message();  
                            msg.what = 100;  
                            msg.obj = result;  
                            // Message code 100 carries the raw result to mHandler, which handles
                            // it on the thread that created the handler.
                            mHandler.sendMessage(msg);  
                        }  
                    };  
                    // 在子线程中调用支付
                    Thread payThread = new Thread(payRunnable);  
                    payThread.start();
                }
            }
        });
    }
    
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread where Toast and finish are allowed.
     */
    private Handler mHandler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 100:  
                @SuppressWarnings("unchecked")
                AlipayResult  payResult = new AlipayResult((String) msg.obj);  
                String resultStatus = payResult.resultStatus;  
                // resultStatus 为“9000”代表支付成功，“8000”代表支付结果确认中
                if (TextUtils.equals(resultStatus, "9000")) {  
                    Toast.makeText(PaySendRewardActivity.this, "支付成功", Toast.LENGTH_SHORT).show();  
                    // Only status "9000" closes the page; "8000" and every other status show a
                    // toast and leave it open.
                    finish();
                } else if(TextUtils.equals(resultStatus, "8000")){
                    Toast.makeText(PaySendRewardActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else{
                    Toast.makeText(PaySendRewardActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
              default:  
                  break;  
            }  
        }  
      };
    
    
      private void accountPay(){
          DialogFactory.showProgressDialog(PaySendRewardActivity.this, "支付中...", false);
          // The current time in milliseconds serves as the series value, sent with the request and
          // also passed as the second argument to getSignString.
          String series = ""+System.currentTimeMillis();
          LogUtils.i("series ="+series);
          // The signed text is the plain concatenation of the fields, for example doctorid "12",
          // memberId 5, money "10", password "abc" and series "1000" give "12510abc1000".
          String message = doctorid + memberId + money + paypassword + series;
          String sign = MessageSign.getSignString(message, series);
          LogUtils.e("sign = "+sign);
          
          // Arguments go in the same order as the signed text: member id, doctor id, amount,
          // password, then series and the signature.
          AccountDaoNet.sendReward(
                  ""+memberId,
                  ""+doctorid,
                  ""+money, 
                  paypassword, 
                  series, 
                  sign, 
                  new HttpReturnImp() {
              @Override
              public <T> void HttpResult(T t) {
                  // A NetError and any reply that is neither NetError nor Result both show the
                  // same retry toast.
                  if(t instanceof NetError){
                      DialogFactory.dismissDiolog();
                      //检查网络
                      showShortToast("送心意失败,请重试");
                  }else if(t instanceof Result){
                    DialogFactory.dismissDiolog();
                    int code = ((Result)t).getCode();
                    String msg = ((Result)t).getMessage();
                    switch (code) {
                    case 1:
                        //1	支付成功
                        Toast.makeText(PaySendRewardActivity.this, "送心意成功", Toast.LENGTH_LONG).show();
                        finish();      
                        break;
                    default:
                        //其他情况显示服务端返回的信息
                        showLongToast(""+msg);
                        break;
                    }
                  }else{
                      DialogFactory.dismissDiolog();
                      //检查网络
                      showShortToast("送心意失败,请重试");
                  }
              }
          });
      }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other. That setChecked(false) call fires this listener
        // again with isChecked false, which matches neither branch, so payType changes only when a
        // box becomes checked.
        if (buttonView == cb_account_1 && isChecked) {
            payType = 0;
            cb_account_2.setChecked(false);
            LogUtils.e("余额支付==========paytype = "+payType);
        } else if (buttonView == cb_account_2 && isChecked) {
            payType = 1;
            cb_account_1.setChecked(false);
            LogUtils.e("支付宝支付==========paytype = "+payType);
        }
    }

    /* 获取用户余额 零钱 */
    private void getAccountBalance() {
        // The progress dialog cannot be cancelled by the user; the Map, NetError and null branches
        // below each dismiss it.
        DialogFactory.showProgressDialog(PaySendRewardActivity.this, "请稍后...", false);
        AccountDaoNet.getAccountBalance(memberId, new HttpReturnImp() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void HttpResult(T t) {

                if (t instanceof Map) {
                    DialogFactory.dismissDiolog();
                    Map map = (Map) t;
                    // The map must contain BALANCE; a missing entry makes toString throw
                    // NullPointerException.
                    balance = map.get("BALANCE").toString();
                    tv_account_balance.setText("￥" + balance);
                    scrollview.setVisibility(View.VISIBLE);

                } else if (t instanceof NetError) {
                    DialogFactory.dismissDiolog();
                    showLongToast("获取余额失败,请重试");
                }
                // A null reply is not an instance of either type above, so only this branch runs
                // for it: the balance is treated as zero and the form is shown with ￥0.
                if(t==null){
                    DialogFactory.dismissDiolog();
                    scrollview.setVisibility(View.VISIBLE);
                    tv_account_balance.setText("￥0");
                    balance = "0";
                }
            }
        });
    }
}
