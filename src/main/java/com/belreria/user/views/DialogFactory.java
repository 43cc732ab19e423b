/*
 * Builds, shows and closes the app's modal popups: password entry, a radio list of case-history
 * entries, an address form, confirm and notice messages, a department picker and a waiting
 * spinner. Every show method except showProgressDialog creates a Dialog, stores it in the static
 * dialog field, inflates a layout into its window, wires the buttons and then sizes the window
 * from the display metrics. showProgressDialog stores a fragment in dialogFragment instead. The
 * button handlers close popups through dismissDiolog, which closes both of these at once. Results
 * go back to the caller as strings through ReturnResultImp ("ok", "cancel" or the typed text),
 * through ReturnResult, through a RadioGroup listener or through OnChooseFinshListener.
 */
package com.belreria.user.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanverel.main.R;
import com.belreria.user.common.CommonInterface;
import com.belreria.user.util.AuthUtils;
import com.belreria.user.util.ShowToast;
import com.belreria.user.util.StringUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 自定义Dialog工厂类 只做，显示业务，不做逻辑处理！
 */
public class DialogFactory {

	/**
	 * Each show method reassigns this field without closing a dialog that may still be showing, so
	 * dismissDiolog only reaches the most recently shown one.
	 */
	private static Dialog dialog;  //只存在一个dialog
	/**
	 * Set only by showProgressDialog and cleared by dismissDiolog together with dialog, so any
	 * popup button that calls dismissDiolog also closes a pending waiting spinner.
	 */
	private static DialogFragment dialogFragment;


	/**
	 * 自定义了一个接口,视图点击成功的结果返回接口
	 */
	public interface ReturnResultImp {
		/**
		 * 点击确定时，会返回，输入框中的内容
		 * 
		 * @param inputString
		 */
		public void returnEditTextResult(String inputString);
	}
	
