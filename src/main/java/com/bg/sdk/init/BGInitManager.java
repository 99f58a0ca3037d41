/*
 * Runs SDK startup from a lazily created singleton, at most once until a failure or resetSDK
 * clears isInit. sdkInit asks for any missing runtime permissions and waits by polling
 * mPermissions every 500 ms on a Timer. Meanwhile onRequestPermissionsResult, which the host must
 * forward, empties that list. Once permissions are settled or already granted, the location helper
 * is started and its callback runs bgSDKinit. bgSDKinit sends the init request, notifies the
 * listener, shows the first-open recommendation and the mini-game, and on failure reruns sdkInit
 * after 5 seconds.
 */
package com.bg.sdk.init;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGLocationHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.report.BGReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BGInitManager {
    private static BGInitManager instance = null;
    private BGInitManager(){}

    public static BGInitManager getInstance() {
        if(instance == null){
            instance = new BGInitManager();
        }
        return instance;
    }

    /**
     * Kept so that the retry after a failed init can call sdkInit again with the same listener.
     */
    private BGInitListener initListener;
    //当前需要申请的权限列表
    private List<String> mPermissions = new ArrayList<>();
    /**
     * A fresh Timer for each permission round: the polling task cancels it once the answer is in.
     */
    private Timer timer;
    //是否已经初始化
    private boolean isInit = false;
    /**
     * Below API 23, or with no main activity, no permission is requested and init goes straight to
     * the location step at the end.
     */
    public void sdkInit(final BGInitListener initListener){

        this.initListener = initListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BGSession.getMainActivity() != null){
                int phone_permission = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);//读取手机状态
                int storage_permission = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);//写入存储卡权限
                int location_permission = BGSession.getMainActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (phone_permission != PackageManager.PERMISSION_GRANTED ||
                        storage_permission != PackageManager.PERMISSION_GRANTED ||
                        location_permission != PackageManager.PERMISSION_GRANTED
                ) {
                    //没有电话权限，申请权限 未授权
                    BGLog.e("BGSDK正在申请电话和存储权限！");
                    // Phone and storage are always in the request once any of the three is
                    // missing, even if one of them was already granted. Location is added only if
                    // no earlier launch saved "1" under is_apply_location. Example: storage denied
                    // and location asked before, so the request holds READ_PHONE_STATE and
                    // WRITE_EXTERNAL_STORAGE.
                    mPermissions.add(Manifest.permission.READ_PHONE_STATE);
                    mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    //判断是否已经申请过定位权限
                    if("1".equals(BGSPHelper.loadCustom("is_apply_location"))){
                        BGLog.e("BGSDK已申请过定位权限！");
                    }else{
                        BGLog.e("BGSDK正在申请定位权限！");
                        mPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }


                    try {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The list empties only after onRequestPermissionsResult removes
                                // every requested name; until then each tick does nothing. The
                                // location init and bgSDKinit then start from the Timer's thread,
                                // not the main thread.
                                if(mPermissions.size() == 0){
                                    this.cancel();
                                    timer.cancel();
                                    //申请权限完成之后，初始化位置信息
                                    BGLocationHelper.getInstance().init(BGSession.getApplicationContext(), new BGSDKListener() {
                                        @Override
                                        public void onFinish(Map<String, Object> dict, String errorCode) {
                                            bgSDKinit();
                                        }
                                    });
                                }
                            }
                        },0 , 500);
                    }catch (Exception e){
                        BGLog.e(e.toString());
                    }

                    // The timer is already running when the request goes out; this request code
                    // must match the one checked in onRequestPermissionsResult.
                    BGSession.getMainActivity().requestPermissions(mPermissions.toArray(new String[mPermissions.size()]), 1180);
                    // Returns so the direct path below does not also start init; the polling task
                    // continues the flow.
                    return;
                }
            }
        }
        BGSession.setIsDealPermission(true);
        BGLog.e("已拥有电话权限申请！开始初始化！");
        //初始化位置信息
        BGLocationHelper.getInstance().init(BGSession.getApplicationContext(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> dict, String errorCode) {
                bgSDKinit();
            }
        });
    }

    private void bgSDKinit() {
        if(isInit){
            return;
        }
        // Set before the request is sent, so any later call returns at once while a request is in
        // flight or after success.
        isInit = true;
        BGReportManager.getInstance().startGame();
        BGInitAction.requestSdkInit(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> dict, String errorCode) {
                if(errorCode.equals(BGErrorCode.SUCCESS)){

                    // The listener gets null on success and is not called on failure, which
                    // retries instead.
                    initListener.initFinish(null);

                    //是否还未打开过应用 true：未打开应用， false：已经打开应用
                    if(BGSPHelper.loadCustom("is_first_open_app").length() ==0){
                        //首次打开应用
                        BGSPHelper.saveCustom("is_first_open_app","yes");
                        //显示推荐弹窗
                        BGTipsManager.getInstance().showRecomend();
                    }else{
                        //不是第一次打开应用
                        BGSPHelper.saveCustom("is_first_open_app","no");
                    }

                    //显示小游戏
                    BGMiniGameManager.getInstance().showMiniGame();
                }else{
                    BGLog.toast(errorCode + ":SDK初始化失败,正在重新尝试初始化",Toast.LENGTH_SHORT);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isInit must be cleared first, or the rerun would stop at the guard
                            // in bgSDKinit.
                            isInit = false;
                            BGInitManager.getInstance().sdkInit(initListener);
                        }
                    },5000);
                }
            }
        });
    }

    /**
     * Every permission in the result is removed from mPermissions whether it was granted or not,
     * so a denial also ends the wait in sdkInit. After a location answer, "1" is saved under
     * is_apply_location so later launches leave location out of the request.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1180){
            for(String permission : permissions){
                mPermissions.remove(permission);
                BGSession.setIsDealPermission(true);
                BGLog.e("已处理权限：" + permission);
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    BGLog.e("已申请过定位权限，下次启动不再处理");
                    BGSPHelper.saveCustom("is_apply_location","1");
                }
            }
        }
    }

    /**
     * Clearing isInit lets the next sdkInit send the init request again.
     */
    public void resetSDK() {
        isInit = false;
        BGFloatWinManager.getInstance().hideFloatWin();
    }
}
