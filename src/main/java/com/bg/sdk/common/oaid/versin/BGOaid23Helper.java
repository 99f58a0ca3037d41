/*
 * Obtains the OAID, AAID and VAID identifiers from an identifier SDK that is reached only by
 * reflection, so this class holds no compile-time reference to it. getDeviceId builds a dynamic
 * proxy for the SDK's listener interface and passes it to the static InitSdk. The listener then
 * hears the result either from the proxy's OnSupport callback or, for one InitSdk return code,
 * directly after InitSdk returns. init does nothing.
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

public class BGOaid23Helper extends BGAbsOaidHelper {

    @Override
    public void init(Application application) throws Exception {

    }

    @Override
    public void getDeviceId(Context context, final BGSDKListener listener) throws Exception {
        // Filled inside the proxy callback, so it must be final; it reaches the listener only when
        // the device reports support.
        final Map<String,Object> map = new HashMap<>();
        Class clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper"); //反射MdidSdkHelper
        Class IIdentifierListenerclazz =  Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        // InitSdk is looked up by its exact parameter list (Context, boolean, listener interface);
        // if the loaded SDK differs, getMethod throws NoSuchMethodException, which getDeviceId
        // passes to its caller.
        final Method InitSdkMethod = clazz.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerclazz);
        //动态代理,传递第三个参数, 第三个参数是个接口, 只能传递子类对象
        Object IIdentifierListenerProxy = Proxy.newProxyInstance(IIdentifierListenerclazz.getClassLoader(), new Class[]{IIdentifierListenerclazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Any interface method whose name contains OnSupport is handled here; calls to
                // other methods skip this block and return null.
                if (method.getName().contains("OnSupport")) {
                    BGLog.e("执行了OnSupport()方法");
                    // 获取是否支持抓取OAID
                    boolean isSupport = (boolean) args[0];
                    Object _supplier = args[1];
                    // A null supplier or a false support flag reports a null map with message "0",
                    // so callers must tell failure apart by the null map, not by the message.
                    if(_supplier==null||!isSupport){
                        BGLog.e("本设备不支持获取oaid!");
                        isCallBack = true;
                        listener.onFinish(null,"0");
                        return null;
                    }
                    // 支持抓取OAID, 获取OAID, 一定要在回调中获取
                    isCallBack = true;
                    // The supplier's getters are also resolved by reflection and invoked on the
                    // object the SDK passed in args[1]; each value is stored as returned.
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
            BGLog.e( "不支持的设备");
        }
        if (nres == 1008613) {
            BGLog.e( "加载配置文件出错");
        }
        if (nres == 1008611) {
            BGLog.e("不支持的设备厂商");
        }
        if (nres == 1008614) {
            BGLog.e("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        }
        // Of the return codes checked, only 1008615 notifies the listener here, with a null map;
        // the others are only logged.
        if (nres == 1008615) {
            isCallBack = true;
            listener.onFinish(null,"0");
        }
        if (nres == 1008616) {
            BGLog.e("配置文件不匹配");
        }
    }
}
