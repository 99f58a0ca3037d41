/*
 * Exercises the ad layer's static entry points in a Robolectric activity. The first test calls
 * eleven do... methods once each and compares the collected codes right away; since nothing is
 * pumped, every callback must arrive synchronously. The second test twice queues a phone-state
 * permission, starts main init, answers the request the activity recorded, and waits for init's
 * callback.
 */
package com.zalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.bg.adsdk.init.BGAdInitManager;
import com.prisara.ad.ITXAdUnionSDK;
import com.prisara.ad.common.ITXAdConstants;
import com.prisara.ad.listener.ITXAdListener;
import com.prisara.ad.listener.ITXAdViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad layer through its default channel: each do... call hands its event code to the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adCallsHandTheirEventsToTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        ITXAdListener listener = (code, data) -> codes.add(code);
        ITXAdViewListener viewListener = (view, code, data) -> codes.add(code);
        ITXAdUnionSDK.appInit(RuntimeEnvironment.getApplication());
        // mainInit's callback adds 0, so the expected list starts with 0, ahead of every ad code.
        ITXAdUnionSDK.mainInit(activity, 0, result -> codes.add(0));
        ITXAdUnionSDK.doSplash(activity, listener);
        ITXAdUnionSDK.doBanner(activity, listener);
        ITXAdUnionSDK.doInterstitial(activity, listener);
        ITXAdUnionSDK.doInterstitialVideo(activity, listener);
        // The native calls that take an int and a view listener, together with
        // doNativeTempletNormal, all expect AD_NATIVE_CLICK.
        ITXAdUnionSDK.doNative(activity, 1, viewListener);
        ITXAdUnionSDK.doNativeReward(activity, 1, viewListener);
        ITXAdUnionSDK.doNativeTempletNormal(activity, listener);
        ITXAdUnionSDK.doNativeAdvance(activity, 1, viewListener);
        ITXAdUnionSDK.doRewardVideo(activity, listener);
        ITXAdUnionSDK.doContentAd(activity, listener);
        ITXAdUnionSDK.doExtraAd(activity, listener);
        assertEquals(Arrays.asList(0, ITXAdConstants.AD_SPLASH_CLICK, ITXAdConstants.AD_BANNER_CLICK,
                ITXAdConstants.AD_INTERSTITIAL_CLICK, ITXAdConstants.AD_INTERSTITIAL_VIDEO_CLICK,
                ITXAdConstants.AD_NATIVE_CLICK, ITXAdConstants.AD_NATIVE_CLICK, ITXAdConstants.AD_NATIVE_CLICK,
                ITXAdConstants.AD_NATIVE_CLICK, ITXAdConstants.AD_REWARD_VIDEO_CLICK, ITXAdConstants.AD_CONTENT_CLICK,
                ITXAdConstants.AD_EXTRA_CLICK), codes);
    }

    @Test
    public void queuedPermissionsAskedThenAnsweredFinishInitEachTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ITXAdUnionSDK.appInit(RuntimeEnvironment.getApplication());
        // The game forwards the answer: first a granted phone state, then the empty one of an interrupted request.
        for (String[] answer : new String[][]{{Manifest.permission.READ_PHONE_STATE}, {}}) {
            BGAdInitManager.getInstance().addRequestPermission(Arrays.asList(Manifest.permission.READ_PHONE_STATE));
            CountDownLatch heard = new CountDownLatch(1);
            ITXAdUnionSDK.mainInit(activity, 0, result -> heard.countDown());
            // The request code comes from the last request the shadow activity recorded, so the
            // answer matches whatever code was used. A new int array is all zeros, which is
            // PERMISSION_GRANTED, one per name; the second round passes two empty arrays.
            ITXAdUnionSDK.onRequestPermissionsResult(activity, shadowOf(activity).getLastRequestedPermission().requestCode,
                    answer, new int[answer.length]);
            // Init must finish after both answers; a callback that never comes fails this check
            // after three seconds.
            assertTrue(heard.await(3, TimeUnit.SECONDS));
        }
    }
}
