/*
 * Turns a failed request URL into a short error code and records failure details in a dated log
 * file on external storage. netWorkFail first undoes any replacement domain so the URL can equal
 * the BGUrl constants. It then picks a two-digit suffix for the endpoint, writes the detail
 * through writeExectionStringToFile and returns the code. The writer keeps one file per day in a
 * fixed folder and empties that folder once it holds seven or more entries.
 */
package com.bg.sdk.common;

import android.os.Environment;

import com.bg.sdk.common.http.BGUrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常处理类
 */
public class BGException {

    /**
     * An absolute external-storage path; if the app may not write there, the failure is caught and
     * logged in writeExectionStringToFile.
     */
    private static final String ERROR_FOLDER_PATH = "/sdcard/示例工作室";


    /**
     * Returns errorCode, "-", and a suffix. For example, "802" with BG_URL_LOGIN gives "802-05",
     * and an unmatched URL gives "802-88". url must not be null.
     */
    public static String netWorkFail(String url, String errorCode, String detail) {
        StringBuilder buff = new StringBuilder(errorCode);
        buff.append("-");
        // Maps requests sent to the replacement domain back to DOMIN. Matching is exact, so a URL
        // carrying a query string falls through to "88".
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.REPLACE_DOMIN, BGUrl.DOMIN);
        }
        if (url.equals(BGUrl.BG_URL_INIT)) {
            buff.append("01");
        } else if (url.equals(BGUrl.DOMIN_WITH_VERSION + "/device/start")) {
            buff.append("02");
        } else if (url.equals(BGUrl.BG_URL_PHONE_LOGIN)) {
            buff.append("03");
        } else if (url.equals(BGUrl.BG_URL_SEND_CODE)) {
            buff.append("04");
        } else if (url.equals(BGUrl.BG_URL_LOGIN)) {
            buff.append("05");
        } else if (url.equals(BGUrl.BG_URL_SMS_ALTER_PASSWORD)) {
            buff.append("06");
        } else if (url.equals(BGUrl.BG_URL_FAST_ACCOUNT)) {
            buff.append("07");
        } else if (url.equals(BGUrl.BG_URL_LOGIN_OUT)) {
            buff.append("08");
        } else if (url.equals(BGUrl.BG_URL_QUERY_USER_INFO)) {
            buff.append("09");
        } else if (url.equals(BGUrl.BG_URL_PAY_ORDER)) {
            buff.append("10");
        } else {
            buff.append("88");
        }
        // The entry type reads like "NetWorkFail - 802-05".
        writeExectionStringToFile(detail, "NetWorkFail - " + buff.toString());

        return buff.toString();
    }


    /**
     * 将异常信息写入到sd卡
     *
     * @param fileContent 要写入的异常信息
     * @param errorType   用于标明写入异常的类型 如:loginFail、payFail
     */
    public static void writeExectionStringToFile(String fileContent, String errorType) {

        //首先判断sd卡是否存在
        boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        // Without mounted external storage, the detail is only logged and nothing is written.
        if (!sdCardExit) {
            BGLog.e("SDCard不存在，无法写入异常信息");

            return;
        }

        try {

            Date date = new Date();
            //以日期作为异常信息文件名
            SimpleDateFormat simpleDateFormatFileName = new SimpleDateFormat("yyyy-MM-dd");
            // One file per calendar day, named error-<year>-<month>-<day>.log in the default time
            // zone.
            String fileName = "error-" + simpleDateFormatFileName.format(date) + ".log";
            //判断文件目录是否存在,若存在，写入异常信息
            //不存在则创建异常文件目录和文件,并写入异常信息
            File folder = new File(ERROR_FOLDER_PATH);
            // The result is ignored; if the folder can't be created, the file steps below throw
            // into the catch.
            folder.mkdirs();

            // 文件数达到7个时清空目录
            if (folder.listFiles() != null && folder.listFiles().length >= 7) {
                for (File file : folder.listFiles()) {
                    file.delete();
                }
            }

            File file = new File(ERROR_FOLDER_PATH + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            SimpleDateFormat simpleDateFormatTimePart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String errorTimePart = simpleDateFormatTimePart.format(date);
            // Each entry is the separator line " ===========", then "<time>   ErrorType:<type>",
            // then the content, each ended with CRLF.
            String errorPart = errorTimePart + "   ErrorType:" + errorType;
            FileWriter fileWritter = new FileWriter(file, true);  //传入true,FileWritter会以追加方式进行写入
            BufferedWriter bufferwriter = new BufferedWriter(fileWritter);

            bufferwriter.write(" ===========\r\n" + errorPart);
            bufferwriter.write("\r\n");
            //写入异常信息
            bufferwriter.write(fileContent);
            bufferwriter.write("\r\n");
            bufferwriter.flush();
            bufferwriter.close();

        } catch (Exception e) {
            e.printStackTrace();
            BGLog.e(e.toString());

        }

    }

}
