/*
 * Holds the configuration returned by the init request; BGInitAction fills it with Gson from the
 * response's "data" entry and BGSession keeps it. Gson matches JSON keys to these field names and
 * builds the object through the implicit no-arg constructor. So a key missing from the response
 * leaves the field at its start value: the stated default where one is given, 0 for plain ints,
 * and null for uninitialised strings and objects. Most fields are only read through getters; a few
 * setters and the router status methods let other code change values after parsing.
 */
package com.bg.sdk.init;

import com.bg.sdk.common.incrementalupdate.bean.BGIncreUpdateInfo;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;

public class BGInitModel {
    private int id;
    private int is_game;//是否展示温馨提示和游戏推荐 1展示 0 不展示

    /**
     * 是否验证实名
     */
    @Deprecated
    private int is_verify_realname;

    private int is_visitor_reg;//是否允许游客注册账号
    private int is_login;//是否开启登陆
    private String login_notice_url = "";//登录注册公告
    private String verify_realname_url = "";//实名认证html

    private int is_login_notice;//是否打开游戏获取登陆公告
    private int is_pay;//是否允许充值
    private String pay_notice = "";//充值说明
    private int is_show_logo;//是否显示logo
    private int is_show_txt;//文字
    private int skin;//皮肤配色
    private int show_bind_page;//是否展示手机号绑定页面(1展示，0不展示)
    private String box_main_url = "";//盒子入口地址

    /**
     * Null unless the response or setShortcutModel supplies one; getShortcutModel fills the gap.
     */
    private BGShortcutModel shortcutModel;


    private int is_float;//是否显示悬浮球
    private String user_url = "";//用户中心html地址
    private int is_user;//是否显示个人中心按钮
    private int is_h5_game;//是否打开h5游戏
    private String h5_game_url = "";
    private String forget_psw_customer_url = "";//忘记密码客服html

    private String router;
    private String quit_url = "";//退出游戏地址
    private int is_auto_login;//是否自动登陆
    /**
     * Besides the response, only setRouterStatus (to 1) and resetRouterStatus (to 0) change this;
     * setRouter leaves it as it is.
     */
    private int is_get_router;//路由是否获取
    /**
     * Stays 1 when the response has no ad_platform key.
     */
    private int ad_platform = 1;//广告平台
    /**
     * Unlike most strings here it has no start value, so it stays null until the response or
     * setFloat_icon_url sets it.
     */
    private String float_icon_url;
    /**
     * Starts at 1 and has no setter, so only the response can change it.
     */
    private int is_save_account = 1;

    private int is_tx_login = 0;
    private int is_recommend;
    private String recommend_url = "";
    private int is_quit;

    /**小游戏相关*/
    private int is_find;
    private String find_url = "";
    private int is_vip;
    private String vip_url = "";

    /**悬浮球相关*/
    private String float_ex_url = "";
    private int is_news;
    private String news_url = "";
    private int is_gift_package;
    private String gift_package_url = "";
    private int is_coupon;
    private String coupon_url = "";//优惠券地址
    private int is_website;
    private String website_url="";//官网
    private int is_share;
    private String share_url="";//分享

    private String qq = "";
    private int is_must_realname;

    private String splash_recommend_url = "";//闪屏推荐界面
    private int is_splash_recommend;

    private String bbs_url = "";//论坛H5地址
    private int is_customer;//是否显示客服按钮

    private int qq_group_switch;//群聊开关
    private String customer_url = "";//客服H5页面
    private int is_bbs;//是否展示论坛
    private String log_level = "";//日志等级
    private String contact_content = "";//联系客服内容
    private String protocal_url = "";//用户协议html
    private String updated_at = "";//更新时间

    /**
     * The defaults in this group (1, 0, 1, no object, 0) are what callers see when the response
     * omits the key.
     */
    private int is_use_new_pay = 1;//是否使用新版支付系统
    private int is_use_incre_update = 0;//是否使用增量更新系统
    private int is_show_incre_update_pop = 1;//是否显示增量更新弹窗(1显示)
    private BGIncreUpdateInfo increUpdateInfo;
    private int is_use_shortcut_config = 0;//是否支持查询快捷方式配置

    /**
     * Apart from the two lazy object getters, needUpdateFloatIcon and the router status methods,
     * every accessor below reads or writes one field directly with no checks.
     */
    public int getIs_use_shortcut_config() {
        return is_use_shortcut_config;
    }

    public void setIs_use_shortcut_config(int is_use_shortcut_config) {
        this.is_use_shortcut_config = is_use_shortcut_config;
    }

    /**
     * Creates an empty model on first call when none was parsed or set, and keeps it. Later calls
     * return that same object, so this getter never returns null.
     */
    public BGShortcutModel getShortcutModel() {
        if(shortcutModel == null){
            shortcutModel = new BGShortcutModel();
        }
        return shortcutModel;
    }

    public void setShortcutModel(BGShortcutModel shortcutModel) {
        this.shortcutModel = shortcutModel;
    }

    public int getIs_use_incre_update() {
        return is_use_incre_update;
    }

    public void setIs_use_incre_update(int is_use_incre_update) {
        this.is_use_incre_update = is_use_incre_update;
    }

    /**
     * Same lazy creation as getShortcutModel: an empty info object is made once and kept.
     */
    public BGIncreUpdateInfo getIncreUpdateInfo() {
        if(increUpdateInfo == null){
            increUpdateInfo = new BGIncreUpdateInfo();
        }
        return increUpdateInfo;
    }

