/*
 * Posts device-parameter requests to the SDK init, force-update, anti-addiction and mini-game
 * endpoints through BGHttp.post, each with the flag false. The init request also sends the list of
 * granted runtime permissions. On success it stores the parsed BGInitModel in BGSession before
 * handing the raw result to the caller. Force-update and anti-addiction need a login in BGSession:
 * without one they send nothing and call back at once with a null map and a null code.
 */
package com.bg.sdk.init;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;

import java.util.Map;

public class BGInitAction {

    /**
     * 初始化
     */
    public static void requestSdkInit(final BGSDKListener callback){
        Map<String, String> prams = BGParamsHelper.deviceParams();

        //权限获取
        StringBuffer sb = new StringBuffer();
        // Runtime permission checks only exist from API 23. Below that, or with no main activity
        // (as BGInitManager.sdkInit allows), main_permission is sent as an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BGSession.getMainActivity() != null) {
            int phone_permission = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);//读取手机状态
            int storage_permission = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);//写入存储卡权限
            int location_permission = BGSession.getMainActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);//定位权限

            // Each granted permission is appended, with a comma only once something is already in
            // the buffer. For example, phone and location granted but storage denied gives
            // "READ_PHONE_STATE,ACCESS_FINE_LOCATION".
            if (phone_permission == PackageManager.PERMISSION_GRANTED) {
                sb.append("READ_PHONE_STATE");
            }
            if (storage_permission == PackageManager.PERMISSION_GRANTED) {
                if (sb.length() > 0) sb.append(",");
                sb.append("WRITE_EXTERNAL_STORAGE");
            }
            if (location_permission == PackageManager.PERMISSION_GRANTED) {
                if (sb.length() > 0) sb.append(",");
                sb.append("ACCESS_FINE_LOCATION");
            }

        }
        prams.put("main_permission", sb.toString());


        BGHttp.post(BGUrl.BG_URL_INIT, prams, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> dict, String errorCode) {
                if(errorCode.equals(BGErrorCode.SUCCESS)){
                    // The "data" entry is turned back into a string with toString and parsed by
                    // Gson. The model is stored before the callback runs, so the listener can
                    // already read it from BGSession.
                    BGInitModel model = new Gson().fromJson(dict.get("data").toString(), BGInitModel.class);
                    BGSession.setInitModel(model);
                }
                // Called on failure too, with the same map and code, so the caller decides what a
                // failure means.
                callback.onFinish(dict, errorCode);
            }
        });

    }

    /**
     * 获取强制更新信息
     */
    public static void requestForceUpdate(final BGSDKListener callback){
        // A null error code from this method means the request was skipped for want of a login,
        // not that the server refused it.
        if(BGSession.getLoginInfo() == null){
            callback.onFinish(null,null);
            return;
        }
        Map<String, String> prams = BGParamsHelper.deviceParams();

        prams.put("token",BGSession.getLoginInfo().getAuthorizeCode());
        prams.put("tx_id",BGSession.getLoginInfo().getUserId());
        BGHttp.post(BGUrl.BG_URL_FORCE_UPDATE, prams, false, callback);

    }

    /**
     * 获取防沉迷信息
     */
    public static void requestAntiAddiction(final BGSDKListener callback){
        if(BGSession.getLoginInfo() == null){
            callback.onFinish(null,null);
            return;
        }
        Map<String, String> prams = BGParamsHelper.deviceParams();

        prams.put("token",BGSession.getLoginInfo().getAuthorizeCode());
        prams.put("tx_id",BGSession.getLoginInfo().getUserId());
        BGHttp.post(BGUrl.BG_URL_CHECK_AI, prams, false, callback);

    }

    /**
     * 小游戏地址相关配置信息
     */
    public static void requestMiniGameInfo(final BGSDKListener callback){
        // Needs no login; only the device parameters are sent.
        Map<String, String> prams = BGParamsHelper.deviceParams();
        BGHttp.post(BGUrl.BG_URL_MINI_GAME, prams, false, callback);

    }
}
