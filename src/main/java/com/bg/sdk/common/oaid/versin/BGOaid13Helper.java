/*
 * Fetches device identifiers from an MDID library whose callback and supplier interfaces live in
 * com.bun.supplier, all through reflection. BGOaidManager falls back to this helper when no OAID
 * version is configured. init calls the static JLibrary.InitEntry with the Application.
 * getDeviceId builds a proxy for the callback interface, passes it to InitSdk and reacts to the
 * returned code. Results reach the BGSDKListener from the OnSupport callback or, for one code,
 * immediately, with the shared isCallBack flag set first.
 */
package com.bg.sdk.common.oaid.versin;

import android.app.Application;
import android.content.Context;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * @descript 版本号第三段为13时的OAID获取Helper
 */
public class BGOaid13Helper extends BGAbsOaidHelper {

    @Override
    public void init(Application application) throws Exception {
        Class<?> libInit = Class.forName("com.bun.miitmdid.core.JLibrary");
        Method initEntry = libInit.getMethod("InitEntry", Context.class);
        // InitEntry is static, so the class object passed as the receiver is ignored.
        initEntry.invoke(libInit, application);
    }

    @Override
    public void getDeviceId(Context cxt, final BGSDKListener listener) throws Exception {
        final Map<String, Object> map = new HashMap<>();
        Class<?> MdidSdkHelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        Class<?> IIdentifierListener = Class.forName("com.bun.supplier.IIdentifierListener");
        Method initSdk = MdidSdkHelper.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListener);
        // Only calls whose method name contains OnSupport are handled, with args[0] as the support
        // flag and args[1] as the supplier; any other proxied method returns null.
        InvocationHandler identifierBinder = new InvocationHandler() {
            public Object invoke(Object object, Method method, Object[] args) throws Throwable {
                if (method.getName().contains("OnSupport")) {
                    boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    // A missing supplier or a false support flag is reported as a null result.
                    if (_supplier == null || !isSupport) {
                        BGLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null, "0");
                        return null;
                    }
                    // The flag is set before the identifiers are read, so the manager's two-second
                    // task will not report failure as well.
                    isCallBack = true;
                    Class<?> idSupplier = Class.forName("com.bun.supplier.IdSupplier");
                    Method oAid = idSupplier.getMethod("getOAID");
                    Method aAid = idSupplier.getMethod("getAAID");
                    Method vAid = idSupplier.getMethod("getVAID");
                    // The identifiers are stored under oaid, aaid and vaid in a map that is new
                    // for each call.
                    map.put("oaid", oAid.invoke(_supplier));
                    map.put("aaid", aAid.invoke(_supplier));
                    map.put("vaid", vAid.invoke(_supplier));
                    listener.onFinish(map, "0");
                }
                return null;
            }
        };
        Object listenerProxy = Proxy.newProxyInstance(IIdentifierListener.getClassLoader(), new Class[]{IIdentifierListener}, identifierBinder);

        //调用获取oaid接口
        int nres = (int) initSdk.invoke(MdidSdkHelper, cxt, true, listenerProxy);
        // 返回值为错误码
        if (nres == 1008612) {
            BGLog.e(MSG_NOT_ALLOW_DEVICES); // 不支持的设备
        } else if (nres == 1008613) {
            BGLog.e(MSG_LOAD_CONFIG_ERROR);// 加载配置文件出错
        } else if (nres == 1008611) {
            BGLog.e(MSG_NOT_ALLOW_DEVICES_MANUFACTURER);// 不支持的设备厂商
        } else if (nres == 1008614) {
            BGLog.e(MSG_ASYNC);
        } else if (nres == 1008615) {
            // This is the only code reported as failure at once; the logged codes leave the result
            // to the callback or to the manager's timer.
            isCallBack = true;
            listener.onFinish(null, "0");
        }
    }
}
