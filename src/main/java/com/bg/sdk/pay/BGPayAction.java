/*
 * Builds request parameters from a BGOrderInfo and the logged-in session and posts them to three
 * endpoints: the pay-flow config (enjoyGame), the balance and voucher list (requestCardList) and
 * order creation (order). Every method starts from the device parameters and reads the user id and
 * authorize code from BGSession.getLoginInfo(), so each must run only after login;
 * BGPayManager.pay checks this before its chain starts. Only order touches local state: on success
 * it registers the new order id for BGOrderManager polling and stores the order info.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class BGPayAction {

    /**
     * Asks which pay flow to use; BGPayManager parses the data object of the reply into
     * BGPayConfig. Unlike order it sends no server_name, is_vip or custom.
     */
    public static void enjoyGame(BGOrderInfo orderInfo, BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("currency", orderInfo.getCurrency());
        params.put("cp_order_id", orderInfo.getTradeNo());
        params.put("money", orderInfo.getMoney() + "");
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("cp_notify_url", orderInfo.getNotifyUrl());
        params.put("role_id", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("role_level", orderInfo.getRoleLevel());
        params.put("server_key", orderInfo.getServerId());
        params.put("product_name", orderInfo.getProductName());
        params.put("product_value", orderInfo.getProductValue());
        params.put("product_id", orderInfo.getProductId());
        params.put("origin_srver_id", orderInfo.getOriginSrverId());
        params.put("origin_server_name", orderInfo.getOriginServerName());
        params.put("server_zone_id", orderInfo.getServerZoneId());
        params.put("server_unique_id", orderInfo.getServerUniqueId());
        params.put("role_unique_id", orderInfo.getRoleUniqueId());

        // Only "1" is forwarded; any other value, including the empty default, becomes "0". equals
        // is called on the stored value, so payFrom must not be null.
        if (orderInfo.getPayFrom().equals("1")) {
            params.put("pay_from",orderInfo.getPayFrom());
        } else {
            params.put("pay_from","0");
        }

        // Unlike requestCardList, the map goes through BGParamsHelper.removeNullParams before
        // posting.
        BGHttp.post(BGUrl.BG_URL_PAY_SWH, BGParamsHelper.removeNullParams(params), true, listener);
    }

    /**
     * payWay is the choice made in the pay popup, and cardInfo, which may be null, carries the
     * selected voucher fields.
     */
    public static void order(final BGOrderInfo orderInfo, final String payWay, Map<String, String> cardInfo, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("pay_way", payWay);
        params.put("currency", orderInfo.getCurrency());
        params.put("cp_order_id", orderInfo.getTradeNo());
        params.put("money", orderInfo.getMoney() + "");
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("cp_notify_url", orderInfo.getNotifyUrl());
        params.put("role_id", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("role_level", orderInfo.getRoleLevel());
        params.put("server_key", orderInfo.getServerId());
        params.put("server_name", orderInfo.getServerName());
        params.put("product_name", orderInfo.getProductName());
        params.put("product_value", orderInfo.getProductValue());
        params.put("is_vip", orderInfo.isVipPay() ? 1 + "" : 0 + "");
        params.put("custom", orderInfo.getCustom());
        params.put("product_id", orderInfo.getProductId());
        params.put("origin_srver_id", orderInfo.getOriginSrverId());
        params.put("origin_server_name", orderInfo.getOriginServerName());
        params.put("server_zone_id", orderInfo.getServerZoneId());
        params.put("server_unique_id", orderInfo.getServerUniqueId());
        params.put("role_unique_id", orderInfo.getRoleUniqueId());

        // Merged after the order fields, so a card key with the same name replaces the order
        // value; pay_from is set afterwards and cannot be replaced this way.
        if (cardInfo != null) {
            params.putAll(cardInfo);
        }

        if (orderInfo.getPayFrom().equals("1")) {
            params.put("pay_from",orderInfo.getPayFrom());
        } else {
            params.put("pay_from","0");
        }

        BGHttp.post(BGUrl.BG_URL_PAY_ORDER,
                BGParamsHelper.removeNullParams(params), true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (errorCode.equals(BGErrorCode.SUCCESS)) {
                    JSONObject jsonObject = (JSONObject) map.get("data");
                    String orderId = jsonObject.optString("order_id");
                    // Registers the id with ORDER_COUNT polls left, stamps the creation time
                    // before serializing so the stored JSON carries it for the seven-day sweep,
                    // then resets the poll rate; the stamp also lands on the caller's object.
                    BGSPHelper.saveOrder(orderId, BGOrderManager.ORDER_COUNT);
                    orderInfo.setClassCreateTime(System.currentTimeMillis());
                    BGSPHelper.saveOrderInfo(orderId, new Gson().toJson(orderInfo));
                    BGOrderManager.getInstance().notifyNewOrder();
                }
                // The caller is told on both success and failure, after the local bookkeeping.
                listener.onFinish(map, errorCode);
            }
        });

    }

    /**
     * Same request with no card fields merged.
     */
    public static void order(final BGOrderInfo orderInfo, final String payWay, final BGSDKListener listener) {
        order(orderInfo, payWay, null, listener);
    }

    /**
     * The reply's data holds the txb balance and the vouchers array that bgPay shows; the map is
     * posted as built, without removeNullParams.
     */
    public static void requestCardList(final BGOrderInfo orderInfo, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();

        params.put("currency", orderInfo.getCurrency());
        params.put("cp_order_id", orderInfo.getTradeNo());
        params.put("money", orderInfo.getMoney() + "");
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("cp_notify_url", orderInfo.getNotifyUrl());
        params.put("role_id", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("role_level", orderInfo.getRoleLevel());
        params.put("server_key", orderInfo.getServerId());
        params.put("server_name", orderInfo.getServerName());
        params.put("product_name", orderInfo.getProductName());
        params.put("product_value", orderInfo.getProductValue());
        params.put("is_vip", orderInfo.isVipPay() ? 1 + "" : 0 + "");
        params.put("custom", orderInfo.getCustom());

        BGHttp.post(BGUrl.BG_URL_PAY_CARD, params, true, listener);
    }

}
