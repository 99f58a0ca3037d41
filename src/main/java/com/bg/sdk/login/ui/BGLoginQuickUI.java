/*
 * Shows a one-tap registration screen that asks the server for a fresh account and password,
 * displays them and then logs in with them. getNewAccount fills mAccount and mPassword through
 * BGLoginAction.requestNewAccount and writes them into the two text views that createUI sets up,
 * so the values are kept only if createUI has already run. The enter button checks the
 * write-storage permission and, once it is held or the user declines to save, login sends the
 * stored pair to BGLoginAction.requestLogin. The outcome reaches the listener as
 * LOGIN_UIEVENT_TYPE_TO_ENTER, carrying a BGLoginInfo on success or an error string on failure.
 */
package com.bg.sdk.login.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGUI;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;

import java.util.Map;

public class BGLoginQuickUI extends BGUI{

    /**
     * Both start empty, and an empty account is what lets getNewAccount request one and what makes
     * the enter button refuse to go on.
     */
    private String mAccount = "";
    private String mPassword = "";

    /**
     * Set in createUI; getNewAccount tests mTvAccount for null to tell whether the view has been
     * built yet.
     */
    private TextView mTvAccount;
    private TextView mTvPassword;

    public BGLoginQuickUI(Context context, BGLoginUIListener uiListener){
        super(context, uiListener);
    }

    @Override
    protected View createUI() {
        // The layout and every view id are looked up by name through BGUIHelper.
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_login_quick_view"), null);
        view.findViewById(BGUIHelper.ID("bg_btn_enter")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty value here means requestNewAccount has not succeeded yet, so the click
                // ends with a failure toast.
                if( mPassword.length() == 0||mAccount.length()==0){
                    BGLog.toast("一键注册失败");
                    return;
                }
                // Without write-storage permission the user is first asked to grant it; the dialog
                // explains that the account is meant to be saved to the photo album.
                if(!checkSavePermission()){
                    new AlertDialog.Builder(BGLoginQuickUI.this.context).setTitle("建议保存账号")
                            .setMessage("为防止账号丢失，建议保存账号到相册，需开启存储权限，是否开启？")
                            .setPositiveButton("开启", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Runtime permission requests exist only from API 23, and
                                    // below that checkSavePermission returns true, so this dialog
                                    // is not shown there at all.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//如果 API level 是大于等于 23(Android 6.0) 时
                                    {
                                        //请求存储权限
                                        BGSession.getMainActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                }
                            })
                            .setNegativeButton("不保存", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // Declining the save skips the permission request and logs in
                                    // at once.
                                    login();
                                }
                            })
                            .create()
                            .show();
                }else{
                    login();
                }
            }
        });
        view.findViewById(BGUIHelper.ID("bg_tv_user")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the account-and-password screen with no data attached.
                uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_USER, null);
            }
        });
        mTvAccount = view.findViewById(BGUIHelper.ID("bg_tv_account"));
        mTvPassword = view.findViewById(BGUIHelper.ID("bg_tv_pwd"));
        return view;
    }
    /**
     * Requests an account only while mAccount is empty, so a repeated call after success does
     * nothing.
     */
    public void getNewAccount(){
        if(mAccount.length()==0){
            //请求新游戏账号与密码
            BGLoginAction.requestNewAccount(new BGSDKListener(){
                @Override
                public void onFinish(Map<String, Object> info, String errorCode) {
                    if (errorCode.equals(BGErrorCode.SUCCESS)){
                        //保存游戏账号、密码
                        mAccount = (String)info.get("account");
                        mPassword = (String)info.get("password");
                        // If the views do not exist yet, mAccount is cleared again so that a later
                        // call repeats the request.
                        if (mTvAccount != null){
                            mTvAccount.setText("账号："+mAccount);
                            mTvPassword.setText("密码："+mPassword);
                        }else {
                            mAccount = "";
                        }
                    }else {
                        // The toast shows the raw error code.
                        BGLog.toast(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Blocks a second login request while one is pending; the callback clears it on success and on
     * failure alike.
     */
    boolean isLogining = false;

    private void login() {
        // An account shorter than six characters counts as not obtained; for example, an empty
        // mAccount ends here with the toast below.
        if ( mAccount!= null && mAccount.length()>= 6 ){
            if (!isLogining){
                isLogining = true;
                //请求登录
                BGLoginAction.requestLogin(mAccount, mPassword, false, new BGSDKListener(){
                    @Override
                    public void onFinish(Map<String, Object> info, String errorCode) {
                        if (errorCode.equals(BGErrorCode.SUCCESS)){
                            // Tries to save an image of the account and password; the result only
                            // picks which toast appears, and the login goes on either way.
                            boolean isSuccess = BGApkHelper.createAccountBitmap(BGLoginQuickUI.this.mAccount, BGLoginQuickUI.this.mPassword);
                            if(isSuccess){
                                toast("已成功保存账号截图！");
                            }else{
                                toast("建议绑定手机号，防止账号丢失！");
                            }
                            BGLoginInfo loginInfo = (BGLoginInfo)info.get("info");
                            //登录成功
                            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, loginInfo);

                        }else {
                            // On failure the listener gets msg + ":" + errorCode under the same
                            // TO_ENTER event, so the receiver tells the two cases apart by the
                            // data's type, BGLoginInfo or String.
                            String msg = (String) info.get("msg");
                            String errorInfo = msg + ":" + errorCode;
                            uiListener.onUIChange(BGLoginUIListener.LOGIN_UIEVENT_TYPE_TO_ENTER, errorInfo);
                        }
                        isLogining = false;

                    }
                });
            }
        }else{
            BGLog.toast("注册失败,未能获取到账号!");
        }
    }
    /** * 检查是否拥有权限
     * @return
     * true: 已经可以不提示，可以继续下一步操作。
     * false: 没有保存权限，提示一下。*/
    public static boolean checkSavePermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于6的版本，默认打开。
            return true;
        }else {
            // Reads the permission through BGSession's main activity, so that activity has to be
            // available before this is called.
            int hasWriteExternalStorage = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasWriteExternalStorage!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }else{
                return true;
            }
        }

    }
}
