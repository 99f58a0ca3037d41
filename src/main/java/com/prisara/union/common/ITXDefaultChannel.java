/*
 * Adapts ITXApi calls to BGSDK. ITX order, report and login entities are copied field by field to
 * and from BG types, and BG callbacks are forwarded to ITX listeners. It is the fallback channel
 * and the base that ITX3rdChannel reaches through super. mainInit can switch the manager's active
 * channel, depending on the init model.
 */
package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.incrementalupdate.BGIncreUpdateManager;
import com.bg.sdk.init.BGInitListener;
import com.bg.sdk.login.BGExitGameListener;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginListener;
import com.bg.sdk.login.BGLoginOutListener;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.report.BGDataEntity;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

public class ITXDefaultChannel extends ITXApi {

    /**
     * Subclass constructors run after this one and overwrite channelInfo.
     */
    public ITXDefaultChannel() {
        channelInfo = "默认渠道";
    }

    @Override
    public void appInit(Application application) {

        BGSDK.appInit(application);

    }

    @Override
    public void mainInit(Activity gameMainActivity, int screenOrientation, final ITXInitListener initListener) {
        // ITXDefaultChannel.this is the running object, so a subclass's channelInfo is what gets
        // added as ch_sdk_version.
        BGParamsHelper.addExtendParams("ch_sdk_version", ITXDefaultChannel.this.channelInfo);
        BGSDK.mainInit(gameMainActivity, new BGInitListener() {
            @Override
            public void initFinish(Object initErrorCode) {


                ITXLog.e("is_tx_login:" + BGSession.getInitModel().getIs_tx_login() + " -- 为1时切为天蝎登录");
                // When is_tx_login is 1, later calls through ITXChannelManager.Channel() reach a
                // new plain ITXDefaultChannel, so a subclass's login, pay and report overrides no
                // longer apply there. This callback still finishes on the current object.
                if (BGSession.getInitModel().getIs_tx_login() == 1) {
                    ITXChannelManager.getInstance()
                            .setChannel(new ITXDefaultChannel());
                }

                ITXLog.e("天蝎SDK初始化成功---当前线程：" + Thread.currentThread().getName() + "--:" + Thread.currentThread().getId());

                /**
                 * 增量更新入口：在初始化成功之后调用，使用固定方法{@link BGIncreUpdateManager#checkVersion()},此处逻辑已实现
                 */
                BGIncreUpdateManager.checkVersion();

                // The init result object reaches the listener unchanged, after checkVersion has
                // been called.
                initListener.onInitFinish(initErrorCode);
            }
        }, new BGLoginOutListener() {
            @Override
            public void loginOutSuccess(Object o) {
                // This expects ITXSession to hold a logout listener by the time BGSDK reports a
                // logout; both outcomes are relayed unchanged.
                ITXSession.getLoginOutListener().loginOutSuccess(o);
            }

            @Override
            public void loginOutFail(String errorInfo) {
                ITXSession.getLoginOutListener().loginOutFail(errorInfo);
            }
        });
    }


    @Override
    public void login(final ITXLoginListener loginListener) {
        BGSDK.login(new BGLoginListener() {
            @Override
            public void loginSuccess(BGLoginInfo loginInfo) {
                // The same eight fields as in ITXUtils.entityExchange are copied; other
                // BGLoginInfo data is not carried over.
                ITXLoginEntity loginEntity = new ITXLoginEntity();
                loginEntity.setAdPositionId(loginInfo.getAdPositionId());
                loginEntity.setAge(loginInfo.getAge());
                loginEntity.setAuthorizeCode(loginInfo.getAuthorizeCode());
                loginEntity.setExt(loginInfo.getExt());
                loginEntity.setFirstLogin(loginInfo.isFirstLogin());
                loginEntity.setPackageId(loginInfo.getPackageId());
                loginEntity.setType(loginInfo.getType());
                loginEntity.setUserId(loginInfo.getUserId());

                loginListener.loginSuccess(loginEntity);
            }

            @Override
            public void loginFail(String errorInfo) {
                loginListener.loginFail(errorInfo);
            }
        });

    }

    @Override
    public void pay(ITXOrderEntity orderEntity) {


        // Each order field is copied one to one into BGOrderInfo, with no validation or conversion
        // here.
        BGOrderInfo orderInfo = BGOrderInfo.create()
                .setProductName(orderEntity.getProductName())
                .setMoney(orderEntity.getMoney())
                .setCurrency(orderEntity.getCurrency())
                .setRoleLevel(orderEntity.getRoleLevel())
                .setRoleName(orderEntity.getRoleName())
                .setServerId(orderEntity.getServerId())
                .setTradeNo(orderEntity.getTradeNo())
                .setProductValue(orderEntity.getProductValue())
                .setRoleId(orderEntity.getRoleId())
                .setServerName(orderEntity.getServerName())
                .setCustom(orderEntity.getCustom())
                .setPayFrom(orderEntity.getPayFrom())

                .setOriginServerName(orderEntity.getOriginServerName())
                .setOriginSrverId(orderEntity.getOriginSrverId())
                .setRoleUniqueId(orderEntity.getRoleUniqueId())
                .setServerUniqueId(orderEntity.getServerUniqueId())
                .setServerZoneId(orderEntity.getServerZoneId())
                .setProductId(orderEntity.getProductId())
                ;
        BGSDK.pay(orderInfo);
    }

    @Override
    public void loginOut() {
        BGSDK.loginOut();
    }

    @Override
    public void exit(final ITXExitGameListener exitGameListener) {
        // BGSDK's exit result object is passed to the ITX listener unchanged.
        BGSDK.exit(new BGExitGameListener() {
            @Override
            public void exit(Object o) {
                exitGameListener.onExitFinish(o);
            }
        });
    }

    @Override
    public void reportData(ITXDataEntity dataEntity) {
        try {
            // Any exception while building or uploading is logged and swallowed, so callers such
            // as ITX3rdChannel.reportData go on to their own reports.
            BGSDK.dataUpload(BGDataEntity.create()
                    .setDataType(dataEntity.getDataType())
                    .setExt(dataEntity.getExt())
                    .setRoleId(dataEntity.getRoleId())
                    .setRoleLevel(dataEntity.getRoleLevel())
                    .setServerId(dataEntity.getServerId())
                    .setServerName(dataEntity.getServerName())
                    .setRoleName(dataEntity.getRoleName())

                    .setOriginServerName(dataEntity.getOriginServerName())
                    .setOriginSrverId(dataEntity.getOriginSrverId())
                    .setRoleUniqueId(dataEntity.getRoleUniqueId())
                    .setServerUniqueId(dataEntity.getServerUniqueId())
                    .setServerZoneId(dataEntity.getServerZoneId())
            );
        }catch (Exception e){
            ITXLog.e("上报数据异常："+e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        BGSDK.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        BGSDK.onPause();
    }

    @Override
    public void onDestroy() {

        // BGSDK is torn down before the empty ITXApi hook runs.
        BGSDK.onDestory();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int req, int res, Intent intent) {
        super.onActivityResult(activity, req, res, intent);
        BGSDK.onActivityResult(activity, req, res, intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BGSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
