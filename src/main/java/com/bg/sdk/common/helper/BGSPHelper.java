/*
 * Wraps the app's SharedPreferences files for login history, tokens, orders, order details,
 * real-name time, hot-fix patches, incremental update info, shortcut info and free-form custom
 * values. Each store is a private preferences file named by a fixed base name. In inside-game mode
 * that name is prefixed with the inside package id, which keeps that mode's data apart from the
 * plain SDK files. Tokens are the exception: loadSDKToken and saveSDKToken use the unprefixed
 * token file, so an inside game can fall back to the SDK's own login or keep it in step. Passwords
 * and tokens go through BGAES before they are written and after they are read.
 */
package com.bg.sdk.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.hotfix.Patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGSPHelper {
    /**
     * Base file names. Callers go through the getSP_ methods, which add the inside-game prefix.
     */
    private static final String SP_History = "biguoSPHistory";
    private static final String SP_Token = "biguoSPToken";
    private static final String SP_RealName = "biguoSPRealName";
    private static final String SP_Orders = "biguoSPOrders";
    private static final String SP_OrderInfo = "biguoSPOrderInfo";
    private static final String SP_Custom = "biguoSPCustom";
    private static final String SP_Switch_Login_History = "biguoSPSwitchLoginHistory";

    private static final String SP_HotFix = "biguoSPHotFix";
    private static final String SP_Incre_Update = "biguoSPIncreUpdate";
    private static final String SP_Shortcut = "biguoSPShortcut";

    public static String getSP_History() {
        return getExpend() + SP_History;
    }

    public static String getSP_Token() {
        return getExpend() + SP_Token;
    }

    public static String getSP_RealName() {
        return getExpend() + SP_RealName;
    }

    public static String getSP_Orders() {
        return getExpend() + SP_Orders;
    }

    public static String getSP_OrderInfo() {
        return getExpend() + SP_OrderInfo;
    }

    public static String getSP_Custom() {
        return getExpend() + SP_Custom;
    }

    public static String getSP_Switch_Login_History() {
        return getExpend() + SP_Switch_Login_History;
    }

    public static String getSP_HotFix() {
        return getExpend() + SP_HotFix;
    }

    public static String getSP_Incre_Update() {
        return getExpend() + SP_Incre_Update;
    }

    public static String getSP_Shortcut() {
        return getExpend() + SP_Shortcut;
    }

    /**
     * Returns the inside package id only in inside-game mode and an empty string otherwise.
     * Outside that mode, each getSP_ name therefore equals its base name.
     */
    private static String getExpend() {
        if (BGSession.isIsInsideGame()) {
            return BGSession.getInsidePackageId();
        }
        return "";
    }

    public static void saveShortcutInfo(String key, String info) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Shortcut(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, info);
        // commit writes to disk before returning. The other save methods use apply, which updates
        // memory at once and writes to disk later.
        e.commit();
    }

    public static String loadShortcutInfo(String key) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Shortcut(), Context.MODE_PRIVATE);
        // Returns "0" when the key was never saved.
        return sharedPreferences.getString(key, "0");
    }

        public static void saveIncreUpdateInfo(String key,String info) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Incre_Update(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, info);
        e.apply();
    }

    public static String loadIncreUpdateFlag() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Incre_Update(), Context.MODE_PRIVATE);
        // Reads the key flag, written through saveIncreUpdateInfo; returns "0" when it is absent.
        return sharedPreferences.getString("flag", "0");
    }

    public static String loadIncreUpdateVersion() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Incre_Update(), Context.MODE_PRIVATE);
        // Empty when saveIncreUpdateInfo was never called with tx_sdk_version.
        return sharedPreferences.getString("tx_sdk_version", "");
    }

    public static void saveOrder(String order, int remainingQueries) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Stores an int per order id, so loadOrders returns Integer values keyed by order id.
        e.putInt(order, remainingQueries);
        e.apply();
    }

    public static Map<String, ?> loadOrders() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Orders(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    public static void delOrder(String order) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(order);
        e.apply();
    }

    public static void saveOrderInfo(String orderId, String orderInfo) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(orderId,orderInfo);
        e.apply();
    }

    public static String loadOrderInfo(String orderId) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_OrderInfo(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(orderId,"");
    }

    public static Map<String, ?> loadOrderInfos() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_OrderInfo(), Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    public static void delOrderInfo(String orderId) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.remove(orderId);
        e.apply();
    }

    public static void saveAccountHistory(String account,String md5Password){

        // Removes earlier entries for the same account first, so each account keeps only its
        // newest key.
        clearAccount(account);
        // The key is the current millisecond time, a comma, then the account, e.g.
        // 1712345678901,alice. loadAccountHistory sorts on the time part.
        String key = System.currentTimeMillis()+","+account;
        String enval = null;
        try {
            enval = BGAES.encrypt(md5Password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_History(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // An empty password is stored as an empty string without encryption. Otherwise the
        // encrypted value is stored, which is null if encryption threw.
        e.putString(key, md5Password.equals("") ? "" : enval);
        e.apply();
    }

    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> accountList = new ArrayList<>();
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        Map<String, String> tempMap = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                // An entry whose value fails to decrypt or is not a String is skipped, so it drops
                // out of the result.
                tempMap.put(entry.getKey(), BGAES.decrypt((String) entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<Map.Entry<String, String>> entries =
                new ArrayList<>(tempMap.entrySet());
        // Sorts keys in descending string order. This puts the newest save first as long as the
        // millisecond prefixes have the same number of digits.
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {

            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o2.getKey().compareTo(o1.getKey()));
            }
        });
        for (Map.Entry<String, String> item : entries) {
            if (item.getKey() != null || item.getKey() != "") {
                // Takes all the text after the first comma, so an account that contains a comma
                // stays whole.
                String key = item.getKey().substring(item.getKey().indexOf(",") + 1);
                String val = item.getValue();
                // Entries whose decrypted value is null are left out. Each kept entry becomes its
                // own one-key map of account to password.
                if (val != null) {
                    Map<String, String> accountEntry = new HashMap<>();
                    accountEntry.put(key, val);
                    accountList.add(accountEntry);
                }
            }
        }
        return accountList;
    }

    public static void saveToken(String txId, String token) {
        String enval = null;
        try {
            enval = BGAES.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Token(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Clearing first keeps the token file to one entry, which loadToken relies on when it
        // reads element zero.
        e.clear();
        e.putString(txId, enval);
        e.apply();



        // Token有更新，更新SDK信息
        if (BGSession.isIsInsideGame()) {
            // In inside-game mode the SDK token file is also rewritten, but only when it already
            // holds the same txId. A token for a different account is left as is.
            String[] sdkToken = BGSPHelper.loadSDKToken();
            if (sdkToken != null && sdkToken.length > 0) {
                String sdkTxId = sdkToken[0];
                if (txId.equals(sdkTxId)) {
                    BGSPHelper.saveSDKToken(txId, token);
                }
            }
        }
    }

    public static String[] loadToken() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Token(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        // With an entry present, the result is {txId, decrypted token}. Because saveToken keeps a
        // single entry, element zero of the keys and of the values belong together.
        if (map.size() > 0) {
            // If decrypt throws, this two-null array is returned, and the inside-game branch below
            // keeps it.
            String[] token = new String[2];
            try {
                token =
                        new String[]{(String) (map.keySet().toArray())[0],
                                BGAES.decrypt((String) (map.values().toArray())[0])};
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 如果内玩包，Token跳到SDK
            if (BGSession.isIsInsideGame()) {
                // When the inside game's txId matches the SDK's, the SDK copy is returned instead,
                // so the SDK's token takes precedence for the same account.
                String insideTxId = token[0];
                String[] sdkToken = BGSPHelper.loadSDKToken();
                if (sdkToken != null && sdkToken.length > 0) {
                    String sdkTxId = sdkToken[0];
                    if (insideTxId != null && insideTxId.equals(sdkTxId)) {
                        return sdkToken;
                    }
                }
            }

            return token;
        }

        // 如果内玩包，取不到游戏Token数据，跳到SDK
        if (BGSession.isIsInsideGame() && map.size() == 0 && !BGSession.isSwitching()) {
            // With no inside-game token, the SDK token is used, unless a switch is in progress; in
            // that case execution falls through to return null.
            return loadSDKToken();
        }

        return null;
    }

    private static String[] loadSDKToken() {
        Context context = BGSession.getApplicationContext();

        // Uses the base name rather than getSP_Token, so this reads the SDK's own token file in
        // either mode.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_Token, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        if (map.size() > 0) {
            String[] token = new String[2];
            try {
                token =
                        new String[]{(String) (map.keySet().toArray())[0],
                                BGAES.decrypt((String) (map.values().toArray())[0])};
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same shape as loadToken: {txId, token}, two nulls if decryption threw, or null when
            // the file is empty.
            return token;
        }
        return null;
    }

    private static void saveSDKToken(String txId, String token) {
        String enval = null;
        try {
            enval = BGAES.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_Token, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Clears the SDK file so that it, too, holds one token.
        e.clear();
        e.putString(txId, enval);
        e.apply();
    }

    public static void clearToken() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Token(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Empties only the current mode's token file. In inside-game mode the SDK file is not
        // touched.
        e.clear();
        e.apply();
    }

    public static void clearAccount(String account) {
        Context   context  = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        for(String key : map.keySet()){
            // Matches on the text after the first comma, the same split loadAccountHistory uses.
            // Each match is removed with its own apply.
            if(key.substring(key.indexOf(",") + 1).equals(account)){
                sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_History(), Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.remove(key);
                e.apply();
            }
        }
    }

    public static void saveAndUpdateHotFixPathInfo(List<Patch> patchs) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_HotFix(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Replaces the whole patch list. Patches that share an md5 keep only the last file.
        e.clear();
        for (Patch patch : patchs) {
            e.putString(patch.getMd5(), patch.getFile());
        }
        e.apply();
    }

    public static List<Patch> loadHotFixPathInfo() {

        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_HotFix(), Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        List<Patch> patches = new ArrayList<>();

        // Patch order follows the preferences map, not the order in which patches were saved.
        for (String key : map.keySet()) {
            Patch patch = new Patch();
            patch.setMd5(key);
            patch.setFile((String) map.get(key));
            patches.add(patch);
        }

        return patches;

    }

    public static void savePassRealnameTime(long time) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_RealName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        // Only this one value lives in the file, so clearing first drops nothing else.
        e.clear();
        e.putLong("real_name", time);
        e.apply();

    }

    public static long loadPassRealnameTime() {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_RealName(), Context.MODE_PRIVATE);
        // 0 means no pass time has been saved.
        return sharedPreferences.getLong("real_name", 0);
    }


    public static void saveCustom(String key, String val) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString(key, val);
        e.apply();
    }

    public static String loadCustom(String key) {
        Context context = BGSession.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(BGSPHelper.getSP_Custom(), Context.MODE_PRIVATE);
        // Empty string when the key is absent.
        return sharedPreferences.getString(key, "");
    }
}
