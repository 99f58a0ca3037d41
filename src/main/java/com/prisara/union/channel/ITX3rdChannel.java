/*
 * Connects the BGSDK base channel to the AppLog attribution library: it wraps the init, login, pay
 * and report callbacks of ITXDefaultChannel and turns them into GameReportHelper events plus
 * BGReportAction channel logs. appInit starts a 20 ms Timer that waits for mainInit's callback to
 * set isMainInit, then starts AppLog once through active, which sets isTTInit. Registration and
 * purchase events go through report config rows from BGSession, which can add a level or amount
 * threshold and a sampling rate.
 */
package com.prisara.union.channel;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGOrderManager;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.report.BGReportConfig;
import com.bg.sdk.report.BGReportManager;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.prisara.union.common.ITXDefaultChannel;
import com.prisara.union.common.ITXLog;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 在该类实现第三方渠道的对接,本demo为今日头条的对接
 * 这里可以加上第三方sdk初始化
 */


public class ITX3rdChannel extends ITXDefaultChannel {

    /**
     * ITXChannelManager creates this class by name through reflection, so the public no-arg
     * constructor must stay; channelInfo is logged there and sent as ch_sdk_version by
     * ITXDefaultChannel.mainInit.
     */
    public ITX3rdChannel() {
        channelInfo = "toutiao -- 5.3.0";// 给渠道添加一个渠道Item，必须
    }

    private static Application sApplication;

    /**
     * 渠道上报
     *
     * @param event action event
     */
    private void reportEvent(String event) {
        BGReportAction.reportChLog("toutiao", event);
    }

