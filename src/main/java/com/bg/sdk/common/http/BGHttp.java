/*
 * Wraps SysavanHttp for the SDK's server calls. post can show a loading dialog, swaps the base
 * domain when BGUrl.REPLACE_DOMIN is set, adds itx_key and an MD5 sign to the caller's map, and
 * sends JSON or a file upload. download fetches a file by GET into a given path. Results reach a
 * BGSDKListener as a map plus a code string: requestSuccess takes the server's own code, and
 * failures pass a code built by BGException.netWorkFail.
 */
package com.bg.sdk.common.http;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGException;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGSecureHelper;
import com.bg.sdk.common.ui.BGLoading;
import com.sysavan.http.SysavanHttp;
import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;
import com.sysavan.http.RequestType;
import com.sysavan.http.Response;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BGHttp {

    public final static String MSG = "msg";
    public final static String DATA = "data";

    public static void post(String url, Map<String, String> params, boolean isLoading, BGSDKListener listener) {
        post(url, params, null, isLoading, listener);
    }

    public static void post(String url, final Map<String, String> params, List<File> files, boolean isLoading, final BGSDKListener listener) {
        if (isLoading) {
            BGLoading.show();
        }
        // Only the DOMIN text is swapped, so an endpoint keeps its /v2 path under the new host.
        if(BGUrl.REPLACE_DOMIN !=null && BGUrl.REPLACE_DOMIN.length()>0){
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        if(BGSecureHelper.getKey().length()>0){
            // The caller's map is changed in place, and itx_key goes in before signing so the sign
            // covers it.
            params.put("itx_key",BGSecureHelper.getKey());
        }
        //签名时参数按key的ASCII排序
        params.put("sign", sign(params));
        final Request request = Request.create().setParams(params).setEncode(true).setReadTimeOut(6000).setRequestType(RequestType.JSON).setUrl(url);
        if (files != null && files.size() > 0) {
            request.setRequestType(RequestType.FileUpload);
            request.setFiles(files);
            // A non-empty fileKey names the upload field; it also stays in params and in the sign.
            if (params.get("fileKey") != null && params.get("fileKey").length() > 0) {
                request.setFileKey(params.get("fileKey"));
            }
        }

        // url may have been reassigned above, so a final copy is needed for the anonymous
        // listener.
        final String finalUrl = url;
        SysavanHttp.post(request, new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl, params, response.responseCode, response.result);
                requestSuccess(finalUrl, response.result, listener);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl, params, responseCode, e.toString());
                requestFail(finalUrl, e.getLocalizedMessage(), "" + responseCode, listener);
            }
        });
    }

    /**
     * Unlike post, adds no key or sign and shows no dialog. On success the HTTP status is passed
     * as the code and response.result as file_path; failures go through requestFail like post.
     */
    public static void download(String url, String downloadFilePath, final BGSDKListener listener) {
        if(BGUrl.REPLACE_DOMIN !=null && BGUrl.REPLACE_DOMIN.length()>0){
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }

        //在setDownloadFilePath之前先删除旧文件
        if (new File(downloadFilePath).exists()) {
            new File(downloadFilePath).delete();
        }

        final Map<String, String> params = new HashMap<>();
        final Request request = Request.create().setParams(params).setMethod("GET").setReadTimeOut(6000).setUrl(url).setDownloadFilePath(downloadFilePath).setRequestType(RequestType.Download);
        final String finalUrl = url;
        SysavanHttp.get(request, new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl, params, response.responseCode, response.result);
                BGLoading.dismiss();
                Map<String, Object> map = new HashMap<>();
                map.put("file_path", response.result);
                listener.onFinish(map, "" + response.responseCode);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl, params, responseCode, e.toString());
                requestFail(finalUrl, e.getLocalizedMessage(), "" + responseCode, listener);
            }
        });
    }

    /**
     * Passes the body's code string as the listener code, with msg and the data object in the map.
     * A non-JSON body reports NET_ERROR_EXCEPTION_JSON, with the exception text as msg. With a
     * null listener only the dialog is dismissed.
     */
    private static void requestSuccess(String url, String result, BGSDKListener listener) {
        if(BGUrl.REPLACE_DOMIN !=null && BGUrl.REPLACE_DOMIN.length()>0){
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLoading.dismiss();
        if (listener == null) { return; }

        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jo = new JSONObject(result);
            map.put(MSG, jo.optString(MSG));
            map.put(DATA, jo.optJSONObject("data"));
            // optString gives an empty string for a missing code, so listeners comparing the code
            // never see null.
            String code = jo.optString("code");
            map.put("code", code);
            listener.onFinish(map, code);
        } catch (Exception e) {
            e.printStackTrace();
            map.put(MSG, e.toString());
            listener.onFinish(map, BGException.netWorkFail(url, BGErrorCode.NET_ERROR_EXCEPTION_JSON, result));
        }
    }

    /**
     * The reason is tried as JSON to get its msg; non-JSON keeps the default text, and JSON
     * without msg yields an empty msg.
     */
    private static void requestFail(String url, String reason, String netErrorCode, BGSDKListener listener) {
        if(BGUrl.REPLACE_DOMIN !=null && BGUrl.REPLACE_DOMIN.length()>0){
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLoading.dismiss();
        if (listener == null) { return; }
        String msg = "未知错误";
        if (reason != null) {
            try {
                JSONObject jo = new JSONObject(reason);
                msg = jo.optString("msg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put(MSG, msg);
        listener.onFinish(map, BGException.netWorkFail(url, netErrorCode, reason));
    }

    private static void printRequest(String way, String url, Map params, int statusCode, String result) {
        if(BGUrl.REPLACE_DOMIN !=null && BGUrl.REPLACE_DOMIN.length()>0){
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        BGLog.d("\n=================" + way + ":\nurl:" + url + "\n参数:" + (new JSONObject(params)) + "\n结果:" + statusCode + "\n" + result);
    }

    /**
     * Sorts entries by key, joins key=value& skipping null values, and hashes the result with the
     * trailing & included; {b=2, a=1} signs "a=1&b=2&". Any exception gives an empty sign.
     */
    private static String sign(Map<String, String> map) {
        try {
            List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> item : entries) {
                if (item.getKey() != null) {
                    String key = item.getKey();
                    String val = item.getValue();
                    if (val != null) {
                        sb.append(key + "=" + val + "&");
                    }
                }
            }
            String result = sb.toString();
            result = stringToMD5(result);
            return result;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Hashes the UTF-8 bytes, using the same two-digit-per-byte rule as fileMD5, for 32 lowercase
     * characters; a failure returns an empty string.
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte secretByte : secretBytes) {
            int b = 0xFF & secretByte;
            if (b < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(b));
        }
        return md5code.toString().toLowerCase();
    }
}
