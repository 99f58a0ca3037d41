/*
 * Runs a payment from start to end. pay checks the login and fetches the pay config; createOrder
 * waits for the real-name tip callback and then goes to the built-in flow when swh is non-empty,
 * or tries a channel payment through reflection and falls back to the built-in flow if that
 * throws. The built-in flow loads the balance and vouchers, shows the new or old pay popup, and
 * hands the chosen pay way to performOrder. performOrder creates the order and opens the returned
 * h5 URL according to the pay way the server reports.
 */
package com.bg.sdk.pay;

import android.content.Intent;
import android.net.Uri;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.pay.ui.BGBFZPopWin;
import com.bg.sdk.pay.ui.BGPayPopWin;
import com.bg.sdk.pay.ui.BGPayPopWin_Old;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGPayManager {

    public static final int BUY_TYPE_COMBINE = 2;
    public static final int BUY_TYPE_MONEY = 0;
    public static final int BUY_TYPE_TX = 3;

    /**
     * Compared with the pay_way field returned by the order request.
     */
    public static final String PAY_WAY_ZFB = "zhifubao";
    public static final String PAY_WAY_WX = "weixin";
    public static final String PAY_WAY_TX = "tianxie";
    public static final String PAY_WAY_YL = "yinlian";

    private static BGPayManager instance = null;

    private BGPayManager() {
    }

    public static BGPayManager getInstance() {
        if (instance == null) {
            instance = new BGPayManager();
        }
        return instance;
    }

    public void pay(final BGOrderInfo orderInfo) {

        // Checked first because every request in the chain reads the user id and token from the
        // login info.
        if (BGSession.getLoginInfo() == null) {
            BGLog.toast("你尚未登录！");
            return;
        }

        BGPayAction.enjoyGame(orderInfo, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // An error still proceeds with a default BGPayConfig, whose swh is empty, so a
                // failed config request leads to the channel attempt first.
                if (errorCode.equals(BGErrorCode.SUCCESS)) {

                    JSONObject jsonObject = (JSONObject) map.get("data");
                    // If the reply lacks swh the empty default stays; an explicit JSON null sets
                    // it to null, which createOrder also treats as empty.
                    BGPayConfig payConfig = new Gson().fromJson(jsonObject.toString(), BGPayConfig.class);
                    createOrder(orderInfo, payConfig);
                } else {
                    createOrder(orderInfo, new BGPayConfig());
                }
            }
        });
    }

    /**
     * Calls the static method chPay(BGOrderInfo) on a class looked up by name, passing null as the
     * receiver; a missing class or method, or an exception inside the call, propagates to
     * createOrder.
     */
    private void chPay(BGOrderInfo orderInfo) throws Exception {

        BGLog.d("渠道支付");

        Class clazz = Class.forName("com.prisara.union.channel.ITX3rdChannel");
        Method action = clazz.getDeclaredMethod("chPay", BGOrderInfo.class);
        action.invoke(null, orderInfo);
    }

    private void createOrder(final BGOrderInfo orderInfo, final BGPayConfig payConfig) {

        // The callback ignores its map and errorCode, so payment continues whatever the tip
        // reports.
        BGTipsManager.getInstance().showRealName("pay",new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (payConfig.getSwh() != null && payConfig.getSwh().length() > 0) {
                    bgPay(orderInfo, payConfig);
                } else {
                    try {
                        chPay(orderInfo);
                    } catch (Exception e) {
                        BGLog.d("渠道支付出错---采用必过支付：\n" + e.toString());
                        bgPay(orderInfo, payConfig);
                    }
                }
            }
        });
    }

    private void bgPay(final BGOrderInfo orderInfo, final BGPayConfig payConfig) {
        BGPayAction.requestCardList(orderInfo, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                // On failure the popup still opens, with a balance of 0 and no vouchers.
                int txb = 0;
                List<BGCard> cardList = new ArrayList<>();

                if (errorCode.equals(BGErrorCode.SUCCESS)) {
                    JSONObject jsonObject = (JSONObject) map.get("data");
                    txb = jsonObject.optInt("txb");
                    JSONArray jsonArray = jsonObject.optJSONArray("vouchers");
                    // The TypeToken keeps the element type so Gson builds BGCard objects rather
                    // than maps.
                    if (jsonArray != null) cardList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BGCard>>() {
                    }.getType());
                }

                // Only the value 1 selects the new popup; any other value shows the old one, and
                // both send the user's choice to performOrder.
                if (BGSession.getInitModel().getIs_use_new_pay() == 1) {
                    BGPayPopWin.show(BGSession.getMainActivity(), orderInfo, payConfig,
                            txb, cardList, new BGPayPopWin.BGPayWayListener() {
                                @Override
                                public void payWay(String payWay, Map<String, String> cardInfo) {
                                    performOrder(orderInfo, payWay, cardInfo);
                                }
                            });

                } else {
                    BGPayPopWin_Old.show(BGSession.getMainActivity(), orderInfo, payConfig,
                            txb, cardList, new BGPayPopWin_Old.BGPayWayListener() {
                                @Override
                                public void payWay(String payWay, Map<String, String> cardInfo) {
                                    performOrder(orderInfo, payWay, cardInfo);
                                }
                            });
                }
            }
        });
    }


    public void performOrder(final BGOrderInfo orderInfo, String payWay, Map<String, String> cardInfo) {
        BGPayAction.order(orderInfo, payWay, cardInfo, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (errorCode.equals(BGErrorCode.SUCCESS)) {
                    JSONObject jsonObject = (JSONObject) map.get("data");
                    // The id is not used here; BGPayAction.order has already registered it for
                    // polling.
                    jsonObject.optString("order_id");
                    String url = jsonObject.optString("h5_url");
                    // With IS_DEMO set to "1" the flag is appended with &, so a URL ending in ?a=b
                    // becomes ?a=b&is_test=1; the returned URL is expected to carry a query
                    // already.
                    if (BGCHParams.getParams("IS_DEMO").equals("1")) {
                        url = url + "&is_test=1";
                    }
                    // Shadows the parameter: the branch follows the pay way the server returns,
                    // not the one the popup chose.
                    String payWay = jsonObject.optString("pay_way");
                    if (payWay.equals(PAY_WAY_WX)) {
                        // The URL is opened with ACTION_VIEW; if starting the activity throws, the
                        // user gets a toast asking to install the app instead of a crash.
                        try {
                            BGSession.getMainActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            BGLog.e(e.toString());
                            BGLog.toast("支付失败，请安装微信！");
                        }
                    }

                    if (payWay.equals(PAY_WAY_ZFB)) {
                            // The URL is shown inside the BGBFZPopWin popup rather than handed to
                            // another app.
                            BGBFZPopWin.getInstance().show(BGSession.getMainActivity(), url);
                    }

                    if (payWay.equals(PAY_WAY_TX)) {

                    }
                } else {
                    // Shows the server's msg text for any failed order request.
                    String msg = (String) map.get("msg");
                    BGLog.toast(msg);
                }
            }
        });
    }

}
