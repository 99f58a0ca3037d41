/*
 * Event codes that channels pass to listener onAdEvent, grouped by ad type in numeric bands.
 * Splash uses 1000xx, banner 2000xx, interstitial 3000xx with interstitial video at 30001x, reward
 * video 4000xx and native 5000xx. The five-digit bands are 600xx for native advance, 700xx for
 * content and 800xx for extra. Every click code ends in 3. In most groups failed ends in 5 and
 * error in 6, but splash uses 4 for failed and 5 for error. AdViewType holds the layout values
 * that callers pass as adViewType.
 */
package com.prisara.ad.common;

public class ITXAdConstants {

    /**
     * Splash is numbered differently from the other groups: dismissed is 100001 and show is
     * 100002, whereas banner and interstitial use 1 for show.
     */
    public static final int AD_SPLASH_SHOW = 100002;// 广告展示中
    public static final int AD_SPLASH_DISMISSED = 100001;// 开屏广告消失
    public static final int AD_SPLASH_ERROR = 100005;
    public static final int AD_SPLASH_CLICK = 100003;
    public static final int AD_SPLASH_FAILED = 100004;

    public static final int AD_BANNER_SHOW = 200001;// 广告展示中
    public static final int AD_BANNER_READY = 200002;
    public static final int AD_BANNER_CLICK = 200003;
    public static final int AD_BANNER_CLOSE = 200004;
    public static final int AD_BANNER_FAILED = 200005;
    public static final int AD_BANNER_ERROR = 200006;

    public static final int AD_INTERSTITIAL_SHOW = 300001;// 广告展示中
    public static final int AD_INTERSTITIAL_READY = 300002;
    public static final int AD_INTERSTITIAL_CLICK = 300003;
    public static final int AD_INTERSTITIAL_CLOSE = 300004;
    public static final int AD_INTERSTITIAL_FAILED = 300005;
    public static final int AD_INTERSTITIAL_ERROR = 300006;

    //下方为插屏视频
    public static final int AD_INTERSTITIAL_VIDEO_SHOW = 300011;// 广告展示中（包含置灰图片等则调用）
    /**
     * Each interstitial video code is its interstitial counterpart plus 10, for example click
     * 300003 becomes 300013, followed by three play-state codes.
     */
    public static final int AD_INTERSTITIAL_VIDEO_READY = 300012;
    public static final int AD_INTERSTITIAL_VIDEO_CLICK = 300013;
    public static final int AD_INTERSTITIAL_VIDEO_CLOSE = 300014;
    public static final int AD_INTERSTITIAL_VIDEO_FAILED = 300015;
    public static final int AD_INTERSTITIAL_VIDEO_ERROR = 300016;
    public static final int AD_INTERSTITIAL_VIDEO_PLAY_COMPLETE = 300017;// 视频播放完成
    public static final int AD_INTERSTITIAL_VIDEO_PLAY_START = 300018;// 视频开始播放
    public static final int AD_INTERSTITIAL_VIDEO_PLAY_ERROR = 300019;// 视频播放失败


    /**
     * The default channel reports AD_NATIVE_CLICK for doNative, doNativeReward, doNativeAdvance
     * and doNativeTempletNormal alike.
     */
    public static final int AD_NATIVE_READY = 500002;
    public static final int AD_NATIVE_SHOW = 500001;
    public static final int AD_NATIVE_CLICK = 500003;
    public static final int AD_NATIVE_FAILED = 500005;
    public static final int AD_NATIVE_ERROR = 500006;

    /**
     * These are five-digit values, so 60001 cannot collide with the six-digit native codes such as
     * 500001.
     */
    public static final int AD_NATIVE_ADVANCE_SHOW = 60001;// 广告展示中（包含置灰图片等则调用）
    public static final int AD_NATIVE_ADVANCE_READY = 60002;
    public static final int AD_NATIVE_ADVANCE_CLICK = 60003;
    public static final int AD_NATIVE_ADVANCE_FAILED = 60005;
    public static final int AD_NATIVE_ADVANCE_ERROR = 60006;

    public static final int AD_NATIVE_ADVANCE_VIDEO_PLAY_START = 60011;// 视频开始播放
    public static final int AD_NATIVE_ADVANCE_VIDEO_PLAY_COMPLETE = 60012;// 视频播放完成
    public static final int AD_NATIVE_ADVANCE_VIDEO_PLAY_ERROR = 60013;// 视频播放失败

    /**
     * Reward video codes start at 400011 rather than 400001, and the reward grant itself is the
     * first one.
     */
    public static final int AD_REWARD_VIDEO_REWARD = 400011;
    public static final int AD_REWARD_VIDEO_READY = 400012;
    public static final int AD_REWARD_VIDEO_CLICK = 400013;
    public static final int AD_REWARD_VIDEO_CLOSE = 400014;
    public static final int AD_REWARD_VIDEO_FAILED = 400015;
    public static final int AD_REWARD_VIDEO_ERROR = 400016;
    public static final int AD_REWARD_VIDEO_PLAY_START = 400017;
    public static final int AD_REWARD_VIDEO_PLAY_COMPLETE = 400018;// 视频播放完成
    public static final int AD_REWARD_VIDEO_LANDING_PAGE_OPEN = 400019;
    public static final int AD_REWARD_VIDEO_LANDING_PAGE_CLOSE = 400020;
    /**
     * The picture-completion code stands apart at 400030, separate from the video play codes.
     */
    public static final int AD_REWARD_PICTURE_COMPLETE = 400030;// 广告播放完成（图片）

    public static final int AD_CONTENT_CLICK = 70003;
    public static final int AD_CONTENT_ERROR = 70006;

    /**
     * The extra ad group defines only a click code.
     */
    public static final int AD_EXTRA_CLICK = 80003;

    /**
     * 原生(信息流)广告展示类型
     */
    public static class AdViewType {
        /**
         * Display layouts are numbered 0 to 4 and are passed as adViewType to doNative,
         * doNativeReward and doNativeAdvance.
         */
        public static final int TYPE_GROUP_IMG_TEXT_320X210 = 0; // 3图混合：320x210 TYPE_UNION1
        public static final int TYPE_IMG_TEXT_320X210 = 1; // 1图文：320x210 TYPE_UNION2
        public static final int TYPE_IMG_TEXT_512X512 = 2; // 1图文：512x512 TYPE_UNION3

        public static final int TYPE_IMG_TEXT_640X320 = 3; // 1图文：640x320 TYPE_UNION4

        public static final int TYPE_VIDEO = 4; // 视频广告

        /**
         * The native reward types use 16 and 32, kept apart from the 0 to 4 display layouts.
         */
        public static final int TYPE_REWARD_LAUNCH_APP = 16; // 原生奖励广告-拉起三方
        public static final int TYPE_REWARD_INSTALL_COMPLETE = 32; // 原生奖励广告-安装完成

    }

}
