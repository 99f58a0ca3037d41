/*
 * Sets the contract for OAID helpers: init is called once with the Application, then getDeviceId
 * reports identifiers or failure through the listener.
 */
package com.bg.sdk.common.oaid.versin;

import android.app.Application;
import android.content.Context;

import com.bg.sdk.common.BGSDKListener;

public abstract class BGAbsOaidHelper {
    /**
     * One flag shared by every helper and BGOaidManager: it is cleared before each request and set
     * before a helper reports, so the delayed fallback can tell whether a result was delivered.
     */
    public static boolean isCallBack = false;

    protected static final String MSG_NOT_ALLOW_DEVICES = "不支持的设备";
    protected static final String MSG_LOAD_CONFIG_ERROR = "加载配置文件出错";
    protected static final String MSG_NOT_ALLOW_DEVICES_MANUFACTURER = "不支持的设备厂商";
    protected static final String MSG_ASYNC = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
    protected static final String MSG_MATCHING_CONFIG_FAIL = "配置文件不匹配";

    abstract public void init(Application application) throws Exception;

    abstract public void getDeviceId(Context cxt, BGSDKListener listener) throws Exception;
}
