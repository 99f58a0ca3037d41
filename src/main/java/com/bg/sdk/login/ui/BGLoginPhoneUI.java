/*
 * Logs in with a phone number and SMS code. The user requests a code and enters it, and phoneLogin
 * sends both to the server, reporting the outcome to the listener as an enter event. createUI
 * inflates the layout, keeps the two input fields, points the clickable views at onClick and fills
 * in the device's phone number when it can be read. Text links switch to the quick, account and
 * agreement screens through the same listener.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;

import java.util.Map;

/**
 * 手机登录界面
 */
public class BGLoginPhoneUI extends BGUI implements View.OnClickListener {

    /**
     * Assigned in createUI, which must run before sendCode or phoneLogin reads them.
     */
    private EditText mEtPhone, mEtCode;

    /**
     * Set when a login request starts and cleared in its callback, so repeated taps on enter send
     * one request at a time.
     */
    boolean isLogining = false;

    public BGLoginPhoneUI(Context context, BGLoginUIListener listener){
        super(context, listener);
    }

    /**
     * 获取验证码
     */
    private void sendCode(final Button btnCode){
        // The number is read untrimmed, and only an empty value is rejected before the code is
        // requested.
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
                    // Each 1-second tick of the 60-second timer disables the clicked button and
                    // shows the whole seconds left; for example, 5,900 ms shows 5. onFinish
                    // re-enables the button.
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
                    BGLog.toast((String) map.get("msg"));
                }
            }
        });
    }

    private void phoneLogin(){
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if(phone.length() == 0){
            BGLog.toast("请输入手机号码");
            return;
        }
        if(code.length() == 0){
            BGLog.toast("请输入验证码");
            return;
        }
        // A tap while a login request is pending is ignored.
        if(!isLogining) {
            isLogining = true;
            BGLoginAction.requestPhoneLogin(phone, code, new BGSDKListener() {

                @Override
                public void onFinish(Map<String, Object> map, String errorCode) {
                    if (errorCode.equals(BGErrorCode.SUCCESS)) {
                        BGLoginInfo info = (BGLoginInfo) map.get("info");
                        uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, info);
                    } else {
                        // No toast is shown on failure. Instead the message and error code are
                        // joined, so "wrong code" with code "1001" gives "wrong code:1001", and
                        // that string is sent as the enter event's data.
                        String msg = (String) map.get("msg");
                        String errorInfo = msg+":"+errorCode;
                        uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, errorInfo);
                    }
                    isLogining = false;
                }
            });
        }
    }

    @Override
    protected View createUI(){
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_phone_view"), null);

        view.findViewById(BGUIHelper.ID("bg_btn_quick")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(this);
        view.findViewById(BGUIHelper.ID("bg_btn_verify_code")).setOnClickListener(this);

        mEtPhone = view.findViewById(BGUIHelper.ID("bg_et_phone"));
        mEtCode = view.findViewById(BGUIHelper.ID("bg_et_code"));
        TextView agreement = view.findViewById(BGUIHelper.ID("bg_tv_agreement"));
        TextView user = view.findViewById(BGUIHelper.ID("bg_tv_user"));
        final View closeBtn = view.findViewById(BGUIHelper.ID("bg_clear"));
        agreement.setOnClickListener(this);
        user.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        user.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        mEtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeBtn.setVisibility(mEtPhone.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Fills the phone field with the device number after removing any "+86" prefix. If reading
        // it throws, including when the number is null, the exception is swallowed and the field
        // is left unchanged.
        try {
            String nativePhoneNumber = BGDeviceHelper.getPhone();
            mEtPhone.setText(nativePhoneNumber.replace("+86", ""));
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Independent checks against ids resolved by name. The quick button leads to the quick
        // screen, which the navigation host then asks for a new account.
        if(v.getId() == BGUIHelper.ID("bg_btn_quick")){
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_QUICK, null);
        }
        if(v.getId() == BGUIHelper.ID("bg_btn_enter")){
            phoneLogin();
        }
        if(v.getId() == BGUIHelper.ID("bg_tv_user")){
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
        }
        if(v.getId() == BGUIHelper.ID("bg_tv_agreement")){
            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_AGREEMENT, null);
        }
        if(v.getId() == BGUIHelper.ID("bg_clear")){
            // The clear button empties both the phone and code fields, and the phone watcher then
            // hides the button.
            mEtPhone.setText("");
            mEtCode.setText("");
        }
        if(v.getId() == BGUIHelper.ID("bg_btn_verify_code")){
           sendCode((Button)v);
        }
    }
}
