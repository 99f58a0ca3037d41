/*
 * Keeps the account and password history in two stores, shared preferences and an SD card record,
 * writing and deleting in both and reading from preferences.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.helper.BGSPHelper;

import java.util.List;
import java.util.Map;

public class BGLoginInfoManager {

    public static void saveLoginInfoHistory(String account, String pwd) {
        BGSPHelper.saveAccountHistory(account, pwd);
        // 同时写入SDCARD
        BGLoginRecordToSdcardHelper.getInstance().save(account, pwd);
    }

    // 读取本地账号历史, 先读取SP, 如果为空则读取SDCARD+同步到SP
    public static List<Map<String, String>> loadAccountHistory() {
        // When preferences hold no entries, every SD card entry is copied back into them, taking
        // each entry's first key as the account.
        List<Map<String, String>> spMaps = BGSPHelper.loadAccountHistory();
        if (spMaps.size() == 0) {
            List<Map<String, String>> sdcardMaps = BGLoginRecordToSdcardHelper
                    .getInstance().getLoginInfo();
            for (Map<String, String> map : sdcardMaps) {
                String key = map.keySet().iterator().next();
                String val = map.get(key);
                BGSPHelper.saveAccountHistory(key, val);
            }
        }
        // Reads preferences again so the result includes any restored entries.
        return BGSPHelper.loadAccountHistory();
    }

    public static void delLoginInfo(String account) {
        BGSPHelper.clearAccount(account);
        BGLoginRecordToSdcardHelper.getInstance().del(account);
    }

}
