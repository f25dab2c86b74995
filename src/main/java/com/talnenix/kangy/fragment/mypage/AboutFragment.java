/*
 * Shows the about page with the installed app's version name and a back button that asks the host
 * activity to remove this content.
 */
package com.talnenix.kangy.fragment.mypage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnenix.kangy.R;
import com.talnenix.kangy.fragment.BaseFragment;

/**
 * 关于我们
 */
public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, null);
		ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
		TextView versionText = (TextView) view.findViewById(R.id.tv_version);
		backButton.setOnClickListener(this);
		try {
			// Looks up versionName for this package through the package manager. Any failure is
			// only printed, and the text view keeps whatever the layout gave it.
			versionText.setText("版本号：" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.removeContent();
			break;
		default:
			break;
		}
	}
}
