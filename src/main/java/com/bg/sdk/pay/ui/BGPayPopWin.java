package com.bg.sdk.pay.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.pay.BGCard;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.pay.BGPayConfig;
import com.bg.sdk.pay.BGPayManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付弹窗
 */
public class BGPayPopWin {
    static BGCard currentCard = null;
    static boolean isZfbPay = false;

    public interface BGPayWayListener {
        public void payWay(String payWay, Map<String, String> cardInfo);
    }

    public static void show(final Activity activity, final BGOrderInfo orderInfo, BGPayConfig payConfig, int txb,
                            final List<BGCard> cardList, final BGPayWayListener listener) {
        //加载支付布局
        final View view = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("biguo_pay_view"), null);

        //获取自身的长宽高
        view.measure(0, 0);

        //弹出window
        final BGPopWindow popupWindow = new BGPopWindow(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        //以activity的内容根布局为父布局居中弹出
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        final String size = popupWindow.getContentView().getMeasuredWidth() + "x" + popupWindow.getContentView().getMeasuredHeight();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
                wl.alpha = 1f;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(wl);
            }
        });
        //将布局显示出来，通过调节alpha属性可以使界面背后背景变暗
        WindowManager.LayoutParams wl = activity.getWindow().getAttributes();
        wl.alpha = 0.3f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(wl);

        //置为空参
        currentCard = new BGCard();

        //可用券在前，按照平台券大小顺序排列
        Collections.sort(cardList, new Comparator<BGCard>() {
            @Override
            public int compare(BGCard o1, BGCard o2) {
                if (o1.getCan_used() == 1) {
                    if (o2.getCan_used() == 1) {
                        return o2.getVoucher_money() - o1.getVoucher_money();
                    }
                    return -1;
                }
                if (o2.getCan_used() == 1) {
                    return 1;
                }
                return o2.getVoucher_money() - o1.getVoucher_money();
            }
        });
        //默认券
        if (cardList.size() > 0) {
            //如果第一张券可用，则直接选中第一张
            if (cardList.get(0).getCan_used() == 1) {
                currentCard = cardList.get(0);
            }
        }

        //关闭支付弹窗
        view.findViewById(BGUIHelper.ID("biguo_btn_close_area")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.closePopWin();
            }
        });

        //显示标题
        String title = orderInfo.getProductName();
        TextView tv_title = view.findViewById(BGUIHelper.ID("biguo_tv_title"));
        tv_title.setText(title);

        //显示价格
        final TextView tv_pay_price = view.findViewById(BGUIHelper.ID("biguo_pay_tv_price"));

        //显示优惠券与点击事件
        view.findViewById(BGUIHelper.ID("biguo_pay_rl_voucher")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardList(view, size, orderInfo, txb, cardList);
            }
        });
        //支付方式与点击事件
        final TextView tv_pay_type = view.findViewById(BGUIHelper.ID("biguo_pay_tv_type"));
        tv_pay_type.setText(isZfbPay ? "支付宝支付" : "微信支付");
        view.findViewById(BGUIHelper.ID("biguo_pay_rl_pay_type")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayWayPopWin(new BGPayWayPopWin.BGPayWayListener() {
                    @Override
                    public void payWay(String payWay) {
                        if (payWay == null) {
                            return;
                        }
                        if (BGPayManager.PAY_WAY_WX.equals(payWay)) {
                            isZfbPay = false;
                            tv_pay_type.setText("微信支付");
                        } else if (BGPayManager.PAY_WAY_ZFB.equals(payWay)) {
                            isZfbPay = true;
                            tv_pay_type.setText("支付宝支付");
                        }
                    }
                });
            }
        });

        view.findViewById(BGUIHelper.ID("biguo_pay_btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isZfbPay) {
                    listener.payWay(BGPayManager.PAY_WAY_ZFB, generalCardInfo(orderInfo.getMoney(), txb));
                } else {
                    listener.payWay(BGPayManager.PAY_WAY_WX, generalCardInfo(orderInfo.getMoney(), txb));
                }
                popupWindow.closePopWin();
            }
        });

        //更新显示
        float rmb = (float) orderInfo.getMoney() / 100 ;
        if (orderInfo.getMoney() % 100 == 0) {
            tv_pay_price.setText(String.format("%.0f", rmb));
        } else {
            tv_pay_price.setText(rmb+"");
        }
        updateView(view, orderInfo, txb);
    }

    private static void updateView(View view, BGOrderInfo orderInfo, int txb) {
        //优惠券
        if (currentCard == null || currentCard.getVoucher_money() == 0) {
            ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher"))).setText("无可使用的代金券");
        } else {
            float txbNum = (float) currentCard.getVoucher_money() / 100;
            if (currentCard.getVoucher_money() % 100 == 0) {
                ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher"))).setText("-" + String.format("%.0f", txbNum) + "平台币");
            } else {
                ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher"))).setText("-" + txbNum + "平台币");
            }
        }

        //平台币
        if (txb == 0) {
            ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher_txb"))).setText("无抵扣平台币");
        } else {
            int useTxb = getUseTxb(orderInfo.getMoney(), currentCard.getVoucher_money(), txb);
            if (useTxb % 100 == 0) {
                float txbNum = (float) useTxb / 100;
                ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher_txb"))).setText("将从账户余额中-" + String.format("%.0f", txbNum) + "平台币");
            } else {
                float txbNum = (float) useTxb / 100;
                ((TextView) view.findViewById(BGUIHelper.ID("biguo_pay_tv_voucher_txb"))).setText("将从账户余额中-" + txbNum + "平台币");
            }
        }

        //支付按钮
        int realPay = getRealPay(orderInfo.getMoney(), currentCard.getVoucher_money(), txb);
        if (realPay % 100 == 0) {
            float rmb = (float) realPay / 100;
            ((Button) view.findViewById(BGUIHelper.ID("biguo_pay_btn_confirm"))).setText(String.format("支付%.0f元", rmb));
        } else {
            float rmb = (float) realPay / 100;
            ((Button) view.findViewById(BGUIHelper.ID("biguo_pay_btn_confirm"))).setText("支付" + rmb + "元");
        }
    }

    private static void showCardList(final View view, String size, final BGOrderInfo orderInfo, final int txb,
                                     List<BGCard> cardList) {
        BGPayVoucherPopWin.show(BGSession.getMainActivity(), size, currentCard.getId(), cardList, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String errorCode) {
                if (map == null) {
                    return;
                }
                currentCard = (BGCard) map.get("card");
                updateView(view, orderInfo, txb);
            }
        });
    }

    private static void showPayWayPopWin(BGPayWayPopWin.BGPayWayListener bgPayWayListener){
        //加载支付方式选择相关资源
        try{
            //在SDK按照红包渠道加载支付类型
            ShowRedEnvelopePayWayPopWin(bgPayWayListener);
        } catch (Exception ex){
            //否则按普通渠道处理支付类型
            BGLog.d("未找到红包渠道支付类型页面---使用默认支付：\n"+ex.toString());
            BGPayWayPopWin.show(BGSession.getMainActivity(), isZfbPay ? BGPayManager.PAY_WAY_ZFB : BGPayManager.PAY_WAY_WX, bgPayWayListener);
        }
    }

    //加载支付方式选择相关资源
    private static void ShowRedEnvelopePayWayPopWin(BGPayWayPopWin.BGPayWayListener bgPayWayListener) throws Exception {
        BGLog.d("红包渠道支付类型选择");
        String className = "com.bg.sdk.pay.ui.BGPayRedEnvelopeWin";
        Class<?> aClass = Class.forName(className);
        Method showMethod = aClass.getMethod("show", Activity.class,BGPayWayPopWin.BGPayWayListener.class);
        showMethod.invoke(null, BGSession.getMainActivity(),bgPayWayListener);
    }

    private static Map<String, String> generalCardInfo(int price, int txb) {
        final Map<String, String> cardInfo = new HashMap<String, String>();
        int realPrice = getRealPay(price, currentCard.getVoucher_money(), txb);
        cardInfo.put("real_money", "" + realPrice);
        cardInfo.put("txb", "" + getUseTxb(price, currentCard.getVoucher_money(), txb));
        cardInfo.put("voucher_id", "" + currentCard.getId());
        cardInfo.put("voucher_money", "" + currentCard.getVoucher_money());

        if (price == realPrice) {
            cardInfo.put("buy_type", "0");
        } else if (realPrice == 0) {
            cardInfo.put("buy_type", "3");
        } else {
            cardInfo.put("buy_type", "2");
        }
        return cardInfo;
    }

    private static int getUseTxb(int price, int card, int txb) {
        int afterCard = Math.max(price - card, 0);
        int useTxb = 0;
        if (txb == 0) {//抵扣平台币数量为0
            useTxb = 0;
        }

        if (txb > 0 && txb < afterCard) {//平台币不够两者相减
            useTxb = txb;
        }

        if (txb >= afterCard) {//平台币足够
            useTxb = afterCard;
        }

        return useTxb;
    }

    private static int getRealPay(int price, int card, int txb) {//仅支付
        int afterCard = Math.max(price - card, 0);
        int realPay = 0;

        if (txb == 0) {//抵扣平台币数量为0
            realPay = afterCard;
        }

        if (txb > 0 && txb < afterCard) {//平台币不够两者相减
            realPay = afterCard - txb;
        }

        if (txb >= afterCard) {//平台币足够
            realPay = 0;
        }

        return realPay;
    }

}
