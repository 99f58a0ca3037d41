/*
 * Static helpers that turn SDK and game events into HTTP POSTs, each starting from the device
 * parameter map and adding the fields for one endpoint. Results come back asynchronously through
 * BGSDKListener callbacks. Some callbacks only log; role and activation reports also notify the
 * listener set through setListener, and config and log reports notify the caller. Login state in
 * BGSession supplies the user id and token where present, and role reports are dropped without it.
 * Channel logs issued before permission handling finishes are kept in a list and sent later by a
 * single background thread.
 */
package com.bg.sdk.report;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class BGReportAction {

    public static final String INIT = "init";
    public static final String START = "start";
    public static final String REG = "reg";
    public static final String ROLE_CREATE = "role_create";
    public static final String ROLE_UPGRADE = "role_upgrade";
    public static final String PAY = "pay";
    public static final String ACTIVE = "active";

    /**
     * Shared by role and activation reports, whose callbacks pass a null map and a readable
     * message in the code argument instead of an error code.
     */
    private static BGSDKListener mListener;
    Timer timer = new Timer();
    /**
     * 设置上报结果回调
     *
     * @param listener
     */
    public static void setListener(BGSDKListener listener){
        mListener=listener;
    }
    public static void reportConfig(BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        BGHttp.post(BGUrl.BG_URL_REPORT_CONFIG, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                // A non-200 code leaves the stored report config unchanged. The caller's listener
                // is still always called and must not be null.
                if (code.equals(BGErrorCode.SUCCESS)) {
                    // The response's data entry is turned back into a string and parsed by Gson,
                    // so it must be JSON-shaped; the parsed result replaces the config held by the
                    // session.
                    BGReportConfig rc = new Gson().fromJson(map.get("data").toString(), BGReportConfig.class);
                    BGSession.setReportConfig(rc);
                }
                listener.onFinish(map, code);
            }
        });
    }

    public static void reportActionLog(BGDataEntity dataEntity) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("log_type", "INFO");
        // Any type without a case here, including the role types, leaves event as an empty string,
        // and that empty string is still sent.
        String event = "";
        switch (dataEntity.getDataType()){
            case  BGDataEntity.REPORT_SPLASH_START:
                event = "splash_screen_start";
                break;
            case  BGDataEntity.REPORT_SPLASH_FINISH:
                event = "splash_screen_finish";
                break;
            case BGDataEntity.REPORT_LOADING_START:
                event = "loading_start";
                break;
            case BGDataEntity.REPORT_LOADING_FINISH:
                event = "loading_finish";
                break;
            case BGDataEntity.REPORT_LOGIN_PAGE:
                event = "login_page";
                break;
            case BGDataEntity.REPORT_SHOW_LOGIN_VIEW:
                event = "show_login_view";
                break;
            case BGDataEntity.REPORT_CLOSE_LOGIN_VIEW:
                event = "close_login_view";
                break;
        }
        params.put("event", event);
        params.put("create_time", dataEntity.getDataCreateTime()+"");

        BGHttp.post(BGUrl.BG_URL_REPORT_ACTION, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if(code.equals(BGErrorCode.SUCCESS)){
                    BGLog.d("上报行为日志成功");
                }else{
                    BGLog.d("上报行为日志失败");
                }
            }
        });
    }


    public static void reportRoleInfo(BGDataEntity dataEntity) {
        // A login is required because tx_id and token below come from the login info; without it
        // nothing is sent and no listener is called.
        if(BGSession.getLoginInfo()==null){
            BGLog.d("角色上报失败---请登录");
            return;
        }

        Map<String, String> params = BGParamsHelper.deviceParams();
        // Every missing role or server field is sent as an empty string rather than left out.
        params.put("role_id", dataEntity.getRoleId() == null ? "" : dataEntity.getRoleId());
        params.put("role_name", dataEntity.getRoleName() == null ? "" : dataEntity.getRoleName());
        params.put("role_level", dataEntity.getRoleLevel() == null ? "" : dataEntity.getRoleLevel());
        params.put("server_key", dataEntity.getServerId() == null ? "" : dataEntity.getServerId());
        params.put("server_name", dataEntity.getServerName() == null ? "" : dataEntity.getServerName());

        params.put("origin_srver_id", dataEntity.getOriginSrverId() == null ? "" : dataEntity.getOriginSrverId());
        params.put("origin_server_name", dataEntity.getOriginServerName() == null ? "" : dataEntity.getOriginServerName());
        params.put("server_zone_id", dataEntity.getServerZoneId() == null ? "" : dataEntity.getServerZoneId());
        params.put("server_unique_id", dataEntity.getServerUniqueId() == null ? "" : dataEntity.getServerUniqueId());
        params.put("role_unique_id", dataEntity.getRoleUniqueId() == null ? "" : dataEntity.getRoleUniqueId());

        params.put("create_time", dataEntity.getDataCreateTime() + "");
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        Map<String, Object> ext = dataEntity.getExt();
        // An exception while copying is swallowed: entries copied before it stay and the report is
        // still sent.
        try {
            // Extra entries go in after the standard keys, so a duplicate key overrides them; each
            // value becomes a string, and null becomes "null".
            if (ext != null && ext.size() > 0) {
                Set<String> keys = ext.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = ext.get(key) + "";
                    params.put(key, value);
                }
            }
        } catch (Exception e) {
        }

        String url = "";
        int type = dataEntity.getDataType();
        String typeDes = "";
        // Type 1 goes to the create endpoint, 3 to enter game and 2 to upgrade, while any other
        // type keeps url and typeDes empty; for example, type 2 logs "角色升级上报--成功" on success.
        switch (type) {
            case BGDataEntity.REPORT_CREATE_ROLE:
                url = BGUrl.BG_URL_ROLE_CREATE;
                typeDes = "创建";
                break;
            case BGDataEntity.REPORT_ENTER_GAME:
                url = BGUrl.BG_URL_ENTER_GAME;
                typeDes = "进入游戏";
                break;
            case BGDataEntity.REPORT_UPDATE_ROLE:
                url = BGUrl.BG_URL_ROLE_UPGRADE;
                typeDes = "升级";
                break;
        }

        final String succuess = "角色"+typeDes+"上报--成功";
        final String fail="角色"+typeDes+"上报--失败";

        // The callback only tells success apart from any other code; the response map is not
        // passed on.
        BGHttp.post(url, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLog.d(succuess);
                    if(mListener!=null){
                        mListener.onFinish(null,succuess);
                    }
                } else {
                    BGLog.d(fail);
                    if(mListener!=null){
                        mListener.onFinish(null,fail);
                    }
                }
            }
        });
    }


    public static void requestGameStart() {
        // Activation posts only the device parameters, to the versioned domain path /device/start,
        // and needs no login.
        BGHttp.post(BGUrl.DOMIN_WITH_VERSION + "/device/start", BGParamsHelper.deviceParams(), false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLog.d("激活上报成功");
                    if(mListener!=null){
                        mListener.onFinish(null,"激活上报成功");
                    }
                } else {
                    BGLog.d("激活上报失败");
                    if(mListener!=null){
                        mListener.onFinish(null,"激活上报失败");
                    }
                }
            }
        });
    }

    /**
     * Does nothing; BGReportManager's online timer still calls it every minute.
     */
    @Deprecated
    public static void reportOnline() {

    }

    public static void reportLog(String content, String logType, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // tx_id is added only when logged in; the log is sent either way.
        if (BGSession.getLoginInfo() != null) {
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
        }
        params.put("log_type", logType);
        params.put("content", content);
        BGHttp.post(BGUrl.BG_URL_LOG, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLog.d("上报日志成功");
                } else {
                    BGLog.d("上报日志失败");
                }
                // listener may be null here, unlike in reportConfig.
                if(listener!=null){
                    listener.onFinish(map,code);
                }
            }
        });
    }


    /**
     * Created on the first reportChLog call made before permission handling ends; later calls find
     * it non-null and only add to chLogs.
     */
    static Thread chReportThread;
    /**
     * Each entry is an sdk_type and event pair waiting for permission handling to end.
     */
    private static List<Map<String,String>> chLogs = new CopyOnWriteArrayList<>();

    /**
     * synchronized keeps two early callers from both seeing chReportThread as null and starting
     * two workers.
     */
    public static synchronized void reportChLog(final String sdkType, final String event) {
        if(!BGSession.isIsDealPermission()) {
            Map<String,String> map = new HashMap<>();
            map.put("sdk_type",sdkType);
            map.put("event",event);
            // Written from the calling thread while the worker may be reading the list, so the
            // worker walks a copy of it.
            chLogs.add(map);

            if(chReportThread==null){
                chReportThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Spins without sleeping until the session flag flips, then sends each
                        // queued pair once, in insertion order.
                        while (!BGSession.isIsDealPermission()){

                        }
                        for(Map<String,String> data:chLogs){
                            // Queued pairs take the same chLog path used for events that arrive
                            // after permission handling.
                            chLog(data.get("sdk_type"),data.get("event"));
                        }
                    }
                });
                chReportThread.start();
            }
        }else{
            // Once permission handling is done, the event is posted directly with no queueing.
            chLog(sdkType,event);
        }
    }

    /**
     * event must be non-null because equals is called on it; tx_id is attached only to REG events,
     * and only when logged in.
     */
    private static void chLog(final String sdkType, final String event) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("sdkType", sdkType);
        params.put("event", event);
        if (event.equals(REG)&&BGSession.getLoginInfo()!=null) {
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
        }
        BGHttp.post(BGUrl.BG_URL_REPORT_CH, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLog.d("上报渠道跟踪日志成功");
                } else {
                    BGLog.d("上报渠道跟踪日志失败");
                }
            }
        });
    }

    /**
     * Payment events skip the permission queue in reportChLog and are posted at once, with the
     * amount passed through as text.
     */
    public static void reportChLogPay(String sdkType, String money) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("sdkType", sdkType);
        params.put("event", PAY);
        if (BGSession.getLoginInfo() != null) {
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
        }
        params.put("money", money);
        BGHttp.post(BGUrl.BG_URL_REPORT_CH, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                if (code.equals(BGErrorCode.SUCCESS)) {
                    BGLog.d("上报渠道跟踪日志成功");
                } else {
                    BGLog.d("上报渠道跟踪日志失败");
                }
            }
        });
    }


    /**
     * The caller's listener receives the raw response directly; tx_id and token are sent only when
     * a login exists.
     */
    public static void chQuickDebug(final BGSDKListener bgsdkListener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        if (BGSession.getLoginInfo() != null) {
            params.put("tx_id", BGSession.getLoginInfo().getUserId());
            params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        }

        BGHttp.post(BGUrl.BG_URL_QUICK_DATA, params, false, bgsdkListener);

    }


}
