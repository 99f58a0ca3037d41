/*
 * Builds the flat string map of device, app, network and location fields sent with requests, and
 * lets callers add fields of their own. deviceParams reads every value fresh on each call from the
 * session context, BGDeviceHelper, Build constants and the location helper. It then layers extra
 * fields on top: first whatever a registered ExtendParamsListener returns, then the static map
 * filled through addExtendParams. removeNullParams runs last, so every value in the returned map
 * is a non-null string. addExtendParams also records the SDK version that getSDKVersion reports.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

import java.util.HashMap;
import java.util.Map;

public class BGParamsHelper {

    /**
     * Filled by addExtendParams and kept for the life of the process. It is copied over the built
     * map at the end of every deviceParams call, so its keys beat any other value of the same
     * name.
     */
    private static Map<String, String> extendParams =new HashMap<String, String>();
    /**
     * Stays empty until addExtendParams is called with the key tx_sdk_version.
     */
    private static String mSDKVersion = "";
    public static String getSDKVersion() {
        return mSDKVersion;
    }

    /**
     * Optional hook, null until set. Each setExtendParamsListener call replaces the earlier
     * listener rather than adding to it.
     */
    private static BGParamsHelper.ExtendParamsListener extendParamsListener;

    public interface ExtendParamsListener {
        /**
         * Called once per deviceParams call. Its entries can replace base keys written before it,
         * but the fixed keys written after it and extendParams can replace them in turn.
         */
        Map<String, String> getSpecialExtParams();
    }


    public static void setExtendParamsListener(final BGParamsHelper.ExtendParamsListener listener) {
        BGParamsHelper.extendParamsListener = listener;
    }


    /**
     * 机型信息
     */
    public static Map<String,String> deviceParams(){
        Context context = BGSession.getApplicationContext();
        Map<String,String> params = new HashMap<String, String>();
        params.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        params.put("package_version","1");
        params.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));
        params.put("event_time",""+BGTimeHelper.getTimestampForSecond());
        params.put("imei",BGDeviceHelper.getIMEI(context));
        // Placeholder keys kept with empty values so they are always present. uuid is written
        // again further down with the stored id.
        params.put("idfa","");
        params.put("uuid","");
        params.put("udid","");
        params.put("build_level",""+BGDeviceHelper.getBuildLevel());
        params.put("camera",""+Camera.getNumberOfCameras());
        params.put("has_light_sensor",BGDeviceHelper.hasLightSensorManager(context)?"1":"0");
        params.put("cpu",BGDeviceHelper.getSimpleCpuInfo());
        params.put("gyro",BGDeviceHelper.gyroSensorInfo(context));
        params.put("blueteeth",BGDeviceHelper.getBluetoothInfo());
        params.put("system_version",BGDeviceHelper.getBuildVersion().replace(" ",""));


        // A null address becomes an empty string. When the address is not null, the helper is
        // called a second time to fetch the value that is stored.
        params.put("mac",BGDeviceHelper.getMacAddress(context)==null?"":BGDeviceHelper.getMacAddress(context));
        params.put("network",BGDeviceHelper.getConnectedType(context));
        params.put("display_size",BGDeviceHelper.getDeviceDisplaySize(context));
        params.put("model",BGDeviceHelper.getPhoneModel());
        params.put("brand",BGDeviceHelper.getPhoneBrand());
        params.put("screen_light", ""+BGDeviceHelper.getScreenBrightness(context));
        params.put("battery_power", ""+BGDeviceHelper.getElectricity(context));
        params.put("is_emulator", BGDeviceHelper.isEmulator(context));

        params.put("ext_params","");
        params.put("user_agent", "");
        params.put("ip", BGDeviceHelper.getIPAddress(context));
        params.put("package_name",BGDeviceHelper.getPackageName(context));


        // These default to empty strings, so the three keys exist even when no OAID info is held
        // or reading it fails.
        String oaid = "";
        String aaid = "";
        String vaid = "";
        if (BGSession.getOaidInfo()!=null) {
            try {
                // A value that is not a String makes the cast throw. Values read before the
                // failure are kept; later ones stay empty.
                oaid = (String) BGSession.getOaidInfo().get("oaid");//获取oaid
                aaid = (String) BGSession.getOaidInfo().get("aaid");
                vaid = (String) BGSession.getOaidInfo().get("vaid");
            } catch (Exception e) {
                BGLog.e("获取oaid异常："+ e.toString());
            }
        }
        params.put("oaid", oaid);
        params.put("aaid", aaid);
        params.put("vaid", vaid);
        params.put("tools_version", BGCHParams.getParams("TX_PACKTOOL_VERSION"));

        /*拓展字段*/
        if (extendParamsListener != null) {
            // Merged after the base keys and before the fixed keys below. For example, a listener
            // returning model=X replaces the phone model, but one returning uuid=X is overwritten
            // by loadUUID a few lines later.
            params.putAll(extendParamsListener.getSpecialExtParams());
        }

        params.put("phone_number", BGDeviceHelper.getPhone());
        // Overwrites the empty uuid placeholder set above.
        params.put("uuid", BGDeviceHelper.loadUUID());
        params.put("gaid", BGSession.getGaid());
        params.put("sim", BGDeviceHelper.getSim());
        params.put("serial", BGDeviceHelper.getSerialNumber());
        params.put("country_code", BGDeviceHelper.getCountryCode());
        params.put("density", BGDeviceHelper.getDensity());
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("board", Build.BOARD);
        params.put("device_name", Build.DEVICE);
        params.put("display", Build.DISPLAY);
        params.put("product", Build.PRODUCT);
        params.put("fingerprint", Build.FINGERPRINT);
        params.put("cpu_abi1", Build.CPU_ABI);
        params.put("cpu_abi2", Build.CPU_ABI2);
        params.put("build_id", Build.ID);
        params.put("build_tags", Build.TAGS);
        params.put("bootloader", Build.BOOTLOADER);
        params.put("host", Build.HOST);
        params.put("cpu_abi", BGDeviceHelper.getCpuABI());
        params.put("support_abi", BGDeviceHelper.getSupportABI());
        params.put("wifi_name", BGDeviceHelper.getWifiName(context));
        params.put("longitude", BGLocationHelper.getInstance().getLongitude());
        params.put("latitude", BGLocationHelper.getInstance().getLatitude());
        params.put("altitude", BGLocationHelper.getInstance().getAltitude());

        // Applied after all other puts, so a key set through addExtendParams overrides the same
        // key built above or returned by the listener.
        params.putAll(extendParams);

        // Many of the helpers above may return null. This turns each null into an empty string
        // before the map leaves the method.
        return removeNullParams(params);
    }

    public static void addExtendParams(String key, String val){
        // A second call with the same key replaces the earlier value.
        extendParams.put(key, val);
        if (key.equals("tx_sdk_version")){
            mSDKVersion = val;
        }
    }

    /**
     * 将参数中为Null的值替换为空字符串
     * @param params
     */
    public static Map<String, String> removeNullParams(Map<String, String> params) {
        // Builds a new map and leaves the argument unchanged. An empty input gives an empty map.
        Map<String, String> newParams = new HashMap<String, String>();
        for (String key : params.keySet()){
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            newParams.put(key,value);
        }
        return newParams;
    }




}
