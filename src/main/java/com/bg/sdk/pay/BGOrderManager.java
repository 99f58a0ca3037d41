/*
 * Polls the server for the state of orders that are still pending and reports each outcome to one
 * listener. The singleton's constructor starts a Timer that ticks every second; a tick starts a
 * query only when none is in flight and enough time has passed: every 5 s for the first 11 queries
 * and every 60 s after that, while notifyNewOrder returns it to the 5 s rate. Pending orders live
 * in BGSPHelper as order id to remaining poll count; each query spends one count, drops ids that
 * reach zero as failures, and removes ids the server reports as paid as successes.
 */
package com.bg.sdk.pay;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGOrderManager {

    /**
     * Receives the order id for both outcomes; onPayFail is called from the Timer thread inside
     * queryOrderState.
     */
    private BGPayListener payListener;
    private static final BGOrderManager instance = new BGOrderManager();

    public static interface BGPayListener {
        void onPaySuccess(Object o);

        void onPayFail(Object o);
    }

    /**
     * Poll budget stored with each new order by BGPayAction.order; an order is reported as failed
     * only after this many queries without a paid status.
     */
    public static int ORDER_COUNT = 999999;
    /**
     * True from the moment a request is posted until its callback runs, so ticks in between skip
     * polling; volatile since it is read on the Timer thread and written in the HTTP callback.
     */
    private volatile boolean isQueryIng = false;
    private long lastTime = 0;
    private int queryCount = 0;
    /**
     * 7 × 24 × 3600 × 1000 = 604,800,000 ms, seven days, which still fits in an int.
     */
    private static final int DEL_INFO_TIME = 7 * 24 * 3600 * 1000;
    private final Timer timer = new Timer();

    /**
     * Zeroing the counter gives the next 11 queries the 5 s spacing again.
     */
    public void notifyNewOrder() {
        queryCount = 0;
    }

    public void setPayListener(BGPayListener payListener) {
        this.payListener = payListener;
    }

    public static BGOrderManager getInstance() {
        return instance;
    }

    /**
     * Reads the JSON saved by BGPayAction.order; Gson returns null when handed a null string.
     */
    public BGOrderInfo getOrderInfoFromLocal(String orderId) {
        String orderJson = BGSPHelper.loadOrderInfo(orderId);
        return new Gson().fromJson(orderJson, BGOrderInfo.class);
    }

    private BGOrderManager() {
        TimerTask taskOrder = new TimerTask() {
            @Override
            public void run() {
                // lastTime starts at 0, so the first tick finds a huge gap and queries at once.
                if (!isQueryIng) {
                    long currentTime = System.currentTimeMillis();
                    long time = currentTime - lastTime;
                    // Counts 0 through 10 pass this test, so 11 fast queries run before the 60 s
                    // branch, which no longer increments queryCount.
                    if (queryCount <= 10) {
                        if (time > 5000) {
                            queryCount++;
                            queryOrderState();
                            lastTime = currentTime;
                        }
                    } else {
                        if (time > 60 * 1000) {
                            queryOrderState();
                            lastTime = currentTime;
                        }
                    }
                }
            }
        };
        timer.schedule(taskOrder, 0, 1000);
        // The age sweep runs once, when the singleton is created, not on the timer.
        delOrderInfoSchedule();
    }

    //删除保存超过7日的OrderInfo，不影响订单查询中轮询的订单
    private void delOrderInfoSchedule() {
        Map<String, String> orders = (Map<String, String>) BGSPHelper.loadOrderInfos();
        for (String key : orders.keySet()) {
            BGOrderInfo  info = new Gson().fromJson(orders.get(key), BGOrderInfo.class);
            // Only the stored order info is removed; the poll-count entry under the same key is
            // left alone, so polling of that order continues.
            if(System.currentTimeMillis() - info.getClassCreateTime() > DEL_INFO_TIME){
                BGSPHelper.delOrderInfo(key);
            }
        }
    }

    private void queryOrderState() {
        BGLog.d("22222222222222");
        StringBuilder orderstr = new StringBuilder();
        Map<String, Integer> orders = (Map<String, Integer>) BGSPHelper.loadOrders();
        for (String key : orders.keySet()) {
            // A count of 0 means the budget is spent: an order stored with 1 is queried once more
            // with its count saved as 0, then removed and reported as failed on the following
            // poll.
            if (orders.get(key) == 0) {//待删除的订单
                BGSPHelper.delOrder(key);
                BGSPHelper.delOrderInfo(key);
                if (null != payListener) {
                    payListener.onPayFail(key);
                }
                BGLog.e("已从本地删除失败的订单：" + key);
            } else {//减少剩余查询次数并加入查询
                int count = orders.get(key) - 1;
                BGSPHelper.saveOrder(key, count);
                BGLog.e("更新订单：" + key + " count:" + count);
                orderstr.append(key).append(",");
            }
        }
        // Drops the trailing comma, so "a,b," becomes "a,b"; with no pending ids no request is
        // made and isQueryIng stays false.
        if (orderstr.length() > 0) {
            orderstr.deleteCharAt(orderstr.length() - 1);
            isQueryIng = true;
            queryOrder(orderstr.toString(), new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String errorCode) {
                    if (errorCode.equals(BGErrorCode.SUCCESS)) {
                        JSONObject jsonObject = (JSONObject) map.get("data");
                        JSONArray datas = jsonObject.optJSONArray("data");
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.optJSONObject(i);
                            String orderId = data.optString("order_id");
                            int status = data.optInt("status");
                            // Statuses 1, 2 and 3 count as paid; only the poll entry is removed,
                            // the order info stays until the age sweep, and any other status keeps
                            // the id for the next poll.
                            if (status == 1 || status == 2 || status == 3) {
                                BGSPHelper.delOrder(orderId);
                                if (null != payListener) {
                                    payListener.onPaySuccess(orderId);
                                }
                            }
                        }
                    }
                    // Reset on every outcome, including errors, so the next tick can poll again.
                    isQueryIng = false;
                }
            });
        }
    }

    private void queryOrder(String orderString, BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // Ids arrive comma-separated from queryOrderState.
        params.put("order_ids", orderString);
        BGHttp.post(BGUrl.BG_URL_ORDER_STATUS, params, false, listener);
    }
}
