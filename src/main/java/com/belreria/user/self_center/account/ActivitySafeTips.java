/*
 * Shows a fixed list of three account-security tips, built in memory, in a pull-to-refresh list.
 * Both pull directions are turned off. The refresh listener resets currentPage to 1 on a pull down
 * and advances it on a pull up, then passes the page to getTipsByPage.
 */
package com.belreria.user.self_center.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.dao.entity.Tips;
import com.belreria.user.util.ViewHolder;
import com.belreria.user.views.PullToRefreshBase;
import com.belreria.user.views.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ActivitySafeTips extends UserBaseActivity {
	@ViewInject(R.id.btn_back)
	private Button btn_back;
	@ViewInject(R.id.lv_item)
	private PullToRefreshListView mRefreshListView;

	private ListView mListView;
	private TipsAdapter adapter;
	private List<Tips> data = new ArrayList<>();
	private int currentPage = 1;

	private int currentCount = 10;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_safetip_layout);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		// The tips come from these hard-coded title and content pairs, not from the network.
		Tips tips1 = new Tips("一、密码设置", "密码的设置要做到复杂又好记。最好使用数字、字母或符号的组合，以免被轻易破解；尽量避免与生日、姓名等个 人信息相同，以免被轻易猜到；为了支付安全，建议支付密码与登录密码不同。");
		Tips tips2 = new Tips("二、密码保存", "请勿将密码存在手机中，更不能轻易向别人透露自己的密码；尽可能做到定期修改密码。");
		Tips tips3 = new Tips("三、联系客服", "当您发现手机丢失或帐号被盗，可立即拨打客服电话。");
		data.add(tips1);
		data.add(tips2);
		data.add(tips3);

		// The listener is attached even though both pulls are disabled just below.
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setPullRefreshEnabled(false);
		// The adapter is attached to the inner ListView returned by the refresh wrapper.
		mListView = mRefreshListView.getRefreshableView();
		// A transparent cache colour hint keeps the row background from turning solid while the
		// list scrolls.
		mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		// With no divider drawable, the 15-pixel divider height is left as a blank gap between
		// tips.
		mListView.setDivider(null);
		mListView.setDividerHeight(15);
		adapter = new TipsAdapter(data);
		mListView.setAdapter(adapter);
	}

	private void getTipsByPage(int page) {
	}

	@OnClick(R.id.btn_back)
	public void onBackClick(View view) {
		this.finish();
	}

	private class TipsAdapter extends BaseAdapter {
		private List<Tips> data;

		public TipsAdapter(List<Tips> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivitySafeTips.this).inflate(R.layout.item_safetips, null);
			}
			TextView tv_title = ViewHolder.getView(convertView, R.id.tv_title);
			TextView tv_content = ViewHolder.getView(convertView, R.id.tv_content);
			// Concatenating with an empty string turns a null title or content into the text
			// "null" instead of throwing.
			tv_title.setText("" + data.get(position).getTitle());
			tv_content.setText("" + data.get(position).getContent());
			return convertView;
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 1;
			getTipsByPage(currentPage);
			LogUtils.e("=============================这是喂");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only advances the page counter; no upper bound is checked here.
			currentPage  = currentPage + 1;
			getTipsByPage(currentPage);

		}
	};

}
