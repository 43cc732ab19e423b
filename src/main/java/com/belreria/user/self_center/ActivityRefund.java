/*
 * Lets the user ask for a refund on an order, or appeal after one, with a typed reason and up to
 * nine photos. The order is read from a serialized map in the launching Intent. The doctor's
 * details are fetched next, and only after that the order's appeal history, whose size decides
 * whether a submit goes to the refund request or the appeal request. The shared list photoUris
 * keeps an add entry at index 0 and the picked photos after it. On submit, those photos become
 * file paths, are uploaded to get the pics string, and then the request is sent; success closes
 * the screen, and failures keep it open with a toast.
 */
package com.belreria.user.self_center;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.MyApplication;
import com.belreria.user.adapter.PhotoAddAdapter;
import com.belreria.user.adapter.RefundAdapter;
import com.belreria.user.base_ui.UserBaseActivity;
import com.belreria.user.common.ActivityPhotoViewer;
import com.belreria.user.config.HttpReturnImp;
import com.belreria.user.config.ServiceType;
import com.belreria.user.dao.entity.NetError;
import com.belreria.user.dao.entity.Result;
import com.belreria.user.dao.net.AccountDaoNet;
import com.belreria.user.dao.net.DoctorDaoNet;
import com.belreria.user.util.BitmapUtils;
import com.belreria.user.util.CommonUtils;
import com.belreria.user.util.FileUtil;
import com.belreria.user.util.GetImageUtils;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.belreria.user.views.CalendarGridView;
import com.belreria.user.views.DialogFactory;
import com.belreria.user.views.ListViewForScrollView;
import com.belreria.user.views.MyRatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityRefund extends UserBaseActivity {
	@ViewInject(R.id.et_contnt)
	private EditText et_contnt;
	@ViewInject(R.id.btn_balance_back)
	private Button btn_back;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	/**
	 * Values of state that submit dispatches on; loading the appeal history sets state to one of
	 * them.
	 */
	private final int REFOUND = 0;// 正在退款
	private final int APPEAL = 1;// 申诉中
	private Map map = null;
	private Map doctorMap = null;
	private String doctorId;
	/**
	 * Service type code from the order map, shown as a name through ServiceType.getServiceName; it
	 * stays -1 until the map is read.
	 */
	private int type = -1;
	private int money = 0;
	private String orderTime = "";
	private int consultId = -1;
	private int orderId = -1;
	/**
	 * Trimmed reason text, set by onSubmitClick and sent by refound or appeal.
	 */
	private String content = "";
	/**
	 * Result string of the photo upload; it stays empty when no photos are attached and is reset
	 * to empty when the upload fails.
	 */
	private String pics = "";
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(R.id.iv_doctor_simple_head)
	// 头像
	private ImageView iv_doctor_simple_head;

	private ImageLoader loader = ImageLoader.getInstance();

	@ViewInject(R.id.tv_doctor_name)
	// 姓名
	private TextView tv_doctor_name;

	@ViewInject(R.id.tv_doctor_department)
	// 职称
	private TextView tv_doctor_department;

	@ViewInject(R.id.rating)
	private MyRatingBar rating;

	@ViewInject(R.id.tv_doctor_hospitol)
	// 医院名称
	private TextView tv_doctor_hospitol;

	@ViewInject(R.id.tv_doctor_hospital_position)
	// 科室，部门名字
	private TextView tv_doctor_hospital_position;

	@ViewInject(R.id.listview)
	private ListViewForScrollView listview;

	@ViewInject(R.id.btn_edit_back)
	private Button btn_edit_back;

	@ViewInject(R.id.ll_input)
	private LinearLayout ll_input;

	@ViewInject(R.id.noScrollgridview)
	private CalendarGridView noScrollgridview;

	private PopupWindow pop = null;

	private LinearLayout ll_popup;

	private View parentView;// 附着图片的view

	private RefundAdapter refundAdapter;// listview适配器

	/**
	 * Appeal records shown by refundAdapter; the adapter holds this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<Map> data = new ArrayList<Map>();

	/**
	 * 历史申诉记录状态 state = 0：表示没有申诉记录 state = 1：表示有申诉记录
	 */
	private int state = 0;

	private String headPhoto;
	private String memberName;
	private int starts;

	private String title;

	private String hostptial;

	private String departments;

	private String offerService;

	private String introduce;

	private String specialty;
	private String sales;
	private String price;
	private String service;

	/**
	 * Inflates and injects the views, hides the scroll view until the appeal history arrives, and
	 * builds the appeal list adapter and the photo grid.
	 */
	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_refound_layout);
		ViewUtils.inject(this);
		scrollView.setVisibility(View.GONE);
		// While a finger is down on the reason field, the scroll view may not take over the
		// gesture, so the text can scroll inside its own box; ACTION_UP hands control back.
		// Returning false lets the EditText still handle the event itself.
		et_contnt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		parentView = getWindow().getDecorView();// 弹菜单的位置
		// 计算listview图片大小
		float scale = getResources().getDisplayMetrics().density;
		// The margin is 105 dp converted to pixels and rounded, and the rest of the screen width
		// split four ways gives each image's size. For example, at density 2 on a 1080 px screen,
		// margin = (int)(210 + 0.5) = 210 and width = (1080 - 210) / 4 = 217.
		int margin = (int) (35 * 3 * scale + 0.5f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int width = (screenWidth - margin) / 4;
		refundAdapter = new RefundAdapter(memberId, this, data, width);
		listview.setAdapter(refundAdapter);
		init();// 初始化用户添加的图片
	}

	/**
	 * Reads the order from the Intent's map extra; the casts expect TYPEID, MONEY, CONSULTID and
	 * ORDERID to be Integers and ORDERTIME to be a String. The doctorId set here is what
	 * getNetData checks before loading anything.
	 */
	protected void getNativeData() {
		super.getNativeData();
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			map = (Map) mIntent.getExtras().getSerializable("map");
			doctorId = map.get("SELLERID").toString();
			type = (int) map.get("TYPEID");
			orderTime = (String) map.get("ORDERTIME");
			money = (int) map.get("MONEY");
			consultId = (int) map.get("CONSULTID");
			orderId = (int) map.get("ORDERID");

			tv_id.setText("订单号:" + orderId);
			tv_money.setText("￥" + money);
			tv_time.setText("" + orderTime);
			// state 由申诉记录页面决定，是否有申诉记录
			state = mIntent.getIntExtra("refound", -1);
			// state = 6 时隐藏输入区域
			if (state == 6) {
				// The input area is only ever hidden, never shown again; a later appeal history
				// load sets state to 0 or 1 but does not make it visible.
				ll_input.setVisibility(View.GONE);
			}
			tv_type.setText(ServiceType.getServiceName(type));
		}
	}

	/**
	 * Loads the doctor first and calls getAppeallist from its success branch, so the appeal
	 * history, and with it the choice between refund and appeal, is known only after both calls
	 * succeed. With no doctorId nothing is requested and the scroll view stays hidden.
	 */
	protected void getNetData() {
		super.getNetData();
		if (CommonUtils.isTextEmpty(doctorId)) {
			return;
		}
		DialogFactory.showProgressDialog(ActivityRefund.this, "请稍后...", false);
		DoctorDaoNet.getDoctorDetails(doctorId, new HttpReturnImp() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof Map) {
					DialogFactory.dismissDiolog();
					doctorMap = (Map) t;
					setData2View();
					getAppeallist();// 查看申诉记录
				} else {
					DialogFactory.dismissDiolog();
					showLongToast("获取失败,请重试");
				}
			}

		});
	}

	/**
	 * 获取申诉记录
	 */
	private void getAppeallist() {
		// This call shows its own progress dialog, after the doctor request has dismissed the
		// first one, and each branch of its callback dismisses it.
		DialogFactory.showProgressDialog(ActivityRefund.this, "请稍后", false);
		AccountDaoNet.getAppeallist("" + consultId, new HttpReturnImp() {

			@Override
			public <T> void HttpResult(T t) {
				if (t instanceof List<?>) {
					DialogFactory.dismissDiolog();
					// The content becomes visible only here, once a List arrives; on failure it
					// stays hidden and only a toast is shown.
					scrollView.setVisibility(View.VISIBLE);
					List<Map> temp = (List<Map>) t;
					LogUtils.i("获取申诉列表======================");
					LogUtils.e("memberId = " + memberId);
					data.clear();
					data.addAll(temp);
					refundAdapter.notifyDataSetChanged();
					System.out
							.println("===============================================================================");
					System.out.println("temp.size() = " + temp.size());
					LogUtils.i("获取申诉列表size = " + temp.size());
					// count is the number of records whose MEMBERID matches this user, so records
					// by others don't count toward the limit. Example: three records, two by this
					// user and one by someone else, give count 2 and the input stays visible; a
					// third record by this user makes count 3 and hides it.
					int count = 0;
					int size = temp.size();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							LogUtils.e("这是第" + (i + 1) + "次循环");
							// 取出当前申诉的身份，如果是三次都是自己申诉
							if (memberId.equals(temp.get(i).get("MEMBERID")
									.toString())) {
								count++;
							}
						}
					}
					LogUtils.e("count ======================================================= "
							+ count);
					/**
					 * 这个三是定义的 目前功能是：申诉退款3次
					 */
					if (count >= 3) {
						ll_input.setVisibility(View.GONE);
					}

					// The history size, not count, picks the request type: no records means the
					// next submit is a refund, and any record makes it an appeal.
					if (size == 0) {
						state = 0;
					} else {
						state = 1;
					}
				} else {
					DialogFactory.dismissDiolog();
					showLongToast("获取失败,请重试");
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setData2View() {
		memberName = StringUtil.getNotNullStr((String) doctorMap
				.get("MEMBERNAME"));
		headPhoto = StringUtil
				.getNotNullStr((String) doctorMap.get("PHOTOURL"));
		starts = (int) doctorMap.get("star");
		title = "" + (doctorMap.get("TITLE"));
		hostptial = "" + (doctorMap.get("HOSPITAL"));
		// The department arrives as a code and is shown as the name
		// MyApplication.getDepartmentByCode returns for it.
		departments = MyApplication.getDepartmentByCode(""
				+ doctorMap.get("DEPARTMENT"));
		offerService = (String) doctorMap.get("SERVICE");
		introduce = "" + (doctorMap.get("INTRO"));
		specialty = "" + (doctorMap.get("SPECIALTY"));
		sales = (String) doctorMap.get("SALES");
		price = (String) doctorMap.get("PRICE");
		service = (String) doctorMap.get("SERVICE");
		tv_doctor_name.setText("" + memberName);
		tv_doctor_department.setText("" + title);

		rating.setStars(starts);
		tv_doctor_hospitol.setText("" + hostptial);
		tv_doctor_hospital_position.setText("" + departments);
		if (StringUtil.isStrNotNull(headPhoto)) {
			loader.displayImage(headPhoto, iv_doctor_simple_head,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		} else {
			loader.displayImage(
					"drawable://" + R.drawable.icon_default_doctor,
					iv_doctor_simple_head,
					ImageLoaderDisplayOpts.getDoctorHalfHeadPhotoOpts());
		}
	}

	/**
	 * Checks the reason, then rewrites each photo Uri string after the add entry into a file path
	 * in place, so from here on photoUris holds paths.
	 */
	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View view) {
		// 上传退款理由content
		content = et_contnt.getText().toString().trim();
		// trim() makes whitespace-only input count as empty.
		if (content == null || "".equals(content)) {
			showLongToast("请输入退款理由");
			return;
		}
		// 图片全部转变成路径
		int size = photoUris.size();
		for (int i = 1; i < size; i++) {
			String uri = photoUris.get(i);
			uri = FileUtil.getFilePathFromUri(context, Uri.parse(uri));
			photoUris.set(i, uri);
		}

		DialogFactory.showProgressDialog(ActivityRefund.this, "请稍后...", false);

		// size > 1 means at least one real photo besides the add entry. The request callbacks
		// dismiss the progress dialog shown above.
		if (size > 1) {
			// 上传图片并提交访问结果
			uploadPic();
		} else {
			submit();// 直接提交访问结果
		}
	}

	/**
	 * Uploads every photo except the add entry. A String result is stored in pics and the flow
	 * continues with submit; a NetError or null result stops it with a toast.
	 */
	private void uploadPic() {
		// 上传图片
		AccountDaoNet.savePics(photoUris.subList(1, photoUris.size()),
				new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof NetError || t == null) {
							DialogFactory.dismissDiolog();
							showLongToast("上传图片失败,请重试");
							pics = "";
							return;
						} else if (t instanceof String) {
							pics = (String) t;
							submit();
						}
					}
				});

	}

	/**
	 * Sends a refund when state is REFOUND and an appeal when it is APPEAL; any other state value,
	 * such as -1 or 6 from the Intent, sends nothing.
	 */
	private void submit() {
		LogUtils.e("state = " + state);
		switch (state) {
		case REFOUND:// 退款请求
			refound();
			LogUtils.e("退款请求================================");
			break;
		case APPEAL:// 申诉请求
			appeal();
			LogUtils.e("申诉请求================================");
			break;

		default:
			break;
		}
	}

	/**
	 * 申诉
	 * 
	 */
	private void appeal() {
		// Sends the appeal for orderId with the reason and the uploaded pics. Result code 1 means
		// it was accepted, so a toast is shown and the screen closes. Any other code shows the
		// server message and leaves the screen open for another try, and a reply that is not a
		// Result shows a generic failure.
		DialogFactory.showProgressDialog(ActivityRefund.this, "申诉中...", false);
		AccountDaoNet.addappeal(orderId, "" + memberId, content, pics,
				new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof Result) {
							int code = ((Result) t).getCode();
							String msg = ((Result) t).getMessage();
							switch (code) {
							case 1:

								DialogFactory.dismissDiolog();
								Toast.makeText(ActivityRefund.this,
										"申诉已送达,请耐心等待医生的确认",
										Toast.LENGTH_LONG).show();
								finish();
								break;
							default:
								DialogFactory.dismissDiolog();
								Toast.makeText(ActivityRefund.this, msg + "",
										Toast.LENGTH_LONG).show();
								break;
							}
						} else {
							DialogFactory.dismissDiolog();
							Toast.makeText(ActivityRefund.this, "申诉失败,请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Follows the same flow as appeal, but sends the money amount as a string in place of the
	 * member id. NetError and any other reply that is not a Result get the same failure toast.
	 */
	private void refound() {
		DialogFactory.showProgressDialog(ActivityRefund.this, "退款中...", false);
		AccountDaoNet.refundApply(orderId, money + "", content, pics,
				new HttpReturnImp() {

					@Override
					public <T> void HttpResult(T t) {
						if (t instanceof Result) {
							int code = ((Result) t).getCode();
							String msg = ((Result) t).getMessage();
							switch (code) {
							case 1:

								DialogFactory.dismissDiolog();
								Toast.makeText(ActivityRefund.this,
										"退款申请已送达,请耐心等待医生的确认",
										Toast.LENGTH_LONG).show();
								finish();
								break;
							default:
								DialogFactory.dismissDiolog();
								Toast.makeText(ActivityRefund.this, msg + "",
										Toast.LENGTH_LONG).show();
								break;
							}
						} else if (t instanceof NetError) {
							DialogFactory.dismissDiolog();
							Toast.makeText(ActivityRefund.this, "退款失败,请重试",
									Toast.LENGTH_LONG).show();
						} else {
							DialogFactory.dismissDiolog();
							Toast.makeText(ActivityRefund.this, "退款失败,请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Grid adapter over photoUris; both share the list, so each change to photoUris is followed by
	 * notifyDataSetChanged.
	 */
	private PhotoAddAdapter adapter;
	/**
	 * Index 0 holds the add entry and later indexes hold the chosen photos, as Uri strings until
	 * submit turns them into paths.
	 */
	private List<String> photoUris = new ArrayList<String>();

	/**
	 * Wires the photo grid: tapping index 0 slides up the camera and gallery popup, and tapping
	 * any other cell opens ActivityPhotoViewer on that photo with deletion allowed.
	 */
	public void init() {
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoAddAdapter(this, photoUris);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							context, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent mIntent = new Intent(context,
							ActivityPhotoViewer.class);
					// The viewer gets only the real photos, so grid position 3 becomes index 2 in
					// its list.
					mIntent.putExtra("position", position - 1);
					mIntent.putExtra("delete", true);
					// subList returns a List view and putStringArrayListExtra needs an ArrayList,
					// so the entries are copied.
					ArrayList<String> tmp = new ArrayList<String>();
					tmp.addAll(photoUris.subList(1, photoUris.size()));
					mIntent.putStringArrayListExtra("image_pathes", tmp);
					startActivityForResult(mIntent, EDIT_PHOTOES);
				}
			}
		});
		initMemu();
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initMemu() {
		// Builds the bottom popup once; the camera and gallery buttons both dismiss it before
		// checking the nine-photo limit.
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop = new PopupWindow(this);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		pop.setBackgroundDrawable(new BitmapDrawable());// 点空白处时，隐藏掉pop窗口
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setContentView(view);

		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		// Tapping the popup's own background outside its buttons also closes it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();

				// The size check leaves out the add slot at index 0 of photoUris.
				if (photoUris.size() - 1 < 9) {// 最多选择九张图片
					GetImageUtils.openCameraImage(ActivityRefund.this);
				} else {
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();

				// Example: the add entry plus nine photos gives size 10, and 10 - 1 < 9 is false,
				// so the toast shows instead of the gallery.
				if (photoUris.size() - 1 < 9) {// 最多选择九张图片
					GetImageUtils.openLocalImage(ActivityRefund.this);
				} else {
					ShowToast.showToast("最多选择9张图片");
				}
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Request code for the photo viewer, matched in onActivityResult to replace the photo list.
	 */
	private static final int EDIT_PHOTOES = 12;

	/**
	 * Ignores every result that is not RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera or gallery result: the image file is compressed and saved at its path, and
			// its Uri string is appended after the existing entries.
			case 5001:
			case 5002:
				Uri imageUri = GetImageUtils.getImageUri(data, requestCode);

				// 压缩并保存图片
				BitmapUtils.compressImageFromFileAndSave(FileUtil
						.getFilePathFromUri(context, imageUri));
				photoUris.add(imageUri.toString());
				adapter.notifyDataSetChanged();
				break;
			case EDIT_PHOTOES:
				List<String> pathes = data
						.getStringArrayListExtra("image_pathes");

				// Rebuilds the list from the paths the viewer returns while keeping the add entry
				// at index 0, so deleted photos drop out.
				String add = photoUris.get(0);
				photoUris.clear();
				photoUris.add(add);
				photoUris.addAll(pathes);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	@OnClick(R.id.btn_balance_back)
	public void onBtnBack(View view) {
		finish();
	}
}
