/*
 * Lazily created singleton that owns the active ad channel. On first use it tries to instantiate
 * com.prisara.ad.channel.ITXAd3rdChannel by reflection and falls back to ITXAdDefaultChannel when
 * that fails. setChannel can replace the channel later.
 */
package com.prisara.ad.common;

/**
 * 广告管理器
 *
 */

public class ITXAdChannelManager {
    private static ITXAdChannelManager instance = null;
    private ITXAdApi mChannel;

    private ITXAdChannelManager() {
        mChannel = getChannel();
        // The channel is chosen once here, in the constructor, so the reflection lookup runs only
        // on the first getInstance call.
        ITXAdLog.e("当前广告渠道：" + mChannel.channelInfo);
    }

    public static ITXAdChannelManager getInstance() {
        if (instance == null) {
            instance = new ITXAdChannelManager();
        }
        return instance;
    }

    public ITXAdApi Channel() {
        return mChannel;
    }

    public void setChannel(ITXAdApi api) {
        mChannel = api;
    }

    private ITXAdApi getChannel() {

        /**
         * 尝试使用已实现的第三方广告管理器
         */
        ITXAdApi api = findChannelByName("com.prisara.ad.channel.ITXAd3rdChannel");
        if (api == null) {
            api = new ITXAdDefaultChannel();
        }
        return api;
    }

    private ITXAdApi findChannelByName(String channelName) {
        try {
            Class<?> channelClass = Class.forName(channelName);
            // newInstance needs an accessible no-argument constructor. Each of the three caught
            // failures prints a stack trace and ends in null, which makes getChannel fall back to
            // the default channel.
            return (ITXAdApi) channelClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

}
