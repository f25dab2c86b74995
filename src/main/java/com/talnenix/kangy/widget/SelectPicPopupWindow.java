/*
 * Shows a full-screen popup with take-photo, pick-from-album and cancel choices. The constructor
 * inflates item_popupwindows, fades in the whole view and slides in ll_popup. It sends all three
 * item clicks to one listener from the caller. The window has a transparent background, and a
 * touch released above ll_popup dismisses it.
 */
package com.talnenix.kangy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnenix.kangy.R;

public class SelectPicPopupWindow extends PopupWindow {

	private TextView mTakeFromAlbumText;
	private TextView mTakePhotoText, mCancelText;

	private View mMenuView;

	/**
	 * Builds no content: with this constructor there is no inflated layout and no click or touch
	 * handling.
	 */
	public SelectPicPopupWindow(Context context) {
		super(context);
	}

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			boolean isShowDeleteButton) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.item_popupwindows, null);

		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.fade_ins);
		mMenuView.startAnimation(animation);

		// ll_popup is the panel that slides in; the rest of mMenuView is the empty area whose
		// touches close the popup.
		LinearLayout popupLayout = (LinearLayout) mMenuView
				.findViewById(R.id.ll_popup);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in_2);
		popupLayout.startAnimation(animation2);

		mTakePhotoText = (TextView) mMenuView.findViewById(R.id.tv_take_photo);
		mTakeFromAlbumText = (TextView) mMenuView
				.findViewById(R.id.tv_take_from_album);
		mCancelText = (TextView) mMenuView.findViewById(R.id.tv_cancel);

		// All three items share the caller's listener, so it must tell them apart by the clicked
		// view.
		mTakePhotoText.setOnClickListener(itemsOnClick);
		mTakeFromAlbumText.setOnClickListener(itemsOnClick);
		mCancelText.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		// Covering the whole screen keeps touches above the panel inside this window, where the
		// touch handler can act on them.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Fully transparent, so the activity behind shows through around the panel.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		// 点击弹出框上方的空白区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are in mMenuView coordinates: a panel top of 900 and a release at y
				// 500 dismisses; a release at y 950 lands on the panel and does not.
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true even for ACTION_DOWN; without that, the ACTION_UP that triggers
				// dismissal would not arrive here.
				return true;
			}
		});

	}

}
