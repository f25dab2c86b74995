/*
 * Builds and shows a confirm dialog with OK and Cancel buttons, and forwards each button press to
 * the listener.
 */
package com.talnenix.kangy.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogUtil {

	public interface AlertDialogListener {
		void positiveButtonClick(DialogInterface dialog, int which);

		void negativeButtonClick(DialogInterface dialog, int which);
	}

	/**
	 * Returns the dialog already shown. The listener must not be null, because both buttons call
	 * it without checking.
	 */
	public static AlertDialog getAlertDialog(Context context, String message, final AlertDialogListener listener) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog dismisses itself after this button handler returns.
						listener.positiveButtonClick(dialog, which);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.negativeButtonClick(dialog, which);
					}
				}).show();
	}
}
