/*
 * Hosts the member's two record lists, FragmentMyRegister and FragmentMyPlusNum, in one container
 * and hands switching between them to FragmentVolunteerMovementAdapter, driven by the
 * radio_group_reusable buttons.
 */
package com.belreria.user.homepage.register_list;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.lanverel.main.R;
import com.belreria.user.adapter.FragmentVolunteerMovementAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 加号记录  
 */
public class ActivityMyRegisterList extends UserBaseActivity  {
    private List<Fragment> list = new ArrayList<Fragment>();

    private FragmentVolunteerMovementAdapter adapter;

    /** 挂号/加号切换按钮 */
    @ViewInject(R.id.radio_group_reusable)
    private RadioGroup radio_group_reusable;

    /** 我的挂号 */
    private FragmentMyRegister fragment1;

    /** 我的加号 */
    private FragmentMyPlusNum fragment2;

    @Override
    protected void findViewByID() {
            setContentView(R.layout.activity_my_hang_num_layout);
            ViewUtils.inject(this);

            // Injection must run first, since the adapter below receives the injected radio group;
            // the list order fixes which fragment is first and which second.
            fragment1 = new FragmentMyRegister();
            fragment2 = new FragmentMyPlusNum();
          
            list.add(fragment1);
            list.add(fragment2);

            // 设置点击按钮控制fragment的关系
            adapter = new FragmentVolunteerMovementAdapter(this, list, R.id.container_volunteer_movement, radio_group_reusable);

    }


    @OnClick(R.id.tv_top_back)
    public void onBackClick(View view) {
            // The top back arrow closes this screen.
            finish();
    }
}
