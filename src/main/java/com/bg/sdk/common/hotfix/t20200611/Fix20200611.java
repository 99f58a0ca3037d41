/*
 * Refreshes the saved account history from the server once. replaceAccount stops if the
 * is_fix_20200611 marker is set or no token is stored. Otherwise it posts all saved accounts with
 * tx_id and token, and updateAccount writes back the returned account_list, setting the marker
 * only after every entry is saved.
 */
package com.bg.sdk.common.hotfix.t20200611;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.login.BGLoginInfoManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 把之前存储在SP中的历史账号刷新成服务器返回的内容，只处理一次。
 */
public class Fix20200611 {

    public static void replaceAccount() {
        try {
            //先判断是不是已经做过了这次修复
            String is_fix = BGSPHelper.loadCustom("is_fix_20200611");
            // Errors while reading the marker are swallowed so the refresh still runs; an empty
            // history sends nothing and leaves the marker unset, so the check repeats on later
            // calls.
            if (is_fix != null && is_fix.length() > 0) {
                //代表已经处理过这个逻辑，就不再处理
                return;
            }
        } catch (Exception e) {

        }
        try {
            List<Map<String, String>> list = BGLoginInfoManager.loadAccountHistory();
            String[] tokens = BGSPHelper.loadToken();
            if(tokens == null){
                //说明还未登录过，不需要处理，直接返回就行了
                return;
            }
            String txId = tokens[0];
            String token = tokens[1];
            if (list != null && list.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (Map<String, String> map : list) {
                    // Each history entry is a map whose first key is the account and first value
                    // the password; two entries give a,p1|b,p2| with a trailing bar.
                    String account = "" + map.keySet().toArray()[0];
                    String pwd = "" + map.values().toArray()[0];
                    sb.append(account)
                            .append(",")
                            .append(pwd)
                            .append("|");
                }
                BGLog.e("Fix20200611 =======:" + list.size());
                Map<String, String> params = BGParamsHelper.deviceParams();
                params.put("tx_id", txId);
                params.put("token", token);
                params.put("account_list", sb.toString());

                String url = BGUrl.DOMIN_WITH_VERSION + "/user/getAccountList";
                BGHttp.post(url, params, false, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> data, String code) {
                        // The response code is not checked; only a data object holding an
                        // account_list array leads to an update.
                        JSONObject jsonObject = (JSONObject) data.get("data");
                        if (jsonObject != null) {
                            JSONArray accountList = jsonObject.optJSONArray("account_list");
                            if (accountList != null) {
                                BGLog.e("" + accountList.length());
                                updateAccount(accountList);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * An exception mid-loop is rethrown before the marker is saved, so entries already written
     * stay and the fix runs again next time.
     */
    public static void updateAccount(JSONArray accountList) {
        try {
            for (int i = 0; i < accountList.length(); i++) {
                JSONObject jo = accountList.optJSONObject(i);
                String account = jo.optString("account");
                String phone = jo.optString("phone");
                String password = jo.optString("password");
                BGLoginInfoManager.saveLoginInfoHistory(account, password);
            }
            //然后存储已经对这些账号进行过修复处理
            BGSPHelper.saveCustom("is_fix_20200611", "1");
        } catch (Exception e) {
            throw e;
        }


    }
}
