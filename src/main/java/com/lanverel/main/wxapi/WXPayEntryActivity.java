/*
 * Hosts one of three payment fragments, chosen from the "channel" extra, and owns the WeChat API
 * object they use to send pay requests. WeChat returns the result by delivering a new intent to
 * this activity; onNewIntent passes it to api.handleIntent, which calls back onResp. On success,
 * the recharge and plus-number flows finish with RESULT_OK, and any other flow hands control to
 * the goods-payment fragment.
 */
package com.lanverel.main.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.base_ui.BaseFragmentActivity;
import com.belreria.user.self_center.account.ActivityAccountBalance;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler{

    private IWXAPI api;
    private FragmentPay fragmentPay;    //显示商品信息
    private FragmentRecharge fragmentRecharge;  //显示充值信息
    private FragmentPlusNumPay fragmentPlusNumPay;
    /**
     * Set once in onCreate; onResp uses these flags to decide how a successful payment ends.
     */
    private boolean isRecharge;
    private boolean isPlusNum;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        /**
         * 显示支付类型
         */
        String channelString = getIntent().getStringExtra("channel");
        // Recharge is chosen when the channel equals ActivityAccountBalance's class name. Any
        // other value that is not "FragmentMyPlusNum", including a missing extra, falls through to
        // FragmentPay.
        isRecharge  = ActivityAccountBalance.class.getName().equals(channelString);
        isPlusNum = "FragmentMyPlusNum".equals(channelString);
        if(isRecharge){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentRecharge = new FragmentRecharge();
            ft.replace(R.id.content, fragmentRecharge);
            ft.commit();
        }else if(isPlusNum){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentPlusNumPay = new FragmentPlusNumPay();
            ft.replace(R.id.content,fragmentPlusNumPay);
            ft.commit();
        }else{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentPay = new FragmentPay();
            ft.replace(R.id.content, fragmentPay);
            ft.commit();
        }
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads, since the activity is reused rather
        // than recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
        LogUtils.e("on new intent---------");
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        //微信支付结果返回 (5 = 支付类型)
        if (resp.getType() == 5) {
            // errCode 0, -1 and -2 show success, failure and user-cancel toasts; other codes show
            // nothing.
            int result = resp.errCode;
            switch(result){
                case  0:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    if(isRecharge||isPlusNum){
                       setResult(RESULT_OK);
                       finish();
                    }else{
                        // fragmentPay is created only in the default branch of onCreate, which is
                        // the one taken when both flags are false.
                        fragmentPay.go2Refer();
                    }
                    break;
                case -1:
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
                    break;
                    
            }
        }
      
    }

    /**
     * FragmentRecharge casts its host to this class to reach the API for sending its PayReq.
     */
    public IWXAPI getWXApi() {
        return api;
    }


}