	/**
	 * 弹窗输入密码  真Dialog
	 *
	 * @param activity  UI上下文
	 * @param mReturnResultImp Dialog操作完成的监听
	 */
	public static void showInputDialog(final Activity activity,String bankName,String pwd,
			final ReturnResultImp mReturnResultImp) {

		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		// Only outside touches are disabled; setCancelable is never called, so the back key can
		// still close the dialog without going through dismissDiolog, and the static field keeps
		// its reference.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_input_password);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		TextView tv_bank=(TextView) window.findViewById(R.id.tv_bank);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		// bankName is shown as is and pwd pre-fills the input field, so a caller can reopen the
		// dialog with the earlier text.
		tv_bank.setText(bankName);
		final EditText editText = (EditText) window.findViewById(R.id.et_dialog_input);
		editText.setText(pwd);
		// The keyboard is forced open on the UI thread about 10 ms after this method returns, when
		// the dialog is already showing; because toggleSoftInput toggles, the cancel button hides
		// it again explicitly.
		editText.postDelayed(new Runnable() { //强制弹出软键盘
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);// 打开/关闭软键盘
			}
		}, 10);
		// mReturnResultImp must be non-null, but this check runs after show(), so when it throws
		// the dialog is already on screen and held in the static field.
		if (mReturnResultImp == null) {
			throw new IllegalArgumentException("必须设置输入框返回内容的监听");
		} else {
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is trimmed before it is checked, so "  1234 " is returned as "1234"
					// and input of only spaces counts as empty.
					String result = editText.getText().toString().trim();
					if (result == null || result.equals("")) {
						LogUtils.e("请输入支付密码");
						// Duration 1 is Toast.LENGTH_LONG; returning here leaves the dialog open
						// for another try.
						Toast.makeText(activity, "请输入支付密码",
								1).show();
						return;
					}
				    Log.e("", "原始输入框的内容");
					// Dismissing before the callback matters: dismissDiolog clears the static
					// field first, so a dialog the callback opens becomes the new field value and
					// is not closed right away.
					dismissDiolog();
					mReturnResultImp.returnEditTextResult(result);
				}
			});
		}
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard was forced open when the dialog appeared, so it is hidden here
				// explicitly before the dialog goes away.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText.getWindowToken(), 0); // 强制隐藏键盘
				LogUtils.e("取消");
				dismissDiolog();
			}
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();

		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 90% of the screen, cut to an int; a 1080-pixel-wide screen gives 972 pixels,
		// and the height follows the content.
		lp.width = (int) (dm.widthPixels * 0.9);
		window.setAttributes(lp);

	}

	/**
	 * 弹窗输入密码  真Dialog 另一个同名函数,没有银行名和密码参数
	 * @param activity  UI上下文
	 * @param mReturnResultImp Dialog操作完成的监听
	 */
	public static void showInputDialog(final Activity activity,
			final ReturnResultImp mReturnResultImp) {

		// Same layout and flow as the overload above, but tv_bank keeps its layout text, nothing
		// is pre-filled and the keyboard is not forced open.
		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_input_password);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		TextView tv_bank=(TextView) window.findViewById(R.id.tv_bank);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		final EditText editText = (EditText) window.findViewById(R.id.et_dialog_input);
		if (mReturnResultImp == null) {
			throw new IllegalArgumentException("必须设置输入框返回内容的监听");
		} else {
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String result = editText.getText().toString().trim();
					if (result == null || result.equals("")) {
						LogUtils.e("请输入支付密码");
						Toast.makeText(activity, "请输入支付密码",
								1).show();
						return;
					}
				    Log.e("", "原始输入框的内容");
					dismissDiolog();
					mReturnResultImp.returnEditTextResult(result);
				}
			});
		}
		// Unlike the other overload, cancel does not hide the keyboard, because this overload
		// never forces it open.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.e("取消");
				dismissDiolog();
			}
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (dm.widthPixels * 0.9);
		window.setAttributes(lp);

	}
	  
    /**
     * 弹屏幕中央 的等待型菊花
     * @param activity 上下文
     * @param message  DialogFragment的tag
     * @param isCancel 未使用
     */
	@SuppressLint("NewApi") public static void showProgressDialog(Activity activity,
			String message,boolean isCancel) {
		// isCancel is not read; message is used only as the fragment tag, not as visible text.
		dialogFragment = new WaitingDialogFragment();
		// Uses the framework FragmentManager from android.app, hence the NewApi suppression.
		dialogFragment.show(activity.getFragmentManager(), message);
	}
	
	/**
	 * 案例历史记录
	 * @param activity UI上下文
	 * @param list 单选项的文字
	 * @param listener 点击的监听回调
	 */
	
	public static void showChooseCaseHistory(Activity activity,
			List<String> list, OnCheckedChangeListener listener){
		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.diglog_choose_case_history);
		RadioGroup group = (RadioGroup)
                window.findViewById(R.id.radioGroup);
		  //得到了对记录集合进行动态的处理[添加控件]
        LayoutParams lp;
        // A null list throws here; an empty list shows the dialog with an empty group.
        int count = list.size();
        RadioButton button ;
        for (int i = 0; i < count; i++) {
            button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.dialog_radio_button_item,null);
            // The id is the list index, so the checkedId that reaches the listener maps straight
            // back to list.get(checkedId); checking the second entry of ["a", "b"] gives checkedId
            // 1.
            button.setId(i);
            button.setText(list.get(i));
            // The button is added before its layout params are read: inflating with a null root
            // leaves it with none, and addView gives it the group's defaults, so reversing the
            // order makes lp null.
            group.addView(button);
            lp = button.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            button.setLayoutParams(lp);
        }
        // Checking an item does not close the dialog; the caller's listener must call
        // dismissDiolog itself.
        group.setOnCheckedChangeListener(listener);
		  
		WindowManager.LayoutParams lp1 = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		// Width is the full screen width; the height is left as the window already had it.
		lp1.width = dm.widthPixels;
		window.setAttributes(lp1);
	}

	/**
	 * 密码错误，稍后再试的弹窗
	 * @param context
	 */
	public static void showPwdNotRight(Activity context) {
		// No button is wired here, so this dialog is closed only by dismissDiolog or by the back
		// key.
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_pwd_not_right_layout);
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		// On a 1080x1920 screen this gives a window 864 pixels wide and 576 pixels high (80% and
		// 30%, cut to int).
		lp.height = (int) (dm.heightPixels *0.3);
		lp.width = (int) (dm.widthPixels *0.8);
		window.setAttributes(lp);
	}
	
	
	/**
	 * Receives the three trimmed fields from the address dialog, only after all are non-empty and
	 * the phone passes AuthUtils.authPhone.
	 */
	public interface ReturnResult{
		public void address(String name, String phone, String address);
	}
	/**
	 * 添加地址的|更新地址
	 * @param context 菜单上下文
	 * @param nameS   收货人
	 * @param phoneS  手机号码
	 * @param addressS 详细地址
	 * @param mReturnResult   接口的实现类(当返回的是ok的时候添加地址或其他操作.-->)
	 */
	public static void showAddress(final String nameS,final String phoneS,final String addressS,
			final Activity context,final ReturnResult mReturnResult){
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.diglog_input_address_layout);
		final EditText et_name=(EditText) window.findViewById(R.id.et_name);
		final EditText et_phone=(EditText) window.findViewById(R.id.et_phone);
		final EditText et_address=(EditText) window.findViewById(R.id.et_address);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		// The three fields start with the given values, so the same dialog serves for adding
		// (empty values) and for editing an address.
		et_name.setText(nameS);
		et_phone.setText(phoneS);
		et_address.setText(addressS);
		 tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null mReturnResult the confirm button does nothing and the dialog stays
				// open.
				if (mReturnResult!=null) {
					String nameResult=et_name.getText().toString().trim();
					String phoneResult=et_phone.getText().toString().trim();
					String addressResult=et_address.getText().toString().trim();
					// Each field must pass StringUtil.isStrNotNull, or the dialog stays open with a
					// toast. The phone format is checked only after all three pass.
					if (!StringUtil.isStrNotNull(nameResult)||!StringUtil.isStrNotNull(phoneResult)||!StringUtil.isStrNotNull(addressResult)) {
						Toast.makeText(context, "请输入完整信息",
								1).show();
						return;
					}else if(!AuthUtils.authPhone(phoneResult)){
						ShowToast.showToast("请输入正确的电话号码");
						return;
					}else {
						// Here the callback runs before dismissDiolog, the reverse of the other
						// dialogs, so if the callback opens a new dialog, that new one is the one
						// this call closes.
						mReturnResult.address(nameResult, phoneResult, addressResult);
						dismissDiolog();
					}
				} 
			}
		});
		 tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDiolog();
				
			}
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (dm.widthPixels *0.8);
		window.setAttributes(lp);
	}
	
	/**
	 * 编辑案例的历史记录时,用来确定是否要修改案例历史记录
	 * @param context UI上下文
	 * @param textTitle title的内容
	 * @param textContent 提醒的内容
	 * @param mResultImp 点击按钮的回调
	 */
	public static void showConfirmCaseHistory(Activity context,String textTitle,
			String textContent,final ReturnResultImp mResultImp) {
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_edit_case_confirm_layout);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		
		// When the title or content fails StringUtil.isStrNotNull, the TextView keeps whatever
		// text the layout gives it.
		if (StringUtil.isStrNotNull(textTitle)) {
			tv_title.setText(textTitle);
		}
		
		if (StringUtil.isStrNotNull(textContent)) {
			tv_message.setText(textContent);
		}
		// Cancel sends no callback; the caller only ever hears about a confirm.
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				dismissDiolog();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null callback makes the confirm button do nothing, so the dialog then closes
				// only through cancel, back or dismissDiolog.
				if (mResultImp!=null) {
					dismissDiolog();
					LogUtils.e("点击确认键==============================");
					mResultImp.returnEditTextResult("ok");
				}
			}                          
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		// Height is set to the full screen height and width follows the content, unlike most
		// dialogs here, which wrap their height.
		lp.height = dm.heightPixels;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	
	/**
	 * Shows a title and a message with two buttons that both just close it; no result goes back to
	 * the caller.
	 */
	public static void showRewardMessage(Activity context,String textTitle,
			String textContent) {
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// 设置点击消失的监听
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissDiolog();
			}
		});
		
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_show_message_layout2);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		// A null or empty title or message keeps the layout's own text.
		if (!"".equals(textTitle) && textTitle!=null) {
			tv_title.setText(textTitle);
		}
		if (!"".equals(textContent)&&textContent!=null) {
			tv_message.setText(textContent);
		}
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				dismissDiolog();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDiolog();
				LogUtils.e("点击确认键==============================");
			}
		});
		
		
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	/**
	 * 案例内容 的提醒
	 * @param context UI上下文
	 * @param textTitle title的内容
	 * @param textContent 提醒的内容
	 * @param mResultImp 点击按钮的回调
	 */
	public static void showCaseMessage(Activity context,String textTitle,
			String textContent,final ReturnResultImp mResultImp) {
		// Uses the same layout and the same behaviour as showConfirmCaseHistory: "ok" only on
		// confirm, nothing on cancel.
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_edit_case_confirm_layout);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		
		if (StringUtil.isStrNotNull(textTitle)) {
			tv_title.setText(textTitle);
		}
		
		if (StringUtil.isStrNotNull(textContent)) {
			tv_message.setText(textContent);
		}
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				dismissDiolog();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mResultImp!=null) {
					dismissDiolog();
					LogUtils.e("点击确认键==============================");
					mResultImp.returnEditTextResult("ok");
				}
			}                          
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = dm.heightPixels;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	/**
	 * 提醒-- 确定或者取消
	 * @param context UI上下文
	 * @param textTitle title的内容
	 * @param textContent 提醒的内容
	 * @param mResultImp 点击按钮的回调
	 */
	public static void showMessage(Activity context,String textTitle,
			String textContent,final ReturnResultImp mResultImp) {
		dialog = new Dialog(context, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_show_message_layout);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		if (!"".equals(textTitle) && textTitle!=null) {
			tv_title.setText(textTitle);
		}
		if (!"".equals(textContent)&&textContent!=null) {
			tv_message.setText(textContent);
		}

		// Cancel closes the dialog first and then reports "cancel", so callers can tell the two
		// buttons apart.
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				dismissDiolog();
			// 返回取消信号	
				if (mResultImp!=null) {
					mResultImp.returnEditTextResult("cancel");
				}
				
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// As with the other confirm dialogs, a null callback leaves the confirm button
				// without effect.
				if (mResultImp!=null) {
					dismissDiolog();
					LogUtils.e("点击确认键==============================");
					mResultImp.returnEditTextResult("ok");
				}
			}                          
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = context.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	/**
	 * 提醒消息的Dialog 另一个 --Dialog消失时结束Activity
	 * @param activity UI上下文
	 * @param textTitle title的内容
	 * @param textContent 提醒的内容
	 * @param mResultImp 点击按钮的回调
	 */
	public static void showMessageThenFinish(final Activity activity, String textTitle,
			String textContent,final ReturnResultImp mResultImp) {
		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		// Every dismissal, whether by a button, dismissDiolog or the back key, finishes the host
		// activity.
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
		Window window = dialog.getWindow(); 
        window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_show_message_layout2);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		if (!"".equals(textTitle) && textTitle!=null) {
			tv_title.setText(textTitle);
		}
		if (!"".equals(textContent)&&textContent!=null) {
			tv_message.setText(textContent);
		}
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				// Because of the dismiss listener, cancel also ends the activity, before "cancel"
				// is sent.
				dismissDiolog();
			// 取消操作	
				if (mResultImp!=null) {
					mResultImp.returnEditTextResult("cancel");
				}
				
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mResultImp!=null) {
					// dismissDiolog fires the dismiss listener, which finishes the activity as
					// well; the "ok" callback runs after finish has been requested.
					dismissDiolog();
					// 销毁Activity
					activity.finish();
					mResultImp.returnEditTextResult("ok");
					
				}
			}                          
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}
	
	
	/**
	 * 提醒消息的Dialog. 另一个
	 * @param activity UI上下文
	 * @param textTitle title的内容
	 * @param textContent 提醒的内容
	 */
	public static void showNotice(final Activity activity, String textTitle,
			String textContent) {
		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		// Routes a back-key dismissal through dismissDiolog so the static fields are cleared.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissDiolog();
			}
		});
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_show_message_layout2);
		TextView tv_ok=(TextView) window.findViewById(R.id.tv_ok);
		TextView tv_cancel=(TextView) window.findViewById(R.id.tv_cancel);
		TextView tv_title=(TextView) window.findViewById(R.id.tv_title);
		TextView tv_message=(TextView) window.findViewById(R.id.tv_message);
		//判空
		if (!"".equals(textTitle) && textTitle!=null) {
			tv_title.setText(textTitle);
		}
		if (!"".equals(textContent)&&textContent!=null) {
			tv_message.setText(textContent);
		}
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.e("点击取消键==============================");
				dismissDiolog();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDiolog();
				LogUtils.e("点击确认键==============================");
			}
		});
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

	}

	/**
	 * 选择要就诊的科室
	 * @param activity UI上下文
	 * @param data 需要显示出来的科室内容
	 * @param mChooseFinshListener 选择科室后的回调
	 */
	public static void showChooseDepartments(Activity activity, final List<Map> data, final CommonInterface.OnChooseFinshListener mChooseFinshListener){
		dialog = new Dialog(activity, R.style.InputDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_choose_departments_);
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager manager = activity.getWindowManager();
		Display mDisplay = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm); // 获取分辨率
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 60% of the screen, cut to int; a 1080-pixel screen gives 648 pixels.
		lp.width = (int) (dm.widthPixels *0.6);
		window.setAttributes(lp);
		ListView listView=(ListView) window.findViewById(R.id.listview_dialog_choose_deparments);
		TextView tv=(TextView) window.findViewById(R.id.tv_dialog_choose_departments_cancel);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDiolog();
			}
		});
		// The adapter shows the DEPARTMENT value of each map in the list.
		MySimpleAdapter adapter=new MySimpleAdapter(activity,data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null!=mChooseFinshListener){
					// With an item {DEPARTMENT: "Cardiology", DEPARTMENTID: 3} the listener
					// receives ("Cardiology", 3); a missing DEPARTMENT becomes the string "null",
					// and DEPARTMENTID must be an Integer or the cast throws ClassCastException.
					mChooseFinshListener.returnChooseResult(""+data.get(position).get("DEPARTMENT"),(Integer)(data.get(position).get("DEPARTMENTID")));
					// The dialog stays open when no listener is given; the close comes after the
					// callback here.
					dismissDiolog();
				}
			}
		});

	}

	/**
	 * Closes and clears both the dialog and the waiting fragment; the null checks make repeat
	 * calls, such as those from dismiss listeners, do nothing.
	 */
	public static void dismissDiolog(){
		if (null!=dialog){
			dialog.dismiss();
			dialog=null;
		}
		if (null!=dialogFragment){
			dialogFragment.dismiss();
			dialogFragment=null;
		}
	}
	/**
	 * List adapter for the department picker; it holds the caller's list by reference, so the list
	 * must not change while the dialog is showing.
	 */
	static class MySimpleAdapter extends BaseAdapter{
      private Context context;
      private List<Map> data;
		public MySimpleAdapter(Context context,List<Map> data){
			this.context=context;
			this.data=data;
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
			// The item id is just the position, so the click handler looks the map up by position
			// in data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only when convertView
			// is null.
			if (convertView==null){
				convertView= LayoutInflater.from(context).inflate(R.layout.item_simple_textview,null);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.tv_simple);
			// Prefixing "" turns a null DEPARTMENT into the text "null" instead of throwing.
			tv.setText(""+data.get(position).get("DEPARTMENT"));
			return convertView;
		}
	}
}
