/*
 * Feedback form: an advice text plus four optional contact fields (QQ, WeChat, telephone, email).
 * OK runs `giveAdvice`, which validates the input, builds a parameter map from the filled fields
 * only and posts it with the token to the suggestion endpoint. On success it thanks the user and
 * removes the screen; back hides the keyboard and removes it directly.
 */
package com.talnenix.kangy.fragment.mypage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talnenix.kangy.KanGYApplication;
import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class AdviceFragment extends BaseFragment {

    private EditText mAdviceText;
    private EditText mQQText;
    private EditText mWechatText;
    private EditText mTelephoneText;
    private EditText mEmailText;
    private Button mOkButton;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advice, null);
        mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
        mAdviceText = (EditText) view.findViewById(R.id.et_advice);
        mQQText = (EditText) view.findViewById(R.id.et_qq);
        mWechatText = (EditText) view.findViewById(R.id.et_wechat);
        mTelephoneText = (EditText) view.findViewById(R.id.et_telephone);
        mEmailText = (EditText) view.findViewById(R.id.et_email);
        mOkButton = (Button) view.findViewById(R.id.btn_ok);
        mBackBtn.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
        return view;
    }

    /**
     * Reads this app's `versionName` from the package manager; returns null if the lookup throws.
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager manager = mActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Empties the advice field once the host activity is created.
        mAdviceText.setText("");
    }

    private void giveAdvice() {
        // The keyboard is hidden first, so it closes even when validation stops the submission.
        Tools.hideKeyBord(mActivity);
        String advice = mAdviceText.getText().toString();

        if (TextUtils.isEmpty(advice)) {
            ToastUtil.showShortToast(mActivity, "说点什么吧...");
            return;
        }
        // At least one of the four contact fields must be filled before anything is sent.
        if (TextUtils.isEmpty(mQQText.getText().toString()) && TextUtils.isEmpty(mWechatText.getText().toString())
                && TextUtils.isEmpty(mTelephoneText.getText().toString()) && TextUtils.isEmpty(mEmailText.getText().toString())) {
            ToastUtil.showShortToast(mActivity, "请留下您的联系方式");
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", KanGYApplication.token);
        params.put("content", advice);
        // Only filled fields are added, so the server receives just the contact keys the user
        // supplied.
        if (!TextUtils.isEmpty(mQQText.getText().toString())) {
            params.put("qq", mQQText.getText().toString());
        }
        if (!TextUtils.isEmpty(mWechatText.getText().toString())) {
            params.put("wechat", mWechatText.getText().toString());
        }
        // Telephone and email are format-checked only when filled; a failed check toasts and
        // returns, so the partly built map is discarded and no request is sent.
        if (!TextUtils.isEmpty(mTelephoneText.getText().toString())) {
            if (!Tools.isMobileNO(mTelephoneText.getText().toString())) {
                ToastUtil.showShortToast(mActivity, "电话号码格式不对！");
                return;
            }
            params.put("phone", mTelephoneText.getText().toString());
        }
        if (!TextUtils.isEmpty(mEmailText.getText().toString())) {
            if (!Tools.isEmail(mEmailText.getText().toString())) {
                ToastUtil.showShortToast(mActivity, "电子邮箱格式不对！");
                return;
            }
            params.put("email", mEmailText.getText().toString());
        }
        // The screen is removed only on success; after a failed request the form and its text stay
        // as they were.
        new HttpManager(mActivity, true).post(URLS.SUGGUEST_URL, params, Response.class, new HttpManager.HttpListener() {


            @Override
            public void onSuccess(Response response) {
                ToastUtil.showShortToast(mActivity, "谢谢您的宝贵意见.");
                mActivity.removeContent();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without validating; OK goes through `giveAdvice`.
        switch (v.getId()) {
            case R.id.btn_back:
                Tools.hideKeyBord(mActivity);
                mActivity.removeContent();
                break;
            case R.id.btn_ok:
                giveAdvice();
                break;
        }
    }
}
