/*
 * Fallback ad channel used when no third-party channel class can be loaded. It forwards app init,
 * main init and five lifecycle hooks to BGAdSDK. Every ad request here shows nothing: it logs the
 * call and at once calls the listener, synchronously and exactly once, with that ad type's click
 * code and null data.
 */
package com.prisara.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bg.adsdk.BGAdSDK;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.prisara.ad.listener.ITXAdListener;
import com.prisara.ad.listener.ITXAdViewListener;
import com.prisara.union.listener.ITXInitListener;

public class ITXAdDefaultChannel extends ITXAdApi {

    public ITXAdDefaultChannel() {
        // This label becomes the prefix of every debug log below. It is also the value of the
        // "ch_ad_sdk_version" parameter, so that parameter holds this text rather than a version
        // number.
        this.channelInfo = "默认广告渠道";
    }

    @Override
    public void appInit(Application application) {
        BGAdSDK.appInit(application);
    }

    @Override
    public void mainInit(final Activity gameMainActivity, int oritation, ITXInitListener initListener) {
        BGParamsHelper.addExtendParams("ch_ad_sdk_version", this.channelInfo);
        // oritation is not passed on. Whether and when initListener fires depends entirely on
        // BGAdSDK.mainInit.
        BGAdSDK.mainInit(gameMainActivity, initListener);
    }

    @Override
    public void doSplash(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doSplash");
        // The listener is called without a null check, so a null itxAdListener throws
        // NullPointerException here.
        itxAdListener.onAdEvent(ITXAdConstants.AD_SPLASH_CLICK, null);
    }

    @Override
    public void doBanner(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doBanner");
        itxAdListener.onAdEvent(ITXAdConstants.AD_BANNER_CLICK, null);
    }

    @Override
    public void doInterstitial(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doInterstitial");
        itxAdListener.onAdEvent(ITXAdConstants.AD_INTERSTITIAL_CLICK, null);
    }

    @Override
    public void doInterstitialVideo(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doInterstitialVideo");
        itxAdListener.onAdEvent(ITXAdConstants.AD_INTERSTITIAL_VIDEO_CLICK, null);
    }

    @Override
    public void doNative(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
        ITXAdLog.d(channelInfo + "-doNative");
        // The native variants pass a null view and null data and ignore adViewType. For example,
        // doNative with TYPE_VIDEO still yields (null, 500003, null).
        itxAdViewListener.onAdEvent(null, ITXAdConstants.AD_NATIVE_CLICK, null);
    }

    @Override
    public void doNativeReward(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
        ITXAdLog.d(channelInfo + "-doNativeReward");
        // The reward variant reports the plain native click code, not any reward code.
        itxAdViewListener.onAdEvent(null, ITXAdConstants.AD_NATIVE_CLICK, null);
    }

    @Override
    public void doNativeTempletNormal(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doNativeTempletNormal");
        itxAdListener.onAdEvent(ITXAdConstants.AD_NATIVE_CLICK, null);
    }

    @Override
    public void doNativeAdvance(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
        ITXAdLog.d(channelInfo + "-doNativeAdvance");
        itxAdViewListener.onAdEvent(null, ITXAdConstants.AD_NATIVE_CLICK, null);
    }

    @Override
    public void doRewardVideo(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doRewardVideo");
        itxAdListener.onAdEvent(ITXAdConstants.AD_REWARD_VIDEO_CLICK, null);
    }

    @Override
    public void doContentAd(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doContentAd");
        itxAdListener.onAdEvent(ITXAdConstants.AD_CONTENT_CLICK, null);
    }

    @Override
    public void doExtendAd(Activity parentActivity, ITXAdListener itxAdListener) {
        ITXAdLog.d(channelInfo + "-doExtendAd");
        itxAdListener.onAdEvent(ITXAdConstants.AD_EXTRA_CLICK, null);
    }

    @Override
    public void onResume() {
        // The super call is an empty base method. The real work is BGAdSDK.onResume.
        super.onResume();

        BGAdSDK.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        BGAdSDK.onPause();
    }

    @Override
    public void onDestroy() {
        // BGAdSDK is told before super, but the base body is empty, so the order has no effect.
        BGAdSDK.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The request code, result code and Intent reach BGAdSDK unchanged.
        BGAdSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BGAdSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


}
