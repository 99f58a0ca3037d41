/*
 * Converts a BGSDK login result into the ITX login entity by copying eight fields.
 */
package com.prisara.union.common;

import com.bg.sdk.login.BGLoginInfo;
import com.prisara.union.entity.ITXLoginEntity;

public class ITXUtils {
    /**
     * The mapping matches the one inside ITXDefaultChannel.login; a null loginInfo is not checked
     * and fails at its first getter.
     */
    public static ITXLoginEntity entityExchange(BGLoginInfo loginInfo){
        ITXLoginEntity loginEntity = new ITXLoginEntity();
        loginEntity.setAdPositionId(loginInfo.getAdPositionId());
        loginEntity.setAge(loginInfo.getAge());
        loginEntity.setAuthorizeCode(loginInfo.getAuthorizeCode());
        loginEntity.setExt(loginInfo.getExt());
        loginEntity.setFirstLogin(loginInfo.isFirstLogin());
        loginEntity.setPackageId(loginInfo.getPackageId());
        loginEntity.setType(loginInfo.getType());
        loginEntity.setUserId(loginInfo.getUserId());

        return loginEntity;
    }
}
