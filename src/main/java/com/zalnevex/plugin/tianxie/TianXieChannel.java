/*
 * Adapts the PYWPlugin channel calls to ITXUnionSDK. init keeps the Activity and registers the
 * SDK's init and logout listeners. login turns the SDK's login result into UserParams.
 * getRoleMessage caches role and server fields that pay later reuses for the order. The isFirst
 * flag is shared between login and role reporting, so the first role report after each login is
 * marked differently. SDK-side logouts are announced through the callback given to setCallback,
 * while the Activity lifecycle hooks do nothing.
 */
package com.zalnevex.plugin.tianxie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;
import com.prisara.union.listener.ITXLoginOutListener;
import com.zalnevex.entity.UserParams;
import com.zalnevex.plugin.PYWPlugin;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TianXieChannel extends PYWPlugin {

    private Activity act;

    /**
     * Each field holds the callback from the latest call of its method and replaces the one kept
     * before.
     */
    private PYWPluginExecutor.executeCallback initcallback, gameExitcallback, paycallback,
            logoutcallback, logincallback;


    /**
     * Must be set through setCallback before the SDK reports a logout, because the logout listener
     * in init calls it directly.
     */
    private PYWPluginExecutor.Callback sdklogoutcallback;

    /**
     * serverID, sername, roleID, rolename and level stay null until getRoleMessage first runs, and
     * pay copies whatever they hold at that moment.
     */
    private String mOrderID ,serverID ,sername ,roleID,rolename,level;
    /**
     * Starts true, is set back to true on every login success and is cleared after each role
     * report.
     */
    private boolean isFirst = true;

    @Override
    public String getCategory(Context context) {
        return "channel";
    }

    @Override
    public String getName(Context context) {
        return "tianxie";
    }

    @Override
    public int getVersion(Context context) {
        return 0;
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void init(Context context, HashMap config, final PYWPluginExecutor.executeCallback callback) {
        initcallback = callback;
        // The context must be an Activity, since the cast throws ClassCastException otherwise.
        act = (Activity) context;
        // Init success reaches the caller with a null payload, and a logout started by the SDK or
        // by logout() is forwarded to sdklogoutcallback.
        ITXUnionSDK.mainInit(act, 0, new ITXInitListener() {
            @Override
            public void onInitFinish(Object result) {
                initcallback.onExecutionSuccess(null);
            }
        }, new ITXLoginOutListener() {
            @Override
            public void loginOutSuccess(Object o) {
                sdklogoutcallback.onCallback(null);
            }

            @Override
            public void loginOutFail(Object o) {

            }
        });

    }

    /**
     * On success the caller gets UserParams. On failure it gets code 0 and a message. If building
     * the JSON throws, the exception is printed and neither callback method runs.
     */
    public void login(Context context, HashMap<String, Object> userParam, final PYWPluginExecutor.executeCallback callback) {
        logincallback = callback;
        ITXUnionSDK.login(new ITXLoginListener() {
            @Override
            public void loginSuccess(ITXLoginEntity entity) {
                // Resetting the flag here makes the next getRoleMessage after this login send data
                // type 3 again.
                isFirst = true;
                String token = entity.getAuthorizeCode();
                String tx_id = entity.getUserId();
                String ad_position_id = entity.getAdPositionId();
                String package_id = entity.getPackageId();
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("token", token);//token验证token
                    json.put("tx_id", tx_id);//userid
                    json.put("ad_position_id", ad_position_id);//平台广告ID
                    json.put("package_id", package_id);//渠道包ID
                    UserParams userParams = new UserParams();
                    userParams.setSdkUserID(tx_id);
                    // The token field carries the whole JSON object, not just the authorize code,
                    // for example {"token":..., "tx_id":..., "ad_position_id":...,
                    // "package_id":...}, so the receiver must parse it.
                    userParams.setToken(json.toString());
                    userParams.setSuc(true);
                    logincallback.onExecutionSuccess(userParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void loginFail(Object o) {
                logincallback.onExecutionFailure(0, "登录失败");
            }
        });
    }

    public void getRoleMessage(Context context, HashMap gameRole, PYWPluginExecutor.executeCallback callback) {
        // A missing key counts as empty, so it takes the "1" default.
        serverID = gameRole.get("serverArea") == null || TextUtils.isEmpty(gameRole.get("serverArea") + "") ? "1" : gameRole.get("serverArea") + "";
        roleID = gameRole.get("roleid") == null || TextUtils.isEmpty(gameRole.get("roleid") + "") ? "1" : gameRole.get("roleid") + "";
        // Unlike server and role id, a missing or empty level falls back to an empty string, not
        // "1".
        level = gameRole.get("roleLevel") == null || TextUtils.isEmpty(gameRole.get("roleLevel") + "") ? "" : gameRole.get("roleLevel") + "";
        // Here no null check is made, so a missing key turns into the four-letter string "null"
        // through concatenation.
        rolename = gameRole.get("roleName") + "";
        sername = gameRole.get("serverAreaName") + "";

        // The first report after each login goes out as data type 3 and every later one as type 2.
        if (isFirst) {
            //首次角色上报
            ITXUnionSDK.reportData(
                    ITXDataEntity.create()
                            .setDataType(3)
                            .setRoleId(roleID)
                            .setRoleName(rolename)
                            .setRoleLevel(level)
                            .setServerId(serverID)
                            .setServerName(sername)
                            .setOriginServerName(sername)
                            .setOriginSrverId(serverID)
                            .setServerUniqueId(serverID)
                            .setRoleUniqueId(roleID)
                            .setServerZoneId(sername)
            );
        } else {
            //之后的角色上报
            ITXUnionSDK.reportData(
                    ITXDataEntity.create()
                            .setDataType(2)
                            .setRoleId(roleID)
                            .setRoleName(rolename)
                            .setRoleLevel(level)
                            .setServerId(serverID)
                            .setServerName(sername)
                            .setOriginServerName(sername)
                            .setOriginSrverId(serverID)
                            .setServerUniqueId(serverID)
                            .setRoleUniqueId(roleID)
                            .setServerZoneId(sername)
            );
        }
        // This runs after either branch, so only the first report following a login can be type 3.
        isFirst = false; //之后不再是首次上报
    }

    //游戏充值
    public void pay(Context context, HashMap gamepayparam, PYWPluginExecutor.executeCallback callback) {
        paycallback = callback;
        // Each missing key becomes the string "null" here rather than null.
        String productId = gamepayparam.get("productId") + "";
        String price = gamepayparam.get("price") + "";//RMB元单位
        mOrderID = gamepayparam.get("orderID") + "";//你的订单号
        String productName = gamepayparam.get("productName") + "";//商品描述
        // The price is read as whole yuan and sent in fen. For example, "6" becomes 600, while
        // "6.5" or a missing price ("null") makes Integer.parseInt throw NumberFormatException
        // before the SDK is called. The trade number and custom data come from channel_order_sn
        // and channel_order_info, not from orderID.
        ITXUnionSDK.pay(
                ITXOrderEntity.create()
                        .setMoney(Integer.parseInt(price) * 100)//单位为分
                        .setProductName(productName)
                        .setRoleLevel(level)
                        .setRoleName(rolename)
                        .setServerId(serverID)
                        .setServerName(sername)
                        .setTradeNo(gamepayparam.get("channel_order_sn") + "")
                        .setProductValue("60")
                        .setRoleId(roleID)
                        .setOriginServerName(sername)
                        .setOriginSrverId(serverID)
                        .setProductId(productId)
                        .setServerZoneId(sername)
                        .setCustom(gamepayparam.get("channel_order_info") + "")
        );
    }

    //游戏注销
    public void logout(Context context, HashMap exitInfo, PYWPluginExecutor.executeCallback callback) {
        logoutcallback = callback;
        // Completion does not come back through logoutcallback. It goes through the logout
        // listener registered in init, which calls sdklogoutcallback.
        ITXUnionSDK.loginOut();
    }

    //游戏退出
    public void gameExit(Context context, HashMap uiparam, PYWPluginExecutor.executeCallback callback) {
        gameExitcallback = callback;
        // Once the SDK's exit flow finishes, the listener ends the whole process.
        ITXUnionSDK.exit(new ITXExitGameListener() {
            @Override
            public void onExitFinish(Object o) {
                // This kills the process by its own pid and then calls System.exit(0), so no code
                // after this listener runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }


    //退出登录回调
    public void setCallback(Context context, PYWPluginExecutor.Callback callbackfun) {
        // This callback is the one the init logout listener calls with a null argument when the
        // SDK reports a successful logout.
        sdklogoutcallback = callbackfun;
    }

    //显示悬浮条
    public void showFloatView() {

    }

    //隐藏悬浮条
    public void hideFloatView() {

    }
}
