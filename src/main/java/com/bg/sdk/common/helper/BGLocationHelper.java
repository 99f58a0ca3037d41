/*
 * Keeps the last known longitude, latitude and altitude in a process-wide singleton. Its volatile
 * fields are written by init and by a one-shot location listener, and the getters may read them
 * from any thread. init reports the stored values at once through the listener: code SUCCESS when
 * a cached fix was found, and "0" when there was no fix, no permission, or an error. With no
 * cached fix it registers for updates on every enabled provider, so later getter calls can see a
 * fix that init did not report.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 位置信息。init总会回调（初始化流程在回调里继续），没有定位时经纬度为""
 */
@SuppressLint("MissingPermission")
public class BGLocationHelper {

    private static BGLocationHelper instance = new BGLocationHelper();

    private volatile String longitude = "";
    private volatile String latitude = "";
    private volatile String altitude = "";

    private BGLocationHelper() {
    }

    public static BGLocationHelper getInstance() {
        return instance;
    }

    public void init(Context context, BGSDKListener listener) {
        String code = "0";
        try {
            // Either fine or coarse location permission is enough; the Context.checkSelfPermission
            // call itself exists from API 23.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Takes the first enabled provider, in the order the system lists them, that has a
                // cached fix.
                for (String provider : lm.getProviders(true)) {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        setLocation(location);
                        code = BGErrorCode.SUCCESS;
                        break;
                    }
                }
                if (!BGErrorCode.SUCCESS.equals(code)) {
                    //暂无定位，取到第一次定位后更新
                    for (String provider : lm.getProviders(true)) {
                        // Registers one listener per provider on the main looper, so callbacks
                        // arrive even when init runs on a thread without a looper. Each listener
                        // removes only itself after its first fix, so with two providers the
                        // values can be written twice, and the later fix wins.
                        lm.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                setLocation(location);
                                lm.removeUpdates(this);
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                            }

                            @Override
                            public void onProviderDisabled(String provider) {
                            }
                        }, Looper.getMainLooper());
                    }
                }
            } else {
                BGLog.e("没有定位权限");
            }
        } catch (Exception e) {
            BGLog.e("获取位置信息异常：" + e.toString());
        }
        // The map is built after the try, so the listener is always called, even with no
        // permission or after a caught exception. It carries the current values, which stay ""
        // until some fix has been stored.
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("altitude", altitude);
        listener.onFinish(map, code);
    }

    private void setLocation(Location location) {
        // Altitude is 0.0 when the fix carries none.
        longitude = String.valueOf(location.getLongitude());
        latitude = String.valueOf(location.getLatitude());
        altitude = String.valueOf(location.getAltitude());
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getAltitude() {
        return altitude;
    }
}
