/*
 * Static entry point for the ad bridge. Every method forwards its call, with the same arguments,
 * to the ITXAdApi channel held by the ITXAdChannelManager singleton. The first call of any method
 * here creates that manager, which picks the channel by reflection. From then on all ad requests
 * and lifecycle hooks reach that one channel until setChannel swaps it. appInit and mainInit also
 * do extra work of their own: appInit records the SDK version, and mainInit may run the union
 * init. The last three forwarders are instance methods, so calling them needs an ITXAdUnionSDK
 * object, unlike the static ones.
 */
package com.prisara.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.login.BGLoginAdapter;
import com.prisara.ad.common.ITXAdChannelManager;
import com.prisara.ad.common.ITXAdLog;
import com.prisara.ad.listener.ITXAdListener;
import com.prisara.ad.listener.ITXAdViewListener;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.listener.ITXInitListener;

/**
 * 项目桥接的使用入口
 *
 */

public class ITXAdUnionSDK {
    /**
     * Logged when appInit runs and stored as the "tx_ad_sdk_version" extend parameter.
     */
    public final static String AD_VERSION = "1.0.1";

     /**
     * 广告SDK初始化
     *
     * @param application
     */
    public static void appInit(final Application application) {
        // This goes through ITXAdLog.e, so nothing is printed once ITXAdLog debug is switched off.
        ITXAdLog.e("当前广告SDK版本--:" + AD_VERSION);
        // The channel's own appInit runs before the version parameter below is added to
        // BGParamsHelper.
        ITXAdChannelManager.getInstance().Channel().appInit(application);
        // The default channel adds a second parameter, "ch_ad_sdk_version", later in mainInit, so
        // both keys end up in the extend params.
        BGParamsHelper.addExtendParams("tx_ad_sdk_version", AD_VERSION);
    }

    /**
     * 开始游戏初始化
     *
     * @param initListener 开发者提供的回调对象
     */
    public static void mainInit(Activity gameMainActivity, int oritation, final ITXInitListener initListener) {
        // The ad channel init runs first and is the only one that gets the caller's initListener.
        // The union init below has its own listener, so the caller never hears from it.
        ITXAdChannelManager.getInstance().Channel().mainInit(gameMainActivity, oritation, initListener);
        // Only when BGLoginAdapter.isUnionAd() is true does the separate union channel from
        // ITXChannelManager initialize too. The two managers hold different channels.
        if (BGLoginAdapter.isUnionAd()) {
            ITXAdLog.d("开启游戏初始化及静默注册");
            ITXChannelManager.getInstance().Channel().mainInit(gameMainActivity, oritation, new ITXInitListener() {
                @Override
                public void onInitFinish(Object data) {
                    // The init result data is ignored, and mini-game login is started as soon as
                    // union init reports finished.
                    BGMiniGameManager.getInstance().miniGameLogin();
                }
            });
        }
    }

    /**
     * 开屏广告
     *
     * @param activity
     */
    public static void doSplash(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doSplash(activity, itxAdListener);
    }

    /**
     * Banner广告
     *
     * @param activity
     */
    public static void doBanner(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doBanner(activity, itxAdListener);
    }

    /**
     * 插屏广告
     *
     * @param activity
     */
    public static void doInterstitial(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doInterstitial(activity, itxAdListener);
    }

    /**
     * 插屏视频
     *
     * @param activity
     * @param itxAdListener
     */
    public static void doInterstitialVideo(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doInterstitialVideo(activity, itxAdListener);
    }

    /**
     * 原生(信息流)广告
     *
     * @param activity
     * @param adViewType 广告展示类型 @{link ITXAdConstants#AdViewType}
     */
    public static void doNative(Activity activity, int adViewType, ITXAdViewListener itxAdViewListener) {
        // adViewType is passed through unchecked and should be one of the
        // ITXAdConstants.AdViewType values. The default channel ignores it.
        ITXAdChannelManager.getInstance().Channel().doNative(activity, adViewType, itxAdViewListener);
    }

    /**
     * 原生奖励广告
     *
     * @param activity
     * @param adViewType 广告展示类型 @{link ITXAdConstants#AdViewType}
     */
    public static void doNativeReward(Activity activity, int adViewType, ITXAdViewListener itxAdViewListener) {
        ITXAdChannelManager.getInstance().Channel().doNativeReward(activity, adViewType, itxAdViewListener);
    }

    /**
     * 原生模板广告
     *
     * @param activity
     */
    public static void doNativeTempletNormal(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doNativeTempletNormal(activity, itxAdListener);
    }

    /**
     * 高级原生(信息流)广告
     *
     * @param activity
     * @param adViewType 广告展示类型 @{link ITXAdConstants#AdViewType}
     */
    public static void doNativeAdvance(Activity activity, int adViewType, ITXAdViewListener itxAdViewListener) {
        ITXAdChannelManager.getInstance().Channel().doNativeAdvance(activity, adViewType, itxAdViewListener);
    }

    /**
     * 激励视频广告
     *
     * @param activity
     */
    public static void doRewardVideo(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doRewardVideo(activity, itxAdListener);
    }


    /**
     * The default channel answers this at once with AD_CONTENT_CLICK and null data.
     */
    public static void doContentAd(Activity activity, ITXAdListener itxAdListener) {
        ITXAdChannelManager.getInstance().Channel().doContentAd(activity, itxAdListener);
    }

    public static void doExtraAd(Activity activity, ITXAdListener itxAdListener) {
        // The public name is doExtraAd, but it calls the channel's doExtendAd. The default channel
        // answers that with AD_EXTRA_CLICK.
        ITXAdChannelManager.getInstance().Channel().doExtendAd(activity, itxAdListener);
    }

    /**
     * The host activity is expected to call each lifecycle forwarder from its matching callback.
     * The default channel acts only on resume, pause, destroy, activity result and permission
     * result. The rest land in ITXAdApi's empty bodies.
     */
    public static void onCreate(Bundle savedInstanceState) {
        ITXAdChannelManager.getInstance().Channel().onCreate(savedInstanceState);
    }

    public static void onStart() {
        ITXAdChannelManager.getInstance().Channel().onStart();
    }

    public static void onRestart() {
        ITXAdChannelManager.getInstance().Channel().onRestart();
    }

    public static void onResume() {
        ITXAdChannelManager.getInstance().Channel().onResume();
    }

    public static void onPause() {
        ITXAdChannelManager.getInstance().Channel().onPause();
    }

    public static void onStop() {
        ITXAdChannelManager.getInstance().Channel().onStop();
    }

    public static void onDestroy() {
        ITXAdChannelManager.getInstance().Channel().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        ITXAdChannelManager.getInstance().Channel().onNewIntent(intent);
    }

    public static void onActivityResult(Activity parentActivity, int requestCode, int resultCode, Intent data) {
        ITXAdChannelManager.getInstance().Channel().onActivityResult(parentActivity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ITXAdChannelManager.getInstance().Channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Unlike the static forwarders above, this method and the two below need an instance of
     * ITXAdUnionSDK.
     */
    public void onConfigurationChanged(Configuration configuration) {
        ITXAdChannelManager.getInstance().Channel().onConfigurationChanged(configuration);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        ITXAdChannelManager.getInstance().Channel().onWindowFocusChanged(hasFocus);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // The default channel does not override this deprecated two-argument form. It therefore
        // drops the activity and runs the one-argument onWindowFocusChanged, which is empty.
        ITXAdChannelManager.getInstance().Channel().onWindowFocusChanged(activity, hasFocus);
    }


}
