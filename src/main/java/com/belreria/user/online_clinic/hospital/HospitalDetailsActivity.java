/*
 * Shows one hospital's details and lets the member add it to or remove it from their favorites.
 * The hospital passed in the launching intent is drawn at once. getNetData then asks the server
 * for the full details and the favorite state, and a details reply replaces mHospital and redraws
 * the same views. isFavor holds the last known favorite state and decides whether a button click
 * sends the add or the cancel request. Each of those requests flips isFavor and the button label
 * only on success.
 */
package com.belreria.user.online_clinic.hospital;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpConfig;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.Hospital;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.HospitalDaoNet;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.HttpManager;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalDetailsActivity extends UserBaseActivity {

    @ViewInject(R.id.iv_picture)
    private ImageView iv_picture;
    @ViewInject(R.id.iv_hospital)
    private ImageView iv_hospital;
    @ViewInject(R.id.tv_hospital_name)
    private TextView tv_hospital_name;
    @ViewInject(R.id.tv_hospital_gread)
    private TextView tv_hospital_gread;
    @ViewInject(R.id.tv_hospital_introduce)
    private TextView tv_hospital_introduce;
    @ViewInject(R.id.tv_hospital_address)
    private TextView tv_hospital_address;
    @ViewInject(R.id.tv_hospital_phone)
    private TextView tv_hospital_phone;
    @ViewInject(R.id.tv_traffic)
    private TextView tv_traffic;
    @ViewInject(R.id.btn_add)
    private TextView add_favor;

    private Hospital mHospital;
    /**
     * Stays "" when the intent has no extras, and getHospitalDetails then sends no request.
     */
    private String hospitalId = "";
    private ImageLoader loader = ImageLoader.getInstance();

    /**
     * Starts false, so the button offers adding until getFavorState or a successful add or cancel
     * says otherwise.
     */
    private boolean isFavor;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_hospital_details_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            // When extras exist they are expected to carry a Hospital under this key, and its id
            // becomes hospitalId for every request below.
            mHospital = (Hospital) mIntent.getExtras().getSerializable("key_hospital_details");
            hospitalId = mHospital.getId();
            // Draws the passed-in fields right away, so the screen is filled before the details
            // request returns.
            setData2UI();
        }
    }

    @Override
    protected void getNetData() {
        super.getNetData();
        // The two requests are independent and may complete in either order, and each one writes
        // to different views.
        getHospitalDetails();
        getFavorState();
    }

    /**
     * 获取是否已经收藏了该医院
     */
    private void getFavorState() {
        String url = HttpConfig.userBaseUrl + "findIsAttentionHospital.do";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("hospitalid", hospitalId));
        data.add(new BasicNameValuePair("memberid", memberId));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any non-empty response body counts as favorited, and the body's content is not
                // parsed further. On failure nothing changes, so the label and isFavor keep their
                // previous values.
                isFavor = !CommonUtils.isTextEmpty(responseInfo.result);
                if (isFavor) {
                    add_favor.setText("已收藏");
                } else {
                    add_favor.setText("收藏");
                }
            }
        });
    }

    private void cancelFavor() {
        String url = HttpConfig.userBaseUrl + "cancelAttentionHospital.do";
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("hospitalid", hospitalId));
        data.add(new BasicNameValuePair("memberid", memberId));
        HttpManager.getMethodPOST(url, data, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                // Closes the progress dialog opened in onAddClick on both outcomes. A code other
                // than 1 leaves the state and label unchanged and shows no message.
                DialogFactory.dismissDiolog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogFactory.dismissDiolog();
                Result result = Result.parseResult(responseInfo.result);
                if (result.getCode() == 1) {
                    isFavor = false;
                    add_favor.setText("收藏");
                    showShortToast("取消成功");
                }

            }
        });
    }

    private void getHospitalDetails() {
        // Guards against the empty default, so no request goes out without an id.
        if (hospitalId != null && !"".equals(hospitalId)) {
            HospitalDaoNet.hospitalDetails(hospitalId, new HttpReturnImp() {

                @Override
                public <T> void HttpResult(T t) {
                    // Any other reply type is ignored, and the data from the intent stays on
                    // screen.
                    if (t instanceof Hospital) {
                        mHospital = (Hospital) t;
                        setData2UI();
                    }
                }
            });
        }
    }

    private void setData2UI() {
        // Only this image and five text views are written here, and the other injected views keep
        // their layout content.
        loader.displayImage(mHospital.getPhotoUrl(), iv_hospital);
        tv_hospital_name.setText(StringUtil.getNotNullStr(mHospital.getName()));
        tv_hospital_introduce.setText(StringUtil.getNotNullStr(mHospital.getIntroduce()));
        tv_hospital_address.setText(StringUtil.getNotNullStr(mHospital.getAddress()));
        tv_hospital_phone.setText(StringUtil.getNotNullStr(mHospital.getPhone()));
        tv_traffic.setText(StringUtil.getNotNullStr(mHospital.getTraffic()));
    }

    @OnClick(R.id.img_left)
    public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.btn_add)
    public void onAddClick(View view) {

        // The dialog is not cancelable and is closed by whichever request callback runs.
        DialogFactory.showProgressDialog(this, "请稍后...", false);
        if (isFavor) {
            cancelFavor();
        } else {
            addFavor();
        }

    }

    private void addFavor() {
        HospitalDaoNet.addHospital(hospitalId, memberId, new HttpReturnImp() {

            @Override
            public <T> void HttpResult(T t) {
                // Code 1 means success, and any other code shows the server's message without
                // changing state.
                if (t instanceof Result) {
                    DialogFactory.dismissDiolog();
                    int code = ((Result) t).getCode();
                    String msg = ((Result) t).getMessage();
                    switch (code) {

                        case 1:
                            isFavor = true;
                            add_favor.setText("已收藏");
                            showShortToast("收藏成功");
                            // Announces the new favorite so any receiver registered for this
                            // action can reload its list; cancelFavor sends no such broadcast.
                            Intent mIntent = new Intent("com.belreria.action.myhospital.refresh");
                            sendBroadcast(mIntent);
                            break;

                        default:
                            // Shows the server's message, and the "" + prefix turns a null message
                            // into the text "null".
                            showLongToast("" + msg);
                            break;
                    }
                } else {
                    // A reply that is not a Result, such as an error object, is treated as a
                    // failure.
                    DialogFactory.dismissDiolog();
                    showLongToast("收藏失败,请重试");
                }
            }

        });
    }
}
