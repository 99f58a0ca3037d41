package com.prisara.ad.listener;

/**
 * 广告事件回调，code 见 {@link com.prisara.ad.common.ITXAdConstants}
 */
public interface ITXAdListener {
    /**
     * data is untyped; what it holds depends on code.
     */
    void onAdEvent(int code, Object data);
}
