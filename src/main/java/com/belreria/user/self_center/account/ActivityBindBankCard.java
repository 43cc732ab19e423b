/*
 * Collects bank, branch, card number and holder details, validates them and asks the server to
 * bind the card to the current member. The bank is not typed: it is picked from a fixed name list
 * shown in a PopupWindow anchored below ll_bank_list. onItemClick writes the choice into
 * tv_bank_name, which onConfirmClick later reads as the bank name. onConfirmClick checks the
 * fields in a fixed order, then sends memberId and the bind values through
 * AccountDaoNet.bindBankCard and reacts to the returned Result code.
 */
package com.belreria.user.self_center.account;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.AuthUtils;
import com.belreria.user.util.StringUtil;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Pattern;

/**
 * 绑定银行卡
 */
public class ActivityBindBankCard extends UserBaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.btn_bind_back)
    private Button btn_bind_back;
    @ViewInject(R.id.btn_restore)
    private Button btn_confirm;
    @ViewInject(R.id.ll_bank_list)
    private LinearLayout ll_bank_list;
    @ViewInject(R.id.et_bank_name)
    private EditText et_bank_name;
    @ViewInject(R.id.et_bank_num)
    private EditText et_bank_num;
    @ViewInject(R.id.et_owner_name)
    private EditText et_owner_name;
    @ViewInject(R.id.et_owner_id)
    private EditText et_owner_id;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.et_owner_phone)
    private EditText et_owner_phone;

    /**
     * Set from ll_bank_list's width each time the popup opens, so the popup and its list match
     * that row's width.
     */
    private int screenWidth;
    private MyCardAdapter adapter;
    private PopupWindow mPopupWindow;
    private ListView listview;
    private UserInfo bkuUserInfo;
    private String userName;
    /**
     * An index into this array is the item position used by MyCardAdapter and by onItemClick, so
     * the shown row and the selected name always line up.
     */
    private String[] cardList = {
            "中国工商银行", "中国建设银行", "中国银行", "中国农业银行", "中国银行",
            "交通银行", "招商银行", "中国邮政储蓄银行", "中信银行", "光大银行",
            "民生银行", "兴业银行", "华夏银行", "上海浦东发展银行", "深圳发展银行",
            "广东发展银行", "上海银行", "平安银行", "北京银行", "南京银行",
            "宁波银行", "江苏银行", "浙商银行", "渤海银行", "恒丰银行", "昆仑银行",
            "大连银行", "包头银行"
    };


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String result = msg.obj.toString();
                et_bank_num.setText(result);
                et_bank_num.setSelection(result.length());
            }
        }
    };

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_account_bind_layout);
        ViewUtils.inject(this);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        memberId = MyApplication.getMemberId();
        bkuUserInfo = MyApplication.getUserInfo();
        // getUserInfo must return a non-null object here, since getName is called on it directly.
        userName = bkuUserInfo.getName();
        LogUtils.e("screenWidth = " + screenWidth);
    }


    /**
     * 绑定信息确认提交
     */
    @OnClick(R.id.btn_restore)
    public void onConfirmClick(View v) {
        String bankNameAll = tv_bank_name.getText().toString().trim();
        String bankName = et_bank_name.getText().toString().trim();
        String bankNum = et_bank_num.getText().toString().trim();
        String ownerName = et_owner_name.getText().toString().trim();
        String ownerId = et_owner_id.getText().toString().trim();
        String ownerPhone = et_owner_phone.getText().toString().trim();

        LogUtils.e("从控件获取值====银行名称 =" + bankNameAll);
        LogUtils.e("从控件获取值====银行名称(分行) =" + bankName);
        LogUtils.e("从控件获取值====银行卡长度 = " + bankNum.length());

        // Checks run in order and only the first failing field is reported. isStrNotNull returning
        // false is treated as an empty field.
        if (!StringUtil.isStrNotNull(bankNameAll)) {
            showLongToast("请选择银行");
        } else if (!StringUtil.isStrNotNull(bankName)) {
            showLongToast("请输入开户行");
        } else if (!StringUtil.isStrNotNull(bankNum) || bankNum.length() < 16 || bankNum.length() > 19) {
            showLongToast("请输入16-19位银行卡号");
        } else if (!StringUtil.isStrNotNull(ownerName)) {
            showLongToast("请输入持卡人姓名");
        } else if (StringUtil.isStrNotNull(ownerId) && !(checkIdCard(ownerId))) {
            showLongToast("请输入有效的身份证件");
        } else if ((StringUtil.isStrNotNull(ownerPhone) && !AuthUtils.authPhone(ownerPhone))) {
            showLongToast("请输入正确的11位手机号码");
        } else {
            DialogFactory.showProgressDialog(ActivityBindBankCard.this, "绑定中...", false);
            // Concatenating with an empty string turns memberId into a String. The bank picked
            // from the list and the typed branch name are sent as separate values.
            AccountDaoNet.bindBankCard("" + memberId, bankNameAll, bankName, ownerName, bankNum, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T r) {
                    if (r instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        showLongToast("绑定失败,请重试");
                    } else if (r instanceof Result) {
                        DialogFactory.dismissDiolog();
                        int code = ((Result) r).getCode();
                        // Code 1 closes the screen, code 0 appends the server's message to the
                        // failure toast, and any other code shows the generic retry text.
                        switch (code) {
                            case 1:
                                Toast.makeText(ActivityBindBankCard.this, "绑定成功!", Toast.LENGTH_LONG).show();
                                ActivityBindBankCard.this.finish();
                                break;
                            case 0:
                                Toast.makeText(ActivityBindBankCard.this, "绑定失败 !" + ((Result) r).getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                showLongToast("绑定失败,请重试");
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * 弹窗，选择银行卡列表
     */
    private void showPopu() {
        // Each opening builds a new content view and a new adapter, while the PopupWindow object
        // is created once and then reused.
        adapter = null;

        // getWidth returns 0 before layout; the row has been laid out by the time it can be
        // clicked, so this gives its real width.
        screenWidth = ll_bank_list.getWidth();

        View contentView = LayoutInflater.from(ActivityBindBankCard.this).inflate(R.layout.popuwindown_search_2_layout, null);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(ActivityBindBankCard.this);
        }
        mPopupWindow.setContentView(contentView);
        // Alpha 80 out of 255 makes the inflated view's own background translucent.
        contentView.getBackground().setAlpha(80);
        mPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        // This BitmapDrawable replaces the ColorDrawable set on the line before, so it is the
        // background actually used.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setWidth(screenWidth);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAsDropDown(ll_bank_list);

        listview = (ListView) contentView.findViewById(R.id.list_all);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        listview.setLayoutParams(params);

        adapter = new MyCardAdapter();
        listview.setAdapter(adapter);

        //设置item的点击事件
        listview.setOnItemClickListener(ActivityBindBankCard.this);

        // Touches that the ListView does not consume reach this listener, for example on the area
        // around the list; they close the popup, and focus is dropped first.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        mPopupWindow.update();
        Log.e("", "设置完毕");
    }

    @OnClick(R.id.btn_bind_back)
    public void onBackClick(View v) {
        finish();
    }

    @OnClick(R.id.ll_bank_list)
    public void onBankListClick(View v) {
        showPopu();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from MyCardAdapter, whose items are cardList entries by index, so it can
        // index cardList directly.
        String result = cardList[position];
        LogUtils.e("选中的银行是:" + result);
        tv_bank_name.setText(result);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public class MyCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cardList.length;
        }

        @Override
        public Object getItem(int position) {
            return cardList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text is replaced; a new row is inflated only
            // when convertView is null.
            convertView = convertView == null ? LayoutInflater.from(ActivityBindBankCard.this).inflate(R.layout.item_popuwindown_search, null) : convertView;
            TextView tv = (TextView) ViewHolder.getView(convertView, R.id.tv);
            tv.setText(cardList[position]);
            return convertView;
        }
    }

    /**
     * 校验身份证号码格式是否正确
     *
     * @param str 身份证号码
     * @return true 表示格式正确
     */
    public static boolean checkIdCard(String str) {
        // Pattern.matches must match the whole string: 17 digits followed by one digit or letter,
        // 18 characters in all. For example, 17 digits plus X passes, while a 15-digit number or
        // one containing a space fails. No checksum or date check is made.
        String regex = "(\\d{17}[0-9a-zA-Z])";
        return Pattern.matches(regex, str);
    }
}
