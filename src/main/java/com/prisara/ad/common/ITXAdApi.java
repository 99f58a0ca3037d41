/*
 * Base type for an ad channel. Each ad request and lifecycle hook has an empty body, so a channel
 * overrides only what it supports. Calls to anything not overridden do nothing and never reach the
 * listener. channelInfo is a label that subclasses set and that the manager logs.
 */
package com.prisara.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisara.ad.listener.ITXAdListener;
import com.prisara.ad.listener.ITXAdViewListener;
import com.prisara.union.listener.ITXInitListener;

/**
 * 广告功能接口
 *
 */

public abstract class ITXAdApi {
    /**
     * Defaults to an empty string. ITXAdChannelManager logs it right after creating the channel,
     * and the default channel uses it as its log prefix.
     */
    public String channelInfo = "";

    public void appInit(Application application) {
    }

    /**
     * The base version never calls initListener, so a channel that does not override this leaves
     * the caller without an init callback.
     */
    public void mainInit(Activity gameMainActivity, int oritation, final ITXInitListener initListener) {
    }

    /**
     * None of these base ad methods touches its listener. A caller waiting on an event from a
     * channel that lacks the override gets none.
     */
    public void doSplash(Activity parentActivity, ITXAdListener itxAdListener) {
    }

    public void doBanner(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void doInterstitial(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void doInterstitialVideo(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void doNative(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
    }

    public void doNativeReward(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
    }

    public void doNativeTempletNormal(Activity parentActivity, ITXAdListener itxAdListener) {
    }

    public void doNativeAdvance(Activity parentActivity, int adViewType, ITXAdViewListener itxAdViewListener) {
    }

    public void doRewardVideo(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void doContentAd(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void doExtendAd(Activity parentActivity, ITXAdListener itxAdListener) {

    }

    public void onCreate(Bundle savedInstanceState) {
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

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration configuration) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Deprecated
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // The activity is discarded here, so a subclass that overrides only the one-argument form
        // handles both.
        onWindowFocusChanged(hasFocus);
    }


}
