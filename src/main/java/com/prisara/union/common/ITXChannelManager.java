/*
 * Holds the single ITXApi that SDK calls go through. The first getInstance loads ITX3rdChannel by
 * name and falls back to a plain ITXDefaultChannel; setChannel can replace the result later, as
 * ITXDefaultChannel.mainInit does when is_tx_login is 1.
 */
package com.prisara.union.common;

public class ITXChannelManager {

    private static ITXChannelManager instance = null;
    private ITXApi mChannel;

    private ITXChannelManager() {
        mChannel = getChannel();

        ITXLog.e("当前渠道：" + mChannel.channelInfo);
    }

    public static ITXChannelManager getInstance() {
        if (null == instance) {
            instance = new ITXChannelManager();
        }
        return instance;
    }

    public ITXApi Channel() {
        return mChannel;
    }

    /**
     * 初始化SDK时，如果当前渠道有登录替换
     * （ps:当前方法为内部方法，请勿调用！！）
     * @param channel 渠道类
     */
    public void setChannel(ITXApi channel) {
        mChannel = channel;
    }

    /**
     * 自己写的渠道走这边去找
     */
    private ITXApi getChannel() {
        ITXApi tmpChannel = findChannelByName("com.prisara.union.channel.ITX3rdChannel");
        if (null == tmpChannel) {
            //  若真找不到，则使用默认的渠道
            tmpChannel = new ITXDefaultChannel();
        }
        return tmpChannel;
    }

    private ITXApi findChannelByName(String clazzName) {
        try {
            // The class needs a public no-arg constructor. Each of the three caught exceptions is
            // printed and leads to null, which getChannel replaces with the default channel.
            Class<?> channelClass = Class.forName(clazzName);
            return (ITXApi) channelClass.newInstance();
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
