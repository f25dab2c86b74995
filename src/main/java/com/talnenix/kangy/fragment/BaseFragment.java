/*
 * Base for page fragments. onAttach casts the host activity to BaseActivity and keeps it in
 * mActivity, so attaching to any other activity throws ClassCastException.
 */
package com.talnenix.kangy.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talnenix.kangy.activity.BaseActivity;

/**
 * 所有页面Fragment的基类，mActivity在onCreateView之前已设好
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}
}
