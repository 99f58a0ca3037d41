/*
 * Looks up channel parameters by key from three sources in order. Inside a game, two keys come
 * from BGSession. Next comes a JSON object that init reads once from a text entry inside the
 * installed APK. Last is the application's manifest meta-data. init must run after the application
 * context is stored in BGSession, because it reaches the APK path through that context.
 */
package com.bg.sdk.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class BGCHParams {
    /**
     * Stays null if the entry is missing or is not valid JSON, and then getParams goes straight to
     * meta-data.
     */
    private static JSONObject metaInfParams;

    public static String getParams(String key) {
        //取出游戏apk附加参数值
        if (BGSession.isIsInsideGame()) {
            if ("TX_AD_POSITION_ID".equals(key)) {
                return BGSession.getInsideGameadPositionId();
            } else if ("TX_PACKAGE_ID".equals(key)) {
                return BGSession.getInsidePackageId();
            }
        }

        if (metaInfParams != null) {
            String value = metaInfParams.optString(key);
            // optString returns an empty string for a missing key, so an empty value in the file
            // also falls through to meta-data.
            if (value.length() > 0) {
                return value;
            }
        }

        return getMetaData(key);
    }

    public static void init() {
        readMETAINFParams();
    }

    private static String getMetaData(String key) {
        String value = "";
        if (BGSession.getApplicationContext() == null) {
            new Exception("请初始化SDK").printStackTrace();
            return value;
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = BGSession.getApplicationContext().getPackageManager()
                    .getApplicationInfo(BGSession.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BGLog.e(e.toString());
        }

        if (applicationInfo.metaData != null) {
            Object object = applicationInfo.metaData.get(key);
            if (object != null) {
                // Non-string meta-data values, such as numbers, are turned into text, and every
                // occurrence of itx is removed, so itx123 becomes 123.
                value = object + "";
                value = value.replace("itx", "");
            }
        }

        return value;
    }

    public static String readZipFile(File zipfile, String file) throws Exception {
        ZipFile zf = new ZipFile(zipfile);
        // A ZipEntry built from just the name is enough, because ZipFile looks entries up by name.
        // A missing name yields a null stream, which fails in the reader and lands in the catch
        // below.
        ZipEntry entry = new ZipEntry(file);

        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader br = null;
        try {
            //读取文件
            br = new BufferedReader(new InputStreamReader(zf.getInputStream(entry)));
            String line;
            // readLine drops line breaks, so the lines are joined with nothing between them.
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            // Any read failure is rethrown as "not found", including the missing-entry case. The
            // finally block still closes the reader and the zip.
            throw new Exception("没有找到文件：" + file);
        } finally {
            if (br != null) {
                br.close();
            }
            zf.close();
        }

        return stringBuffer.toString();
    }

    /***
     * 读取配置文件属性
     */
    private static void readMETAINFParams() {
        ApplicationInfo app_info = BGSession.getApplicationContext().getApplicationInfo();
        String zipPath = app_info.sourceDir;
        String jsonStr = "";
        try {
            File zipfile = new File(zipPath);
            String file = "META-INF/itx_ch_params.txt";
            // sourceDir is the installed base APK, so the parameters come from inside the package
            // itself.
            jsonStr = BGCHParams.readZipFile(zipfile, file);
            BGLog.d("读取参数文件成功：" + jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            BGLog.d("读取参数文件异常：" + ex.toString());
        }

        // Empty text, from a failed read or an empty entry, leaves metaInfParams unchanged.
        if (jsonStr.length() > 0) {
            try {
                metaInfParams = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                BGLog.d("解析参数文件异常：" + e.toString());
            }
        }
    }
}
