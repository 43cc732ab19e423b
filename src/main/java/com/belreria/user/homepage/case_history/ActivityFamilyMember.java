/*
 * Lists the family members of the signed-in account and lets the user delete them or pick one.
 * Each resume runs getHomeList, which fetches the list from the server and hands it to a new
 * FamilyAdapter. The activity and the adapter share that same List object, so index-based reads in
 * onItemClick and removals in the delete listener act on exactly the rows on screen. The edit
 * checkbox switches every row's delete icon on or off. Tapping a row goes to one of two screens,
 * chosen by the "family" extra read in getNativeData.
 */
package com.belreria.user.homepage.case_history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.util.NetworkChecker;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.DialogFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityFamilyMember extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.cb_case_save)
    private CheckBox cb_case_save;

    @ViewInject(R.id.btn_add_new_patient)
    private Button btn_add_new_patient;

    @ViewInject(R.id.btn_family_back)
    private Button btn_family_back;

    @ViewInject(R.id.lv_homefamily)
    private ListView mListView;

    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;

    private FamilyAdapter adapter;
    /**
     * Replaced by the server result in getHomeList, and that same object is given to the adapter,
     * so a removal here also changes what the adapter shows.
     */
    private List<Map> list = new ArrayList<>();
    // 跳转过来的类型
    private int type = -1;

    @Override
    protected void findViewByID() {
        setContentView(R.layout.activity_family_layout);
        ViewUtils.inject(this);

        mListView.setOnItemClickListener(this);
        LayoutInflater.from(this).inflate(R.layout.activity_family_bootom_layout, null);
        ll_content.setVisibility(View.GONE);
    }

    @Override
    protected void getNativeData() {
        super.getNativeData();
        Intent mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            // getInt with default -1 keeps the "no family extra" meaning when the key is absent.
            type = mIntent.getExtras().getInt("family", -1);
        }
    }

    private void getHomeList() {
        super.getNetData();
        // When the static network flag is false, only a toast is shown: no request is sent and any
        // list already on screen is kept.
        if (!NetworkChecker.currentNetState)
            showLongToast("您的网络连接不稳定");
        else {
            DialogFactory.showProgressDialog(this, "", true);
            AccountDaoNet.getHomeMember(memberId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    // A NetError means the request failed; a null result is treated as an account
                    // with no members; a List is the member rows, each a Map keyed by upper-case
                    // field names.
                    if (t instanceof NetError) {
                        showLongToast("请求失败请重试");
                        DialogFactory.dismissDiolog();

                    } else if (t == null) {
                        DialogFactory.dismissDiolog();
                        showLongToast("您还未添加任何的家庭成员");
                        ll_content.setVisibility(View.VISIBLE);

                    } else if (t instanceof List) {
                        DialogFactory.dismissDiolog();
                        list = (List<Map>) t;
                        adapter = new FamilyAdapter(list, onClickListener);
                        mListView.setAdapter(adapter);
                        // A new adapter starts with every delete icon hidden, so this re-applies
                        // the current edit state; if the checkbox was checked before the user
                        // left, the icons are shown again after the refetch.
                        adapter.showOrHide(cb_case_save.isChecked());
                        adapter.notifyDataSetChanged();
                        isGetDataFromNet = true;
                        ll_content.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched on every resume, so a patient added in ActivityAddNewPatient shows
        // up when the user returns. Each refetch builds a new adapter whose delete icons follow
        // the edit checkbox.
        getHomeList();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Checkbox toggles arrive in onCheckedChanged, which drives the adapter's delete icons.
        cb_case_save.setOnCheckedChangeListener(this);
    }

    @OnClick({R.id.btn_family_back})
    public void onBackClick(View view) {
        finish();
    }


    @OnClick({R.id.btn_add_new_patient})
    public void onAddClick(View view) {
        startActivity(new Intent(this, ActivityAddNewPatient.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // 编辑按钮
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label and colour show whether edit mode is on; the null check covers toggling before
        // the first successful fetch, and that fetch then picks up the state at the showOrHide
        // call in getHomeList.
        if (isChecked) {
            cb_case_save.setText("取消");
            cb_case_save.setTextColor(Color.parseColor("#17c73e"));
            if (adapter != null)
                adapter.showOrHide(true);
        } else {
            cb_case_save.setText("编辑");
            cb_case_save.setTextColor(Color.parseColor("#999999"));
            if (adapter != null)
                adapter.showOrHide(false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /*
         * 跳转携带的信息: PatientId 性别 患者姓名
		 */
        String patientId = list.get(position).get("PATIENTID").toString();
        String patientName = (String) list.get(position).get("PATIENTNAME");
        String sex = (String) list.get(position).get("SEX");
        String birthDay = (String) list.get(position).get("BIRTHDAY");

        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("PATIENTID", patientId);
        mBundle.putString("SEX", sex);
        mBundle.putString("PATIENTNAME", patientName);
        // Without the extra, the case-history manager opens with id, sex and name; with it,
        // birthday is added and the add-patient screen opens for result with request code 100, and
        // the refreshed list arrives through onResume.
        if (type == -1) {
            mIntent.putExtras(mBundle);
            goActivity(this, ActivityCaseHistoryManger.class, mIntent);
        } else {
            mBundle.putString("BIRTHDAY", birthDay);
            mIntent.putExtras(mBundle);
            mIntent.setClass(this.context, ActivityAddNewPatient.class);
            startActivityForResult(mIntent, 100);
        }
    }


    /**
     * Holds one delete-icon flag per row in redIcon, sized to the list when the adapter is built.
     */
    class FamilyAdapter extends BaseAdapter {
        private List<Map> list;
        private boolean[] redIcon;
        private View.OnClickListener listener;

        public FamilyAdapter(List<Map> list, View.OnClickListener listener) {
            this.list = list;
            this.listener = listener;
            redIcon = new boolean[list.size()];
            // 初始化红点图片为不可见
            for (int i = 0; i < list.size(); i++) {
                redIcon[i] = false;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Sets every row's flag to the same value and asks the ListView to redraw.
         */
        public void showOrHide(boolean isVisiable) {
            for (int i = 0; i < list.size(); i++) {
                redIcon[i] = isVisiable;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityFamilyMember.this).inflate(R.layout.item_simple_text_with_default, null);
            }
            // Recycled row views are reused, so visibility, tag and listener are set again on
            // every call rather than only when inflating.
            TextView tv_family_name = ViewHolder.getView(convertView, R.id.tv_name);
            TextView tv_default = ViewHolder.getView(convertView, R.id.tv_default);
            ImageView iv = ViewHolder.getView(convertView, R.id.iv);
            tv_family_name.setText("" + list.get(position).get("PATIENTNAME"));
            if (redIcon[position])
                iv.setVisibility(View.VISIBLE);
            else iv.setVisibility(View.INVISIBLE);
            // The row index is stored on the icon so the single shared delete listener can tell
            // which row was tapped.
            iv.setTag(position);
            iv.setOnClickListener(listener);
            return convertView;
        }
    }

    /**
     * Sends a delete for the tapped row's patient id; only a Result with code 1 removes the row
     * locally, without refetching, and any other code or a NetError just shows a failure toast.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            int patientId = (int) list.get(position).get("PATIENTID");
            LogUtils.e(" position =" + position + " patientId = " + patientId);
            DialogFactory.showProgressDialog(ActivityFamilyMember.this, "", true);
            AccountDaoNet.deleteHomeMember(patientId, new HttpReturnImp() {
                @Override
                public <T> void HttpResult(T t) {
                    if (t instanceof NetError) {
                        DialogFactory.dismissDiolog();
                        showLongToast("删除失败,请重试");

                    } else if (t instanceof Result) {
                        DialogFactory.dismissDiolog();
                        Result mResult = (Result) t;
                        int key = mResult.getCode();
                        switch (key) {
                            case 1:
                                showLongToast("删除成功!");
                                // Later rows move up one index; their icon tags are updated the
                                // next time getView runs.
                                list.remove(position);
                                adapter.notifyDataSetChanged();
                                break;
                            default:
                                showLongToast("删除失败,请重试");
                                break;
                        }
                    }
                }
            });
        }
    };
}
