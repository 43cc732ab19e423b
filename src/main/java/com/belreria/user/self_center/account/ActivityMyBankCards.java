/*
 * Lists the signed-in member's bank cards and lets each one be unbound. On resume it fetches the
 * cards by member id and builds a fresh CardAdapter over the returned list of maps. The
 * cb_card_save checkbox toggles an unbind mode that shows a red icon on every row. Tapping that
 * icon asks for confirmation, and unBindCard then sends a delete request. When the delete
 * succeeds, the row is removed from the list, which the activity and adapter share.
 */
package com.belreria.user.self_center.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.entity.UserInfo;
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

public class ActivityMyBankCards extends UserBaseActivity implements CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.btn_card_back)
	private Button btn_card_back;

	@ViewInject(R.id.lv_card)
	private ListView mListView;
	@ViewInject(R.id.btn_add_new_card)
	private Button btn_add_new_card;

	@ViewInject(R.id.cb_card_save)
	private CheckBox cb_card_save;

	/**
	 * Null until the first successful load, so onCheckedChanged checks for null before using it.
	 */
	private CardAdapter adapter;
	/**
	 * Replaced by the object the server returns, and the same object is handed to the adapter, so
	 * removing an item here also removes the row.
	 */
	private List<Map> list = new ArrayList<>();
	/**
	 * Stays null if no user info is available, and is then sent as is.
	 */
	private String memberId;

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_account_manage_bank_card_layout);
		ViewUtils.inject(this);
	}

	@Override
	protected void getNativeData() {
		super.getNativeData();
		UserInfo mInfo = MyApplication.getUserInfo();
		if (mInfo != null) {
			this.memberId = mInfo.getMemberId();
		}
	}

	@Override
	public void onResume() {
		// Reloads on every resume, including the return from the add-card screen, so a newly bound
		// card appears without handling the activity result.
		super.onResume();
		getHomeList();
	}

	@Override
	protected void setListener() {
		super.setListener();
		cb_card_save.setOnCheckedChangeListener(this);
	}

	private void getHomeList() {

		super.getNetData();
		// If the shared network flag reports no connection, the request is never sent and no
		// progress dialog is shown.
		if (!NetworkChecker.currentNetState) {
			showLongToast("您的网络连接不稳定");
		} else {
			DialogFactory.showProgressDialog(this, "", true);
			AccountDaoNet.getBankCard(memberId, new HttpReturnImp() {
				@Override
				public <T> void HttpResult(T t) {
					if (t instanceof NetError) {
						showLongToast("请重试");
						DialogFactory.dismissDiolog();
					} else if (t == null) {
						DialogFactory.dismissDiolog();
						showLongToast("您还未添加任何的银行卡");
					} else if (t instanceof List<?>) {
						DialogFactory.dismissDiolog();
						list = (List<Map>) t;
						adapter = new CardAdapter(list, onClickListener);
						mListView.setAdapter(adapter);
						// The new adapter starts with every icon hidden, so it is synced to the
						// checkbox state in case unbind mode was already on.
						adapter.showOrHide(cb_card_save.isChecked());
						adapter.notifyDataSetChanged();
						isGetDataFromNet = true;
					}
				}
			});

		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row position comes from the tag that getView put on the icon, because this one
			// listener serves every row.
			final int position = (Integer) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMyBankCards.this);
			builder.setTitle("提示");
			builder.setMessage("您确定要解绑该银行卡吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 发送请求解绑
					int card = (Integer) list.get(position).get("CARDID");
					LogUtils.e(" card =" + card);
					unBindCard(card, position);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create();
			builder.show();
		}
	};

	@OnClick(R.id.btn_card_back)
	public void onBackClick(View view) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@OnClick(R.id.btn_add_new_card)
	public void onAddClick(View view) {
		// The result for request code 100 is not read here; onResume refreshes the list instead.
		startActivityForResult(new Intent(this, ActivityBindBankCard.class), 100);
	}

	public class CardAdapter extends BaseAdapter {
		private List<Map> list;
		/**
		 * One visibility flag per row, indexed by position; the array is sized once, when the
		 * adapter is created.
		 */
		private boolean[] redIcon;
		private View.OnClickListener listener;

		public CardAdapter(List<Map> list) {
			this.list = list;
		}

		public CardAdapter(List<Map> list, View.OnClickListener listener) {
			this.list = list;
			this.listener = listener;
			redIcon = new boolean[list.size()];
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
		 * Sets every row's icon flag to the same value, so the icons are shown or hidden all
		 * together.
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
				// A recycled row is reused as is; all of its text, visibility and tag are reset
				// below, so no state from an earlier row remains.
				convertView = LayoutInflater.from(ActivityMyBankCards.this).inflate(R.layout.item_bankcard, null);
			}
			TextView tv_bank_name = ViewHolder.getView(convertView, R.id.tv_bank_name);
			TextView tv_bank_num = ViewHolder.getView(convertView, R.id.tv_bank_num);

			ImageView iv = ViewHolder.getView(convertView, R.id.iv);
			tv_bank_name.setText("" + list.get(position).get("BANK"));
			// Keeps the first four and last three characters, so 1234567890123456 shows as
			// 1234***456; the code must be at least four characters long.
			String cardCode = "" + list.get(position).get("CARDCODE");
			int length = cardCode.length();
			String resul_1 = cardCode.substring(0, 4);
			String result_2 = cardCode.substring(length - 3);
			tv_bank_num.setText(resul_1 + "***" + result_2);

			if (redIcon[position]) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.INVISIBLE);
			}

			// Stores the row index for the shared click listener; it is rewritten on every bind
			// because rows are recycled.
			iv.setTag(position);
			if (listener != null) {
				iv.setOnClickListener(listener);
			}
			return convertView;
		}

	}

	private void unBindCard(int card, final int position) {

		DialogFactory.showProgressDialog(this, "请稍后...", true);
		AccountDaoNet.deleteBankCard(card, new HttpReturnImp() {
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof NetError) {
					DialogFactory.dismissDiolog();
					showLongToast("解绑失败,请重试");
				} else if (t instanceof Result) {
					DialogFactory.dismissDiolog();
					Result mResult = (Result) t;
					int key = mResult.getCode();
					switch (key) {
					case 1:
						showLongToast("解绑成功!");
						// The redIcon array keeps its old length, but getCount shrinks, so the
						// indices still in use stay within range.
						list.remove(position);
						adapter.notifyDataSetChanged();
						if (list.size() == 0) {
							// Unchecking fires onCheckedChanged, which restores the label and
							// hides the icons once the last card is gone.
							cb_card_save.setChecked(false);
						}
						break;

					default:
						showLongToast("解绑失败,请重试");
						break;
					}

				}
			}
		});

	}

	/**
	 * Called when the checked state of a compound button has changed.
	 * 
	 * @param buttonView
	 *            The compound button view whose state has changed.
	 * @param isChecked
	 *            The new checked state of buttonView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means unbind mode: the label switches to the cancel text in green and every
		// row's icon is shown; unchecked returns to the grey unbind label.
		if (isChecked) {
			cb_card_save.setText("取消");
			cb_card_save.setTextColor(Color.parseColor("#17c73e"));
			if (this.adapter != null) {
				adapter.showOrHide(true);
			}
		} else {
			cb_card_save.setText("解绑");
			cb_card_save.setTextColor(Color.parseColor("#999999"));
			if (this.adapter != null) {
				adapter.showOrHide(false);
			}
		}
	}
}
