package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

/**
 * Base channel contract: every hook is a no-op, so a subclass overrides only what it needs.
 */
public abstract class ITXApi {
    /**
     * 渠道信息，唯一，表明当前渠道
     */
    public String channelInfo = "";

    /**
     * application中渠道初始化方法
     *
     * @param application application
     */
    public void appInit(Application application) {
    }

    /**
     * 初始化方法：如果sdk中当前渠道还有别的初始化(如：配置),则写在该方法中
     *
     * @param initListener 第三方指定的初始化监听
     */
    public void mainInit(Activity gameMainActivity, int screenOrientation, final ITXInitListener initListener) {
    }

    /**
     * 登录方法
     *
     * @param loginListener 登录监听
     */
    public void login(final ITXLoginListener loginListener) {
    }


    /**
     * 支付方法
     *
     * @param orderEntity 传入参数
     */
    public void pay(ITXOrderEntity orderEntity) {
    }

    /**
     * 注销方法
     */
    public void loginOut() {

    }

    /**
     * 游戏内退出
     *
     * @param exitGameListener 游戏内退出回调监听
     */
    public void exit(ITXExitGameListener exitGameListener) {
    }

    /**
     * 上报方法
     *
     * @param dataEntity 上报实体
     */
    public void reportData(ITXDataEntity dataEntity) {


    }

    /**
     * 扩展
     */
    public void extraEvent() {

    }

    /**
     * 生命周期
     */
    public void onCreate(Bundle saveInstanceState) {
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onResume() {

    }


    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }


    /**
     * onActivityResult方法
     *
     * @param activity activity
     * @param req      req
     * @param res      res
     * @param intent   intent
     */
    public void onActivityResult(Activity activity, int req, int res, Intent intent) {

    }

    /**
     * onNewIntent
     *
     * @param intent intent
     */
    public void onNewIntent(Intent intent) {

    }

    /**
     * onRequestPermissionsResult
     *
     * @param activity     activity
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Deprecated
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Forwards to the current channel's one-argument hook, not this instance's, and drops the
        // activity. The channel is whatever ITXChannelManager holds at call time, which may have
        // been replaced after init.
        ITXChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }
}
