package com.belreria.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with a title and one button, shown at once. A null listener just closes it.
 */
public class CustomedDialog extends AlertDialog {

	private CustomedDialog(Context context) {
		super(context);
	}

	public static CustomedDialog getInstance(Context context, String title, String msg,
			String button, DialogInterface.OnClickListener listener) {
		CustomedDialog dialog = new CustomedDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, button, listener);
		// Only the button closes it, so its listener always runs.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
