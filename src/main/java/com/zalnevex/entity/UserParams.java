/*
 * Mutable login result with a user id string, a token string and a success flag. suc stays false
 * until setSuc(true) is called.
 */
package com.zalnevex.entity;

/**
 * 渠道登录结果，交给游戏：sdkUserID 为渠道用户ID，token 为游戏服务端验证所需信息
 */
public class UserParams {

    private String sdkUserID;
    private String token;
    private boolean suc;

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }
}
