/*
 * Converts images between forms for the SDK. getPath resolves a gallery Uri to a file path by
 * asking the content resolver for its DATA column. bitmapToBase64 encodes a bitmap as single-line
 * JPEG Base64. uploadImg turns a flat JSON object into form fields and posts them together with
 * one file through BGHttp.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.http.BGHttp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 文件工具：相册Uri转路径、图片转Base64、上传图片
 */
public class BGFileHelper {

    /**
     * 由相册返回的Uri取得文件路径，取不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The id after the colon, for example 123, is matched against _id in the external images
        // table, whatever prefix comes before it. An id with no colon falls through to null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //相册文档：image:123
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are queried directly for their DATA column.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // A failed query or an empty cursor yields null. The cursor is closed in finally in
            // every case.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 图片转Base64（JPEG），图片为空时返回""
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 asks for the least lossy JPEG. NO_WRAP leaves no line breaks, so the text
        // fits into a single form or JSON field.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 上传图片到urlApi，jsonParams中的字段作为表单参数（可用fileKey指定文件字段名）
     */
    public static void uploadImg(String jsonParams, String urlApi, String imgPath, BGSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        try {
            // Invalid or null JSON leaves params empty, but the upload still goes ahead with only
            // the file. optString turns non-string values into text, so 5 becomes "5".
            JSONObject jo = new JSONObject(jsonParams);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jo.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<File> files = new ArrayList<>();
        // The path is wrapped as-is; nothing here checks that the file exists.
        files.add(new File(imgPath));
        BGHttp.post(urlApi, params, files, false, listener);
    }
}
