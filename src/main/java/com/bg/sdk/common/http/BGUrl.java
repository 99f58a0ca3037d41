/*
 * Holds the SDK's server addresses. Every BG_URL_ constant except BG_URL_SOCKET is
 * DOMIN_WITH_VERSION followed by a path, fixed at compile time. BGHttp swaps the DOMIN prefix for
 * REPLACE_DOMIN at request time when that field is non-empty, so the constants never change.
 * REPLACE_DOMIN and BG_URL_SOCKET are the only fields that can be reassigned at run time.
 */
package com.bg.sdk.common.http;

public class BGUrl {
    /**
     * As a compile-time constant it is inlined into other classes, so changing it means
     * recompiling them; BGHttp matches this exact text when swapping domains.
     */
    public static final String DOMIN                    = "https://api.example";// 基础URL

    /**
     * Fix20200611 also builds its account URL from this, so every endpoint shares the /v2 segment.
     */
    public static final String DOMIN_WITH_VERSION       = DOMIN + "/v2";// 基础URL
    /**
     * Empty means no swap; any other value replaces the DOMIN text in every URL passed through
     * BGHttp.
     */
    public static String REPLACE_DOMIN                  = "";//能够被修改，根据不同条件去替换DOMIN

    /**
     * Not built on DOMIN, so REPLACE_DOMIN cannot change it; it changes only by assignment.
     */
    public static String BG_URL_SOCKET                  = "ws://socket.example";//能够被修改，指向其它socket服务
    public static final String BG_URL_REPORT_CONFIG     = DOMIN_WITH_VERSION + "/report/config";// 初始化配置接口
    public static final String BG_URL_REPORT_CH         = DOMIN_WITH_VERSION + "/report/channelLog";// 渠道数据接口
    public static final String BG_URL_PHONE_LOGIN       = DOMIN_WITH_VERSION + "/user/phone";// 短信登录
    public static final String BG_URL_ENTER_GAME        = DOMIN_WITH_VERSION + "/report/roleEnterGame";// 进入游戏
    public static final String BG_URL_ROLE_ONLINE_TIME  = DOMIN_WITH_VERSION + "/report/roleOnlineTime";// 在线奖励
    public static final String BG_URL_QUERY_USER_INFO   = DOMIN_WITH_VERSION + "/user/getInfo";// 查询用户信息
    public static final String BG_URL_MINI_GAME         = DOMIN_WITH_VERSION + "/util/miniGame";// 查询玩一玩信息
    public static final String BG_URL_ROLE_CREATE       = DOMIN_WITH_VERSION + "/report/roleCreate";// 创建角色
    public static final String BG_URL_ROLE_UPGRADE      = DOMIN_WITH_VERSION + "/report/roleUpgrade";// 角色升级
    public static final String BG_URL_QUICK_DATA        = DOMIN_WITH_VERSION + "/report/quickData";// 玩一玩数据上报
    public static final String BG_URL_USER_AGREEMENT    = DOMIN_WITH_VERSION + "/h5/protocol";// 用户协议
    public static final String BG_URL_REALNAME          = DOMIN_WITH_VERSION + "/util/realNameSwitch";// 实名认证开关
    public static final String BG_URL_SEND_CODE         = DOMIN_WITH_VERSION + "/verify/send";// 发送短信接口
    public static final String BG_URL_LOGIN             = DOMIN_WITH_VERSION + "/user/login";//登录接口
    public static final String BG_URL_LOGIN_OUT         = DOMIN_WITH_VERSION + "/user/loginOut";// 登出接口
    public static final String BG_URL_INIT              = DOMIN_WITH_VERSION + "/init/init";//初始化接口
    public static final String BG_URL_PAY_CARD          = DOMIN_WITH_VERSION + "/payment/payChooseInfo";//支付渠道
    public static final String BG_URL_PAY_ORDER         = DOMIN_WITH_VERSION + "/payment/createOrder";  //创建订单
    public static final String BG_URL_PAY_SWH           = DOMIN_WITH_VERSION + "/payment/swh";//微信H5支付
    public static final String BG_URL_ORDER_STATUS      = DOMIN_WITH_VERSION + "/payment/checkOrderStatus";//查询订单支付状态
    public static final String BG_URL_FAST_ACCOUNT      = DOMIN_WITH_VERSION + "/user/fastAccount";//一键转账号
    public static final String BG_URL_CHECK_AI          = DOMIN_WITH_VERSION + "/user/checkAntiIndulgence";//检测防沉迷
    public static final String BG_URL_CHECK_VERSION     = DOMIN_WITH_VERSION + "/util/checkVersion";//查询版本
    public static final String BG_URL_SMS_ALTER_PASSWORD= DOMIN_WITH_VERSION + "/user/modify";//更改密码
    public static final String BG_URL_REPORT_ACTION     = DOMIN_WITH_VERSION + "/report/actionLog";//上报数据接口
    public static final String BG_URL_FORCE_UPDATE      = DOMIN_WITH_VERSION + "/popup/forceUpgrade";//强制更新接口
    public static final String BG_URL_USER_FEEDBACK     = DOMIN_WITH_VERSION + "/report/userFeedback";//用户反馈
    public static final String BG_URL_SHORTCUT          = DOMIN_WITH_VERSION + "/util/quickApp";//桌面快捷方式
    /**
     * BGHotFixManager.requetPatch posts device parameters here and reads is_hot_fix,
     * is_remove_patch and patchs from the response's data.
     */
    public static final String BG_URL_HOT_FIX           = DOMIN_WITH_VERSION + "/util/hotUpdate";//热修复
    public static final String BG_URL_LOG               = DOMIN_WITH_VERSION + "/report/log";


    /**
     * Not prefixed by DOMIN, so a domain swap in BGHttp leaves it unchanged.
     */
    public static final String URL_USER_AGREEMENT       = "http://www.api.example/static/privacy.html";//用户协议
}
