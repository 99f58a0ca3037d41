/*
 * Reads device, system, network and app facts through static methods that share no state, except
 * loadUUID, which keeps its value through BGSPHelper. Most methods catch their own exceptions and
 * return a neutral value instead of failing: 0 or false for sizes and flags, an empty string for
 * text, and -1 for brightness and battery. Methods with no Context parameter that still need one
 * take it from BGSession.getApplicationContext. BGSession must therefore be ready before getPhone,
 * getSim, or getAppName with a null activity are called.
 */
package com.bg.sdk.common.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bg.sdk.common.BGSession;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息。每个方法自己处理异常（设备可能拒绝访问），取不到时返回空值
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class BGDeviceHelper {

    // Reads the default display's metrics through the activity's window manager. A null activity
    // throws inside the try and yields 0.
    public static int deviceWidth(Activity activity) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Takes the same path as deviceWidth but returns the height in pixels.
    public static int deviceHeight(Activity activity) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Activity activity) {
        try {
            // A null activity falls back to the application context, so the label can be read
            // before any activity exists.
            Context context = activity != null ? activity : BGSession.getApplicationContext();
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isPortrait(Activity activity) {
        try {
            // Only ORIENTATION_PORTRAIT counts as portrait. Landscape, an undefined orientation
            // and any failure all give false.
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 本机号码
     */
    public static String getPhone() {
        try {
            TelephonyManager tm = (TelephonyManager) BGSession.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without the needed phone permission this call throws, and the catch turns that into
            // "".
            String phone = tm.getLine1Number();
            return phone == null ? "" : phone;
        } catch (Exception e) {
            // 无权限
        }
        return "";
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 added getImei and deprecated getDeviceId, so the branch picks the call by API
            // level. Either call may throw or return null, and both cases end in "".
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // 无权限或系统不允许
        }
        return "";
    }

    public static int getBuildLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean hasLightSensorManager(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Returns true only when the system reports a default light sensor.
            return sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * CPU型号
     */
    public static String getSimpleCpuInfo() {
        try {
            return Build.HARDWARE == null ? "" : Build.HARDWARE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 陀螺仪名称，没有陀螺仪时为空
     */
    public static String gyroSensorInfo(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor gyro = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            return gyro == null ? "" : gyro.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 蓝牙名称，没有蓝牙或无权限时为空
     */
    public static String getBluetoothInfo() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.getName() != null) {
                return adapter.getName();
            }
        } catch (Exception e) {
            // 无权限
        }
        return "";
    }

    public static String getBuildVersion() {
        try {
            return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            // Scans the interfaces for the one named wlan0, ignoring case, and returns as soon as
            // it is found, even if its hardware address is missing. A device with no wlan0 gets
            // "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two uppercase hex digits followed by a colon. Negative
                    // bytes print as their unsigned value, so (byte)0xAB gives "AB:". The trailing
                    // colon is removed below.
                    sb.append(String.format("%02X:", b));
                }
                // This guard keeps the delete from running on an empty address array.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 网络类型：wifi、mobile，无网络时为none
     */
    public static String getConnectedType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Returns the type name in lowercase, so WIFI becomes "wifi". With no active or
            // connected network the result is "none", while "" means the lookup itself failed.
            if (info != null && info.isConnected()) {
                return info.getTypeName().toLowerCase(Locale.ROOT);
            }
            return "none";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 屏幕分辨率，如 1080x2340
     */
    public static String getDeviceDisplaySize(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width comes first, joined to the height by a lowercase x.
            return dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * 屏幕亮度 0-255，取不到为-1
     */
    public static int getScreenBrightness(Context context) {
        try {
            // Settings.System.getInt without a default throws SettingNotFoundException when the
            // key is absent, and that case maps to -1.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // 未设置
        }
        return -1;
    }

    /**
     * 电量百分比，取不到为-1
     */
    public static int getElectricity(Context context) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a whole percentage.
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 是否模拟器："1"是，"0"否
     */
    public static String isEmulator(Context context) {
        try {
            // Any single fingerprint, model, hardware or product match is enough to report "1". A
            // null Build field throws and lands in the catch, which also reports "0".
            boolean emulator = Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.contains("emulator")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for")
                    || "goldfish".equals(Build.HARDWARE)
                    || "ranchu".equals(Build.HARDWARE)
                    || Build.PRODUCT.contains("sdk");
            return emulator ? "1" : "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 本机IPv4地址
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first non-loopback address whose raw form is 4 bytes, which
                    // skips IPv6. When several qualify, interface order decides which one wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 本机生成并保存的唯一标识，首次调用时生成
     */
    public static String loadUUID() {
        try {
            // An empty stored value triggers a new random UUID, which is saved so later calls
            // return the same string.
            String uuid = BGSPHelper.loadCustom("bg_uuid");
            if (uuid.length() == 0) {
                uuid = UUID.randomUUID().toString();
                BGSPHelper.saveCustom("bg_uuid", uuid);
            }
            return uuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * SIM卡运营商代码，如 46000
     */
    public static String getSim() {
        try {
            TelephonyManager tm = (TelephonyManager) BGSession.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String sim = tm.getSimOperator();
            return sim == null ? "" : sim;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSerialNumber() {
        try {
            // From API 26 the serial must come from Build.getSerial, which throws without
            // phone-state permission. Older levels read the static Build.SERIAL field.
            String serial = Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Exception e) {
            // 无权限
        }
        return "";
    }

    public static String getCountryCode() {
        try {
            return Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDensity() {
        try {
            // Returns the system density scale factor as text, for example "3.0" on a 480 dpi
            // screen (480 / 160).
            return String.valueOf(Resources.getSystem().getDisplayMetrics().density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCpuABI() {
        try {
            // The first entry in SUPPORTED_ABIS is the device's preferred ABI. An empty array
            // gives "".
            return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSupportABI() {
        try {
            StringBuilder sb = new StringBuilder();
            // Joins every ABI with commas in the platform's preference order, for example
            // "arm64-v8a,armeabi-v7a,armeabi".
            for (String abi : Build.SUPPORTED_ABIS) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(abi);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 当前连接的WiFi名称
     */
    public static String getWifiName(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getSSID() != null) {
                // The platform wraps a UTF-8 SSID in double quotes, so "\"Home\"" becomes Home.
                // Every quote character is removed, including any inside the name itself.
                return info.getSSID().replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