    public void setIncreUpdateInfo(BGIncreUpdateInfo increUpdateInfo) {
        this.increUpdateInfo = increUpdateInfo;
    }

    public int getIs_show_incre_update_pop() {
        return is_show_incre_update_pop;
    }

    public void setIs_show_incre_update_pop(int is_show_incre_update_pop) {
        this.is_show_incre_update_pop = is_show_incre_update_pop;
    }

    public int getIs_use_new_pay() {
        return is_use_new_pay;
    }

    public void setIs_use_new_pay(int is_use_new_pay) {
        this.is_use_new_pay = is_use_new_pay;
    }

    /**
     * True when the given url differs from the stored one, including when nothing is stored yet.
     * Example: stored "a.png" and given "b.png" gives true, while given "a.png" gives false.
     * netUrl must not be null, since equals is called on it.
     */
    public boolean needUpdateFloatIcon(String netUrl) {
        return !netUrl.equals(float_icon_url);
    }

    public int getIs_save_account() {
        return is_save_account;
    }



    public String getFloat_icon_url() {
        return float_icon_url;
    }

    public void setFloat_icon_url(String float_icon_url) {
        this.float_icon_url = float_icon_url;
    }

    public int getIs_get_router() {
        return is_get_router;
    }

    public void resetRouterStatus(){
        this.is_get_router = 0;
    }

    public void setRouterStatus(){
        this.is_get_router = 1;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public int getIs_game() {
        return is_game;
    }

    public void setIs_game(int is_game) {
        this.is_game = is_game;
    }

    public String getBox_main_url() {
        return box_main_url;
    }

    public void setBox_main_url(String box_main_url) {
        this.box_main_url = box_main_url;
    }

    /**
     * The field is deprecated but can still be written here and by the response.
     */
    public void setIs_verify_realname(int is_verify_realname) {
        this.is_verify_realname = is_verify_realname;
    }

    public void setFloat_ex_url(String float_ex_url) {
        this.float_ex_url = float_ex_url;
    }

    public int getIs_splash_recommend() {
        return is_splash_recommend;
    }

    public String getSplash_recommend_url() {
        return splash_recommend_url;
    }

    public int getAd_platform() {
        return ad_platform;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getVip_url() {
        return vip_url;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setVip_url(String vip_url) {
        this.vip_url = vip_url;
    }

    public int getIs_tx_login() {
        return is_tx_login;
    }

    public String getFloat_ex_url() {
        return float_ex_url;
    }

    public int getIs_website() {
        return is_website;
    }

    public int getIs_share() {
        return is_share;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getIs_find() {
        return is_find;
    }

    public int getIs_quit() {
        return is_quit;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public String getQq() {
        return qq;
    }

    public String getQuit_url() {
        return quit_url;
    }

    public String getFind_url() {
        return find_url;
    }

    public String getRecommend_url() {
        return recommend_url;
    }

    public int getIs_must_realname() {
        return is_must_realname;
    }



    public int getIs_h5_game() {
        return is_h5_game;
    }

    public void setIs_h5_game(int is_h5_game) {
        this.is_h5_game = is_h5_game;
    }

    public String getForget_psw_customer_url() {
        return forget_psw_customer_url;
    }

    public void setForget_psw_customer_url(String forget_psw_customer_url) {
        this.forget_psw_customer_url = forget_psw_customer_url;
    }

    public String getH5_game_url() {
        return h5_game_url;
    }

    public void setH5_game_url(String h5_game_url) {
        this.h5_game_url = h5_game_url;
    }

    public int getId() {
        return id;
    }

    public int getIs_login() {
        return is_login;
    }

    public String getLogin_notice_url() {
        return login_notice_url;
    }

    public String getVerify_realname_url() {
        return verify_realname_url;
    }

    /**
     * Returns whatever the response or setIs_verify_realname stored; the annotation changes
     * nothing at run time.
     */
    @Deprecated
    public int getIs_verify_realname() {
        return is_verify_realname;
    }

    public int getIs_login_notice() {
        return is_login_notice;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public String getPay_notice() {
        return pay_notice;
    }

    public int getIs_float() {
        return is_float;
    }

    public String getUser_url() {
        return user_url;
    }

    public int getIs_user() {
        return is_user;
    }
    public int getIs_customer() {
        return is_customer;
    }

    public String getCustomer_url() {
        return customer_url;
    }

    public int getIs_bbs() {
        return is_bbs;
    }

    public String getBbs_url() {
        return bbs_url;
    }

    public String getLog_level() {
        return log_level;
    }

    public String getContact_content() {
        return contact_content;
    }

    public int getIs_auto_login() {
        return is_auto_login;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public int getIs_show_logo() {
        return is_show_logo;
    }

    public int getIs_show_txt() {
        return is_show_txt;
    }

    public int getIs_visitor_reg() {
        return is_visitor_reg;
    }

    public int getShow_bind_page() {
        return show_bind_page;
    }

    public int getSkin() {
        return skin;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getIs_news() {
        return is_news;
    }
    public int getIs_gift_package() {
        return is_gift_package;
    }
    public int getIs_coupon() {
        return is_coupon;
    }
    public String getNews_url() {
        return news_url;
    }
    public String getGift_package_url() {
        return gift_package_url;
    }
    public String getCoupon_url() {
        return coupon_url;
    }

    /**
     * Declared down here next to its getter. Gson maps fields by name, so its place in the class
     * does not matter.
     */
    private String qq_group_link = "";//QQ群链接
    public String getQq_group_link() {
        return qq_group_link;
    }

    public int getQq_group_switch() {
        return qq_group_switch;
    }
}
