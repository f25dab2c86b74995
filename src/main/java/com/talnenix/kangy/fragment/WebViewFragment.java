/*
 * Shows a web page with a title bar inside the host activity's content area. The url and title
 * come from the two-argument constructor and are kept in the saved-state bundle across recreation.
 * Once the activity exists, the page is loaded and the title is set. The back button asks the
 * activity to remove this content.
 */
package com.talnenix.kangy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.widget.ProgressWebView;

@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment {

	private ProgressWebView mWebView;
	private ImageButton mBackButton;
	private TextView mTitleView;

	private String title;
	private String url;

	public WebViewFragment() {
	}

	public WebViewFragment(String url, String title) {
		this.url = url;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is null on first creation, so the constructor's values stand. After
		// recreation the no-argument constructor has run, and these keys are the only source of
		// url and title.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("title", title);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.webview, null);
		this.mBackButton = (ImageButton) view.findViewById(R.id.btn_back);
		this.mWebView = (ProgressWebView) view.findViewById(R.id.webview);
		this.mTitleView = (TextView) view.findViewById(R.id.tv_title);
		this.mBackButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ADJUST_PAN shifts the window instead of resizing it when the soft keyboard opens over a
		// field in the page.
		this.mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		loadUrl();
		if (!TextUtils.isEmpty(this.title)) {
			this.mTitleView.setText(this.title);
		}
	}

	/**
	 * An empty or null url loads nothing, so the web view stays blank rather than failing.
	 */
	private void loadUrl() {
		if (!TextUtils.isEmpty(this.url)) {
			this.mWebView.loadUrl(this.url);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.mActivity.removeContent();
			break;

		default:
			break;
		}
	}
}
