/*
 * Resets a password by SMS. The user enters a phone number, requests a verification code, then
 * submits the code with a new password, and on success the listener switches to the account
 * screen. createUI inflates the layout, stores the three EditText fields and points the clickable
 * views at the one onClick dispatcher, so createUI must run before any handler reads the fields.
 * The isLogining flag is shared between the submit path and its async callback. It keeps a second
 * reset request from starting while one is outstanding. A support link opens a configured URL in
 * an external app when one of two packages is installed.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;

import java.util.List;
import java.util.Map;

/**
 * 忘记密码界面
 */
public class BGLoginForgetPwdUI extends BGUI implements View.OnClickListener {

    /**
     * Assigned in createUI and null before it runs.
     */
    private EditText mEtPhone, mEtCode, mEtPwd;

    /**
     * True from the moment a reset request is sent until its callback runs; within this class only
     * smsAlterPassword reads it.
     */
    boolean isLogining = false;

    public BGLoginForgetPwdUI(Context context, BGLoginUIListener listener){
        super(context, listener);
    }

    /**
     * 获取验证码
     */
    private void sendCode(final Button btnCode){
        // Only an empty number is rejected here, and it is not trimmed first. The button passed in
        // is the one that was clicked, so the countdown below updates that same view.
        String phone = mEtPhone.getText().toString();
        if(phone.length() == 0){
            BGLog.toast("请输入手机号码");
            return;
        }
        BGLoginAction.requestSendCode(phone, new BGSDKListener() {

            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if(errorCode.equals(BGErrorCode.SUCCESS)){
                    BGLog.toast("发送验证码成功！");
                    // On success a 60-second timer with 1-second ticks disables the button and
                    // shows the whole seconds left. For example, 42,300 ms left shows 42 by
                    // integer division. onFinish re-enables the button with a retry label, and the
                    // button stays enabled until the first tick is delivered.
                    new CountDownTimer(60000, 1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setEnabled(false);
                            btnCode.setText(String.format("已发送(%d)", millisUntilFinished/1000));
                        }
                        @Override
                        public void onFinish() {
                            btnCode.setEnabled(true);
                            btnCode.setText("重新获取");
                        }
                    }.start();
                }else{
                    // On failure the toast shows the "msg" entry of the result map.
                    BGLog.toast((String) map.get("msg"));
                }
            }
        });
    }

    private void smsAlterPassword(){
        // Checks the trimmed inputs in the order phone, code, password and stops at the first
        // failure with a toast. A phone or password shorter than 6 characters is rejected, so
        // "12345" fails and "123456" passes the length check.
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        if(phone.length() < 6){
            BGLog.toast("请输入正确的手机号码");
            return;
        }
        if(code.length() == 0){
            BGLog.toast("请输入验证码");
            return;
        }
        if(pwd.length() < 6){
            BGLog.toast("请输入正确的密码");
            return;
        }
        // A submit while a request is pending is ignored without feedback. The flag is cleared in
        // the callback on both success and failure, so a new submit works once the server answers.
        if(!isLogining) {
            isLogining = true;
            BGLoginAction.requestAlterPassword(phone, code, pwd, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String errorCode) {
                    if (errorCode.equals(BGErrorCode.SUCCESS)) {
                        BGLog.toast("修改密码成功");
                        // A successful reset returns the user to the account login screen; it does
                        // not log them in.
                        uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
                    } else {
                        String msg = (String) map.get("msg");
                        BGLog.toast(msg);
                    }
                    isLogining = false;
                }
            });
        }
    }

    @Override
    protected View createUI(){
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_forgetpwd_view"), null);

        view.findViewById(BGUIHelper.ID("bg_btn_back")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_confirm")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);

        // One clear button for the phone field and one for the password field. The text watchers
        // below control their visibility.
        final View clearPhoneBtn = view.findViewById(BGUIHelper.ID("bg_clear"));
        final View clearPwdBtn = view.findViewById(BGUIHelper.ID("bg_clear2"));
        TextView tvConnectkf = view.findViewById(BGUIHelper.ID("bg_tv_connectkf"));
        mEtCode = view.findViewById(BGUIHelper.ID("bg_et_code"));
        mEtPhone = view.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtPwd = view.findViewById(BGUIHelper.ID("bg_et_pwd"));
        clearPhoneBtn.setOnClickListener(this);
        clearPwdBtn.setOnClickListener(this);
        tvConnectkf.setOnClickListener(this);
        tvConnectkf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        mEtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the field has text and hides it with GONE once
                // emptied, including when the clear button itself empties the field.
                clearPhoneBtn.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mEtPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPwdBtn.setVisibility(mEtPwd.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        ToggleButton tgLook = view.findViewById(BGUIHelper.ID("bg_tg_look"));
        tgLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //ToggleButton使用此方法切换选择为普通文本
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //ToggleButton使用此方法切换隐藏文本
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEtPwd.setSelection(mEtPwd.getText().length());//设置光标在最后
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with a resource id looked up by name. The
        // checks are independent ifs, and a view matching none of them does nothing.
        if(v.getId() == BGUIHelper.ID("bg_btn_back")){
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
        }
        if(v.getId() == BGUIHelper.ID("bg_btn_confirm")){
            smsAlterPassword();
        }
        if(v.getId() == BGUIHelper.ID("bg_clear")){
            mEtPhone.setText("");
        }
        if(v.getId() == BGUIHelper.ID("bg_clear2")){
            mEtPwd.setText("");
        }
        if(v.getId() == BGUIHelper.ID("bg_btn_verify_code")){
            sendCode((Button)v);
        }
        if(v.getId() == BGUIHelper.ID("bg_tv_connectkf")){
            // Nothing happens when no support URL is configured. Otherwise the URL is opened with
            // ACTION_VIEW from the main activity, but only if one of the two checked packages is
            // installed and some activity resolves the intent. Each failure shows its own toast.
            String connectkfURL = BGSession.getInitModel().getForget_psw_customer_url();
            if(connectkfURL == null || connectkfURL.length() <= 0){
                return;
            }
            if(isQQClientAvailable(BGSession.getMainActivity())){
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectkfURL));
                if (isValidIntent(BGSession.getMainActivity(), intent)) {
                    BGSession.getMainActivity().startActivity(intent);
                } else {
                    BGLog.toast("客服QQ异常");
                }
            }else{
                BGLog.toast("请先安装QQ客户端");
            }
        }
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Walks every installed package and returns true at the first name that matches either
        // hard-coded name, ignoring case. It returns false for a null or empty list.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidIntent(final Context context, final Intent intent) {
        // True when at least one activity can handle the intent, so startActivity has a target.
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }
}
