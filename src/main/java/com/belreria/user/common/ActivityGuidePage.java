/*
 * Shows a three-page swipeable introduction with dot indicators and, from a button on the last
 * page, records an analytics event and opens the login screen. The pager's page-change callback
 * drives the dots, and the adapter serves views prepared once in getNativeData.
 */
package com.belreria.user.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanverel.main.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导页面<br>
 * */
public class ActivityGuidePage extends Activity implements ViewPager.OnPageChangeListener{
    @ViewInject(R.id.viewpager_guide_page)private ViewPager mViewPager;
    @ViewInject(R.id.view_point_1)private View point_1;
    @ViewInject(R.id.view_point_2)private View point_2;
    @ViewInject(R.id.view_point_3)private View point_3;

    private View view1,view2,view3 ;
    private ImageView  iv_start ;
    private List<View> points = new ArrayList<View>();
    /**
     * Pages in display order; the adapter's count and positions come from this list.
     */
    private List<View> content = new ArrayList<View>();
    private GuidePageAdapter adapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidepage_layout);
        // Must run after setContentView and before getNativeData, since it fills the @ViewInject
        // fields that getNativeData uses.
        ViewUtils.inject(this);
        getNativeData();
    }
    protected void  getNativeData(){
        view1=LayoutInflater.from(this).inflate(R.layout.item_guide_page_1, null);
        view2=LayoutInflater.from(this).inflate(R.layout.item_guide_page_2, null);
        view3=LayoutInflater.from(this).inflate(R.layout.item_guide_page_3, null);
        iv_start=(ImageView)view3.findViewById(R.id.iv_start);
        iv_start.setOnClickListener(listener);
        content.add(view1);
        content.add(view2);
        content.add(view3);
        mViewPager.setOnPageChangeListener(this);
        // A limit of 3 with only three pages keeps every page attached once created.
        mViewPager.setOffscreenPageLimit(3);
        points.add(point_1);
        points.add(point_2);
        points.add(point_3);
        // Only the first dot starts enabled, matching the pager's initial page 0.
        point_1.setEnabled(true);
        point_2.setEnabled(false);
        point_3.setEnabled(false);
        adapter=new GuidePageAdapter();
        mViewPager.setAdapter(adapter);
    }
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends a "first_run" event with value 1, then finishes so back does not return to the
            // guide.
            Map<String,String> m = new HashMap<>();
            m.put("first_run", String.valueOf(1));
            MobclickAgent.onEventValue(ActivityGuidePage.this, "first_run", m, 1);
            startActivity(new Intent(ActivityGuidePage.this,ActivityLogin.class));
            finish();
        }
    };
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int position) {
        LogUtils.e("position ="+position);
        setPoint(position);
    }
    private void setPoint(int position) {
        // Every dot is disabled first and then the one for the position is enabled; a position
        // outside 0 to 2 leaves all three disabled.
        point_1.setEnabled(false);
        point_2.setEnabled(false);
        point_3.setEnabled(false);
        switch (position) {
            case 0:
                point_1.setEnabled(true);
                break;
            case 1:
                point_2.setEnabled(true);
                break;
            case 2:
                point_3.setEnabled(true);
                break;
        }
    }




    class GuidePageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view==object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewGroup)container).addView(content.get(position));
            // The container is cast to ViewGroup to attach the page, and the same view is returned
            // as the key.
            return content.get(position);
        }
    }

}
