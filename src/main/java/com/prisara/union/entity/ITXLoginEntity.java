/*
 * Plain mutable holder for login results handed to the game. The setters store values as given.
 * age, type and ext can be set, but no method in this class reads them back.
 */
package com.prisara.union.entity;

import java.util.Map;

/**
 * 登录成功后交给游戏的用户信息，由 {@link com.bg.sdk.login.BGLoginInfo} 转换而来
 */
public class ITXLoginEntity {

    private String userId;
    private String authorizeCode;
    /**
     * false unless setFirstLogin(true) is called.
     */
    private boolean firstLogin;
    private String age;
    private String adPositionId;
    private String packageId;
    private String type;
    /**
     * setExt stores it by reference, so later changes to the map by its owner show through this
     * object.
     */
    private Map<String, Object> ext;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setExt(Map<String, Object> ext) {
        this.ext = ext;
    }
}