    /**
     * 头条激活
     *
     * @param application application
     */
    private void active(Context application) {

        // The app name is reused as the AppLog channel, so ttChannel always equals ttName.
        String ttId = BGCHParams.getParams("TX_TT_AID");
        String ttName = BGCHParams.getParams("TX_TT_APP_NAME");
        String ttChannel = ttName;
        ITXLog.d("ttId:" + ttId + "  ttName:" + ttName + "  ttChannel:" + ttChannel);

        final InitConfig config = new InitConfig(ttId, ttChannel);

        //添加自定义配置参数
        config.setUriConfig(0);

        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {
                BGLog.d("ttLogger：" + msg);
                if (e != null) {
                    e.printStackTrace();
                }
            }

        });
        // 试玩场景设为true
        config.setEnablePlay(true);
        config.setAutoStart(true);
        // This runs on the Timer thread after mainInit has finished; isTTInit becomes true only
        // after init and the "init" log, so silenceReg cannot report before AppLog is started.
        AppLog.init(application, config);


        reportEvent("init");
        ITXLog.e("头条激活了！！！！！！！！！！！！！！！！！！");

        isTTInit = true;
    }

    /**
     * 静默注册
     */
    private void silenceReg() {
        // Until isTTInit is true, this posts itself again every 1000 ms with no retry limit. The
        // Handler binds to the caller's Looper, which is the main thread for the receiver below.
        try {
            if (isTTInit) {
                setRegister("normal");
                ITXLog.e("静默注册 ----- 上报注册成功！");
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ITXLog.e("静默注册 ----- 头条未初始化，稍后上报注册");
                        silenceReg();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            ITXLog.e(e.toString());
        }
    }

    /**
     * isMainInit is written by the mainInit callback and polled by the Timer task; isActive lets
     * active run at most once even if the task fires again before the cancel takes effect.
     */
    boolean isMainInit = false;
    boolean isActive = false;

    Timer timer;

    boolean isTTInit = false;

    /**
     * appInit时初始化渠道模块
     *
     * @param application application
     */
    @Override
    public void appInit(final Application application) {
        super.appInit(application);

        //静默注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prisara.silencereg");
        application.registerReceiver(receiver, intentFilter);

        reportEvent("start");

        timer = new Timer();
        // The first run is immediate and the task then repeats every 20 ms on the Timer thread.
        // After one activation, both the task and the timer are cancelled, so polling stops.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    if (isMainInit && !isActive) {
                        isActive = true;

                        active(application);
                        cancel();
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ITXLog.e(e.toString());
                }
            }
        }, 0, 20);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ITXLog.e("接收到广播：" + intent.getAction());
            // getAction can be null, so it is checked before the compare; other actions are
            // ignored.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.prisara.silencereg")) {
                    silenceReg();
                }
            }
        }
    };


    @Override
    public void mainInit(Activity gameMainActivity, int screenOrientation, final ITXInitListener initListener) {
        super.mainInit(gameMainActivity, screenOrientation, new ITXInitListener() {
            @Override
            public void onInitFinish(Object o) {
                // This flag is set first so the appInit timer can start AppLog, and the pay
                // listener is installed before the game's listener hears that init finished.
                isMainInit = true;

                //设置支付回调
                BGSDK.setPayListener(new BGOrderManager.BGPayListener() {
                    @Override
                    public void onPaySuccess(Object o) {

                        // The success payload is cast to a trade number, and the order comes from
                        // the local store. The product name fills both content type and name, and
                        // the amount uses integer division by 100, so 650 reports 6 while the
                        // channel log gets 650.
                        String tradeNo = (String) o;
                        BGOrderInfo orderInfo = BGOrderManager.getInstance().getOrderInfoFromLocal(tradeNo);

                        setPurchase(orderInfo.getProductName(), orderInfo.getProductName(), tradeNo,
                                1, orderInfo.getPayFrom(), orderInfo.getCurrency(), true, orderInfo.getMoney() / 100);
                        BGReportAction.reportChLogPay("toutiao", orderInfo.getMoney() + "");

                    }

                    @Override
                    public void onPayFail(Object o) {

                    }
                });

                initListener.onInitFinish(o);
            }
        });
    }

    /**
     * 重点！！登录成功之后需要调用该方法，进行统计
     *
     * @param loginListener loginListener
     */
    @Override
    public void login(final ITXLoginListener loginListener) {
        super.login(new ITXLoginListener() {
            @Override
            public void loginSuccess(ITXLoginEntity loginEntity) {

                // AppLog events are bound to this user id; loginOut and onDestroy clear it with
                // null.
                AppLog.setUserUniqueID(loginEntity.getUserId());

                // Only a first login is treated as a registration, and setRegister may still skip
                // or sample it.
                if (loginEntity.isFirstLogin()) {
                    setRegister("normal");
                }
                loginListener.loginSuccess(loginEntity);

                quickDebug();
            }

            @Override
            public void loginFail(Object o) {
                loginListener.loginFail(o);
            }

        });
    }

    /**
     * 快速调试（极速调试）
     */
    private void quickDebug() {
        try {
            // When the query succeeds with data.pay_finished equal to 1, one purchase is sent
            // directly to GameReportHelper, without setPurchase's threshold or sampling. optInt
            // gives 0 for a missing pay_money, which becomes 600 and is reported as 6. The content
            // id is the current time in milliseconds with "444" appended.
            BGReportManager.getInstance().chQuickDebug(new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String code) {
                    if (code.equals(BGErrorCode.SUCCESS)) {
                        JSONObject base = (JSONObject) map.get("data");
                        if (base != null) {
                            int isPayFinished = base.optInt("pay_finished");
                            if (isPayFinished == 1) {
                                //已支付
                                int money = base.optInt("pay_money");
                                if (money == 0) {
                                    //默认金额
                                    money = 600;
                                }
                                GameReportHelper.onEventPurchase("isAJoke", "isAJoke", System.currentTimeMillis() + "444",
                                        1, "isAJoke", "isAJoke", true, money / 100);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            ITXLog.e(e.toString());
        }
    }

    @Override
    public void loginOut() {
        super.loginOut();
        AppLog.setUserUniqueID(null);
    }

    /**
     * 重点！！数据上报方法
     * 在创号，升级时候调用，进行渠道的统计上报
     *
     * @param dataEntity 上报所需的数据实体。
     *                   <p>大致需要的数据见{@link ITXDataEntity}</p>
     */
    @Override
    public void reportData(ITXDataEntity dataEntity) {
        super.reportData(dataEntity);
        // super uploads every type to BGSDK first; only types 1 and 2 get extra events here.
        if (dataEntity.getDataType() == 1) {//创角
            GameReportHelper.onEventCreateGameRole(dataEntity.getRoleId());
            BGLog.e("头条-----创角上报");

            reportEvent("role_create");
        } else if (dataEntity.getDataType() == 2) {//升级
            // An empty level skips the upgrade reports; otherwise the level must parse as an
            // integer.
            if (dataEntity.getRoleLevel().length() > 0) {
                GameReportHelper.onEventUpdateLevel(Integer.valueOf(dataEntity.getRoleLevel()));
                BGLog.e("头条-----升级上报");

                setRegister(Integer.valueOf(dataEntity.getRoleLevel()));

                reportEvent("role_upgrade");
            }
        }
    }

    private void setRegister(String type) {
        // No break, so the last row whose callback_index is "reg" wins. If that row has use_index
        // "active", the registration is sampled by rate; any other use_index reports nothing here.
        // If no "reg" row exists, only type "normal" is reported, always.
        List<BGReportConfig.ReportConfig> list = BGSession.getReportConfig().getRows();
        BGReportConfig.ReportConfig rc = null;
        for (BGReportConfig.ReportConfig rc1 : list) {
            if (rc1.getCallback_index().equals("reg")) {
                rc = rc1;
            }
        }
        if (rc != null) {
            if (rc.getUse_index().equals("active")) {
                float rate = Float.valueOf(rc.getRate());// 概率

                BGLog.e("头条-----注册---active---概率：" + rate);
                if (isReportWithRate(rate)) {
                    GameReportHelper.onEventRegister(type, true);

                    reportEvent("reg");
                }
            }

        } else {
            if (type.equals("normal")) {
                BGLog.e("头条-----注册---normal");
                GameReportHelper.onEventRegister(type, true);

                reportEvent("reg");
            }
        }
    }

    public static void setRegister(int level) {
        List<BGReportConfig.ReportConfig> list = BGSession.getReportConfig().getRows();
        BGReportConfig.ReportConfig rc = null;
        for (BGReportConfig.ReportConfig rc1 : list) {
            if (rc1.getCallback_index().equals("reg")) {
                rc = rc1;
            }
        }
        if (rc != null) {
            if (rc.getUse_index().equals("role_level")) {
                // Take target 10 and rate 0.5: level 9 sends nothing, and each level-up at 10 or
                // above rolls again. No channel log is written on this path.
                int targetLevel = Integer.valueOf(rc.getTrigger_value());// 目标等级
                float rate = Float.valueOf(rc.getRate());// 概率

                BGLog.e("头条-----注册---限制等级：" + targetLevel + "---概率：" + rate);
                if (level >= targetLevel) {
                    if (isReportWithRate(rate)) {
                        GameReportHelper.onEventRegister("level", true);
                    }
                }
            }
        }
    }

    public static void setPurchase(String content_type,
                                   String content_name, String content_id,
                                   int content_num, String payment_channel, String currency,
                                   boolean is_success, int currency_amount) {
        // The same last-match rule applies to "pay" rows, and use_index is not checked. With
        // trigger 6 and rate 1, an amount of 6 always reports and 5 never does; with no row, every
        // call reports.
        List<BGReportConfig.ReportConfig> list = BGSession.getReportConfig().getRows();
        BGReportConfig.ReportConfig rc = null;
        for (BGReportConfig.ReportConfig rc1 : list) {
            if (rc1.getCallback_index().equals("pay")) {
                rc = rc1;
            }
        }
        if (rc != null) {
            int payMoney = Integer.valueOf(rc.getTrigger_value());// 目标金额
            float rate = Float.valueOf(rc.getRate());// 概率

            BGLog.e("头条-----支付---限制值：" + payMoney + "---概率：" + rate);
            if (currency_amount >= payMoney) {
                if (isReportWithRate(rate)) {
                    GameReportHelper.onEventPurchase(content_type, content_name, content_id, content_num,
                            payment_channel, currency, is_success, currency_amount);
                }
            }

        } else {
            GameReportHelper.onEventPurchase(content_type, content_name, content_id, content_num,
                    payment_channel, currency, is_success, currency_amount);
        }


    }


    private static boolean isReportWithRate(float rate) {

        // The roll is uniform from 1 to 10, and the threshold is 10 times rate, truncated. Rate
        // 0.35 gives 3, so 30% pass; a rate below 0.1 never passes, and a rate of 1 or more always
        // passes.
        int roll = new Random().nextInt(10);
        roll += 1;

        int threshold = (int) (10 * rate);

        if (roll <= threshold) {
            return true;
        } else {
            return false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        AppLog.onResume(BGSession.getMainActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.onPause(BGSession.getMainActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws if the receiver was never registered, and that exception
            // is swallowed. The timer is cancelled in case mainInit never finished.
            BGSession.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        AppLog.setUserUniqueID(null);
        if (timer != null) {
            timer.cancel();
        }
    }
}
