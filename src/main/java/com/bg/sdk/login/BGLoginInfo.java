/*
 * Plain mutable holder for the logged-in user's data, written through setters and read through
 * getters, with no checks of its own.
 */
package com.bg.sdk.login;

import java.util.Map;

/**
 * 登录成功后的用户信息，由 BGLoginAction 从登录返回的 data 填入并存入 BGSession，
 * 回调游戏前由 BGLoginManager 补上 age、adPositionId、packageId
 */
public class BGLoginInfo {
    private String authorizeCode;//token
    private String userId;//tx_id
    private String account;//账号
    /**
     * getPassword returns "" rather than null until a setter runs; setPassword(null) still stores
     * null.
     */
    private String password = "";//密码，未返回时为空串
    /**
     * Stored by reference, so changes the caller later makes to the map show through getExt.
     */
    private Map<String, Object> ext;//扩展信息
    /**
     * Defaults to false when setFirstLogin is never called.
     */
    private boolean firstLogin;//是否首次登录
    private String age;//年龄
    private String adPositionId;//平台广告ID
    private String packageId;//渠道包ID
    /**
     * This class has no setter for it, so getType returns null unless the field is written without
     * a setter.
     */
    private String type;//登录类型

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getType() {
        return type;
    }
}
