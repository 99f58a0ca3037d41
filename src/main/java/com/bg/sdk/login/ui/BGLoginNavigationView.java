/*
 * Hosts every login screen in one FrameLayout and switches between them. The constructor builds
 * five screens, adds them hidden and shows either the account screen or the phone screen. Each
 * screen reports navigation through onUIChange, which calls showView to animate from the current
 * screen to the next. The enter event passes the login result to the SDK callback.
 */
package com.bg.sdk.login.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.bg.sdk.common.BGAnimationUtils;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.login.BGLoginInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGLoginNavigationView extends FrameLayout implements BGLoginUIListener {

    private BGSDKListener mCallback;
    private View mViewPhone, mViewForget, mViewAgreement, mViewQuick, mViewUser;
    private BGLoginQuickUI mQuickUI;
    private List<View> views = new ArrayList<View>();
    /**
     * The visible screen. It is null only before the first showView, which is why that first call
     * skips the animations.
     */
    private View lastView;

    public BGLoginNavigationView(Context context, BGSDKListener callback) {
        super(context);

        mCallback = callback;
        mViewAgreement = (new BGLoginAgreementUI(context, this)).getView();
        mViewForget = (new BGLoginForgetPwdUI(context, this)).getView();
        mViewPhone = (new BGLoginPhoneUI(context, this)).getView();
        mViewUser = (new BGLoginUserUI(context, this)).getView();
        mQuickUI = new BGLoginQuickUI(context, this);
        mViewQuick = mQuickUI.getView();

        // Ids are set to the animation constants because showView passes the incoming and outgoing
        // ids to BGAnimationUtils to choose the animations.
        mViewAgreement.setId(BGAnimationUtils.ANIMATION_LOGIN_AGREEMENT);
        mViewForget.setId(BGAnimationUtils.ANIMATION_LOGIN_FORGET_PASSWORD);
        mViewPhone.setId(BGAnimationUtils.ANIMATION_LOGIN_PHONE);
        mViewUser.setId(BGAnimationUtils.ANIMATION_LOGIN_USER);
        mViewQuick.setId(BGAnimationUtils.ANIMATION_LOGIN_QUICK);

        views.add(mViewAgreement);views.add(mViewForget);views.add(mViewPhone);views.add(mViewQuick);views.add(mViewUser);
        for (View view: views){
            addView(view);
            view.setVisibility(View.GONE);
        }

        // The account screen opens first when switching accounts, when the init model flag equals
        // 1, or when a saved account exists; otherwise the phone screen opens. A null init model
        // skips only the flag check.
        if(BGSession.isSwitching() || (BGSession.getInitModel() != null && BGSession.getInitModel().getIs_tx_login() == 1) || BGLoginInfoManager.loadAccountHistory().size() > 0){
            showView(mViewUser);
        }else{
            showView(mViewPhone);
        }
    }

    public void showView(View v) {
        if(lastView == null){
            v.setVisibility(View.VISIBLE);
        }else{
            Animation entry = BGAnimationUtils.loadLoginEntryAnimation(v.getId(), lastView.getId());
            v.setAnimation(entry);

            Animation out = BGAnimationUtils.loadLoginOutAnimation(lastView.getId(), v.getId());
            lastView.setAnimation(out);

            v.setVisibility(View.VISIBLE);
            lastView.setVisibility(View.GONE);
        }
        lastView = v;
    }

    @Override
    public void onUIChange(int eventType, Object data) {
        switch (eventType) {
            case LOGIN_UIEVENT_TYPE_TO_QUICK:{
                showView(mViewQuick);
                // The quick screen object is kept so it can be asked for a new account right after
                // it is shown.
                mQuickUI.getNewAccount();
            }
                break;
            case LOGIN_UIEVENT_TYPE_TO_FORGET:{
                showView(mViewForget);
            }
                break;
            case LOGIN_UIEVENT_TYPE_TO_AGREEMENT:{
                showView(mViewAgreement);
            }
                break;
            case LOGIN_UIEVENT_TYPE_TO_PHONE:{
                showView(mViewPhone);
            }
                break;
            case LOGIN_UIEVENT_TYPE_TO_USER:{
                showView(mViewUser);
            }
                break;
            case LOGIN_UIEVENT_TYPE_TO_ENTER:
                // Success and failure both arrive here. The phone screen sends a BGLoginInfo or a
                // "msg:errorCode" string, and either one is passed under "info" with an empty
                // error code.
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("info", data);
                mCallback.onFinish(result, "");
                break;
            default:
                break;
        }
    }
}
