/*
 * Second step of a password reset. It receives the phone number and verification code from the
 * step before, has the user type the new password twice, and posts all three to the reset
 * endpoint. A single text watcher is attached to both fields, so the Next button is enabled only
 * while both fields hold text. Pressing Next runs `checkParmas` before `resetPwd`, so a request
 * goes out only when both entries are non-empty and identical. Phone and code are kept in the
 * saved-instance bundle so that they are still there after the fragment is recreated.
 */
package com.talnenix.kangy.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talnenix.kangy.R;
import com.talnenix.kangy.entity.response.Response;
import com.talnenix.kangy.fragment.BaseFragment;
import com.talnenix.kangy.http.HttpManager;
import com.talnenix.kangy.utils.ToastUtil;
import com.talnenix.kangy.utils.Tools;
import com.talnenix.kangy.utils.URLS;

import java.util.HashMap;

public class ResetPasswordFragment2 extends BaseFragment {

    private EditText mPasswordText;
    private EditText mConfirmPwdText;
    private ImageButton mBackBtn;
    private Button mNextButton;
    private String code;
    private String phone;

    public ResetPasswordFragment2() {
    }

    /**
     * The phone and code are kept only in fields, not in the arguments bundle, so
     * `onSaveInstanceState` is what carries them across recreation; they are sent later as
     * "cellphone" and "captcha".
     */
    public ResetPasswordFragment2(String phone,String code) {
        this.code = code;
        this.phone = phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is built with the no-argument constructor, so phone and code have
        // to be read back from the saved bundle here.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            code = savedInstanceState.getString("code");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phone", phone);
        outState.putString("code", code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resetpwd2, null);
        mBackBtn = (ImageButton) view.findViewById(R.id.btn_back);
        mPasswordText = (EditText) view.findViewById(R.id.et_pwd);
        mConfirmPwdText = (EditText) view.findViewById(R.id.et_confirm_pwd);
        mNextButton = (Button) view.findViewById(R.id.btn_next);
        mBackBtn.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // The same watcher instance listens to both fields and rereads both on every edit, so the
        // button state always reflects the pair; for example, pwd "a" with an empty confirm field
        // leaves Next disabled.
        TextWatcher watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                String pwd = mPasswordText.getText().toString();
                String confirmPwd = mConfirmPwdText.getText().toString();
                if(!TextUtils.isEmpty(pwd) && pwd.length() > 0 && !TextUtils.isEmpty(confirmPwd) && confirmPwd.length() > 0) {
                    mNextButton.setEnabled(true);
                    return;
                }
                mNextButton.setEnabled(false);
            }
        };
        mPasswordText.addTextChangedListener(watcher);
        mConfirmPwdText.addTextChangedListener(watcher);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // The keyboard is hidden before the screen is removed, so it is not left open over the
            // content underneath.
            Tools.hideKeyBord(mActivity);
            mActivity.removeContent();
            break;
            case R.id.btn_next:
                Tools.hideKeyBord(mActivity);
                String password = mPasswordText.getText().toString();
                String confirmPassword = mConfirmPwdText.getText().toString();

                // On failure `checkParmas` has already shown the reason as a toast, so nothing
                // more is done here.
                if(checkParmas(password, confirmPassword)) {
                    resetPwd(password);
                }


                break;
        }
    }


   private void resetPwd(String password){
       HashMap<String, String> params = new HashMap<String, String>();
       params.put("cellphone",phone);
       params.put("captcha", code);
       params.put("password", password);

       // Only the success callback is handled here; when the request fails, this fragment stays on
       // screen.
       new HttpManager(mActivity, true).post(URLS.DO_RESET_PWD, params, Response.class, new HttpManager.HttpListener() {
           @Override
           public void onSuccess(Response response) {
               ToastUtil.showShortToast(mActivity, "密码设置成功。");
               // `removeContent` is called twice, so a successful reset removes two levels of
               // content, while the back button removes only one.
               mActivity.removeContent();
               mActivity.removeContent();
           }
       });
   }

    /**
     * The checks run in a fixed order: empty password, then empty confirmation, then mismatch.
     * Only the first failure is toasted, and the method returns false. For example, "abc" and
     * "abd" pass both emptiness checks and fail on the mismatch.
     */
    private boolean checkParmas(String password, String confirmPassword) {
        if(TextUtils.isEmpty(password)) {
            ToastUtil.showShortToast(mActivity, "密码不能为空");
        } else if(TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.showShortToast(mActivity, "确认密码不能为空");
        } else if(!password.equals(confirmPassword)) {
            ToastUtil.showShortToast(mActivity, "密码不一致");
        } else {
            return true;
        }
        return false;
    }
}
