/*
 * A dialog in the loading style showing the tips layout with a message. The one-argument
 * constructor uses the loading string resource.
 */
package com.talnenix.kangy.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talnenix.kangy.R;

/**
 * 加载中对话框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, context.getString(R.string.loading));
	}

	public LoadingDialog(Context context, String text) {
		super(context, R.style.loading_style);
		setContentView(R.layout.view_tips_loading);
		((TextView) findViewById(R.id.tips_loading_msg)).setText(text);
		// Touches outside the dialog do not close it, but the back key still cancels it.
		setCanceledOnTouchOutside(false);
	}
}
