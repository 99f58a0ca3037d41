/*
 * Reads the OAID, AAID and VAID identifiers from an identifier SDK accessed entirely through
 * reflection and reports them to a BGSDKListener. getDeviceId wraps a dynamic proxy around the
 * SDK's listener interface and hands it to the static InitSdk. Results reach the listener from the
 * proxy's OnSupport callback, or immediately for one InitSdk return code. init is empty, so no
 * setup is needed before getDeviceId.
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

public class BGOaid25Helper extends BGAbsOaidHelper {

    @Override
    public void init(Application application) throws Exception {

    }

    @Override
    public void getDeviceId(Context context, final BGSDKListener listener) throws Exception {
        // Captured by the anonymous handler, which writes oaid, aaid and vaid into it when support
        // is reported; a fresh map is made on each getDeviceId call.
        final Map<String,Object> map = new HashMap<>();
        Class clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        Class IIdentifierListenerclazz =  Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        // A missing SDK class or a changed InitSdk signature throws from forName or getMethod, and
        // the exception reaches the caller of getDeviceId.
        final Method InitSdkMethod = clazz.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerclazz);
        Object IIdentifierListenerProxy = Proxy.newProxyInstance(IIdentifierListenerclazz.getClassLoader(),
                new Class[]{IIdentifierListenerclazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The handler matches method names by substring; every other interface method
                // returns null.
                if (method.getName().contains("OnSupport")) {
                    BGLog.e("执行了OnSupport()方法");
                    // 获取是否支持抓取OAID
                    boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    // Unsupported devices get onFinish with a null map; the message is "0" in both
                    // outcomes, so only the map distinguishes them.
                    if(_supplier==null||!isSupport){
                        BGLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null,"0");
                        return null;
                    }
                    // 支持抓取OAID, 获取OAID, 一定要在回调中获取
                    isCallBack = true;

                    // Getters are resolved on the IdSupplier interface and called on args[1], the
                    // supplier object the SDK passes in.
                    Class<?> supplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                    Method getOAID = supplierClass.getMethod("getOAID");
                    Method getAAID = supplierClass.getMethod("getAAID");
                    Method getVAID = supplierClass.getMethod("getVAID");

                    map.put("oaid", getOAID.invoke(_supplier));
                    map.put("aaid", getAAID.invoke(_supplier));
                    map.put("vaid", getVAID.invoke(_supplier));
                    listener.onFinish(map,"0");
                }
                return null;

            }
        });
        //调用代理的方法
        int nres = (int) InitSdkMethod.invoke(clazz, context, true, IIdentifierListenerProxy);
        if (nres == 1008612) {
            BGLog.e("不支持的设备");
        }
        if (nres == 1008613) {
            BGLog.e("加载配置文件出错");
        }
        if (nres == 1008611) {
            BGLog.e("不支持的设备厂商");
        }
        if (nres == 1008614) {
            BGLog.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }
        // Apart from the callback, 1008615 is the only return code that notifies the listener; the
        // other checked codes are only logged.
        if (nres == 1008615) {
            isCallBack = true;
            listener.onFinish(null,"0");
        }
        if (nres == 1008616) {
            BGLog.e("配置文件不匹配");
        }
    }
}
