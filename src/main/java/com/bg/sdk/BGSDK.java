/*
 * Static facade that the game calls. appInit records the Application and starts channel
 * parameters, OAID and crash handling. mainInit then runs a chain of asynchronous steps, each
 * started from the previous step's callback, and only the last step reports to the game. Most
 * other methods forward to singleton managers. exit and showFloatWin read the activity from
 * BGSession, so mainInit must have run before them. onActivityResult passes a picked photo's path
 * back to the web page.
 */
package com.bg.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGCrashHandler;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGFileHelper;
import com.bg.sdk.common.hotfix.BGHotFixManager;
import com.bg.sdk.common.oaid.BGOaidManager;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.init.BGInitListener;
import com.bg.sdk.init.BGInitManager;
import com.bg.sdk.login.BGExitGameListener;
import com.bg.sdk.login.BGLoginAdapter;
import com.bg.sdk.login.BGLoginListener;
import com.bg.sdk.login.BGLoginOutListener;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGOrderManager;
import com.bg.sdk.pay.BGPayManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;

import java.util.Map;

public class BGSDK {
    public static boolean disableLoading = false;

    public static void appInit(Application application) {
        BGSession.setApplicationContext(application);
        // BGCHParams.init reads the installed APK through the application context, so the context
        // must be set on the line before.
        BGCHParams.init();
        BGOaidManager.init(application);
        BGCrashHandler.getInstance().init(application);
    }

    public static void mainInit(Activity mainGameActivity, final BGInitListener initListener, BGLoginOutListener loginOutListener) {
        // Stored first, because exit and showFloatWin later read the activity from BGSession
        // rather than taking it as an argument.
        BGSession.setMainActivity(mainGameActivity);
        BGTipsManager.getInstance().showSplash(mainGameActivity);
        BGLoginAdapter.setLoginOutListener(loginOutListener);
        BGOaidManager.initMdidSDK(mainGameActivity, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorMsg) {
                // A failed OAID lookup still continues the chain; only a non-null map is saved to
                // the session.
                if (map != null) {
                    BGSession.setOaidInfo(map);
                }
                // The agreement callback's map and error are ignored, so SDK init starts whenever
                // the agreement step finishes.
                BGUserAgreePopWindow.getInstance().showUserAgreement(new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> map, String errorMsg) {
                        BGInitManager.getInstance().sdkInit(new BGInitListener() {
                            @Override
                            public void initFinish(final Object initResult) {
                                // initResult is captured as final so it can be passed on after the
                                // report config call returns.
                                BGReportManager.getInstance().reportConfig(new BGSDKListener() {
                                    @Override
                                    public void onFinish(Map<String, Object> map, String errorMsg) {
                                        // The game's listener fires only after the patch request
                                        // has been started, which makes it the last step of
                                        // mainInit.
                                        BGHotFixManager.getInstance().requetPatch();//补丁请求
                                        initListener.initFinish(initResult);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    public static void login(BGLoginListener loginListener) {
        BGLoginAdapter.login(loginListener);
    }

    public static void pay(BGOrderInfo orderInfo) {
        BGPayManager.getInstance().pay(orderInfo);
    }

    public static void loginOut() {
        BGLoginAdapter.gameLoginOut();
    }

    public static void exit(BGExitGameListener exitListener) {
        BGTipsManager.getInstance().exitGame(BGSession.getMainActivity(), exitListener);
    }

    public static void showFloatWin() {
        BGFloatWinManager.getInstance().createFloatWin(BGSession.getMainActivity());
    }

    public static void hideFloatWin() {
        BGFloatWinManager.getInstance().hideFloatWin();
    }

    public static void dataUpload(BGDataEntity entity) {
        BGReportManager.getInstance().reportData(entity);
    }

    public static void setPayListener(BGOrderManager.BGPayListener bgPayListener) {
        BGOrderManager.getInstance().setPayListener(bgPayListener);
    }

    public static void onResume() {
        // The session holds 1 after onResume and 0 after onPause.
        BGSession.setActivityState(1);
    }

    public static void onPause() {
        BGSession.setActivityState(0);
    }

    public static void onDestory() {
        BGFloatWinManager.getInstance().hideFloatWin();
        BGUserCenterManager.getInstance().onDestory();
    }

    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        // Only the photo request with a data intent is handled; other request codes, or a null
        // intent, pass through without action.
        if (requestCode == BGJsInterface.REQUEST_CODE_GET_PHOTO && intent != null) {
            String photoPath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//安卓4.4及以上的处理方式
                Uri uri = intent.getData();
                try {
                    photoPath = BGFileHelper.getPath(context, uri);
                    BGJsInterface.givePhotoTOH5(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below KitKat the empty path is sent, so the page still receives a reply.
                BGJsInterface.givePhotoTOH5(photoPath);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // The game must forward this callback for BGInitManager to see the results of its
        // permission requests.
        BGInitManager.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public static void resetSDK() {
        BGInitManager.getInstance().resetSDK();
    }

}
