/*
 * Ad event callback that also hands over the related view.
 */
package com.prisara.ad.listener;

import android.view.View;

/**
 * 带广告视图的广告事件回调，code 见 {@link com.prisara.ad.common.ITXAdConstants}
 */
public interface ITXAdViewListener {
    void onAdEvent(View adView, int code, Object data);
}
