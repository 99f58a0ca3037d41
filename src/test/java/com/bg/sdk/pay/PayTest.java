/*
 * Walks the new pay window through the plugin's pay call: a pay before login, a WeChat order with
 * a chosen voucher, an Alipay order whose page stays shut, and two orders that show how vouchers
 * and the balance (txb) combine. The payChooseInfo answer from game.server supplies the vouchers
 * and the balance. Each order is read back from the createOrder reports, with amounts in
 * hundredths of the price Player.pay sends (600 for 6).
 */
package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pay through the plugin: the new pay window, its voucher list and pay-way view, and the order at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Builds one voucher entry in the shape of the payChooseInfo answer; money is in hundredths,
     * so 100 shows as -1. OldPayTest uses it too.
     */
    static Map<String, Object> voucher(int id, int money) {
        Map<String, Object> v = new HashMap<>();
        v.put("id", id);
        v.put("voucher_money", money);
        v.put("description", "满6元可用");
        v.put("expire_tip", "3天后过期");
        v.put("can_used", 1);
        return v;
    }

    /**
     * Reads a TextView's text by tag; a missing view fails the test with an exception, not an
     * assertion.
     */
    private static String text(Player player, String id) {
        return ((TextView) player.game.view(id)).getText().toString();
    }

    @Test
    public void payWithVoucherAndPayWay() {
        Player player = new Player();
        player.game.server.answer("/payment/payChooseInfo").put("vouchers", Arrays.asList(voucher(7, 100), voucher(8, 200)));
        // Init without login, so the first pay runs before any login.
        player.game.init();
        player.pay("g-0");   // not logged in yet: the SDK says so and asks nothing
        assertEquals("你尚未登录！", ShadowToast.getTextOfLatestToast());
        player.login();

        player.pay("g-1");
        assertTrue(player.game.until(() -> player.game.view("biguo_pay_btn_confirm") != null));
        // Opening the window sends exactly one swh request and one payChooseInfo request.
        assertEquals(1, player.game.server.reports("/payment/swh").size());
        assertEquals(1, player.game.server.reports("/payment/payChooseInfo").size());
        assertEquals("6", text(player, "biguo_pay_tv_price"));
        // Voucher 8 at 200 comes chosen: 600 - 200 = 400, shown as 4 yuan.
        assertEquals("支付4元", text(player, "biguo_pay_btn_confirm"));   // the larger voucher comes chosen
        player.game.tap("biguo_pay_rl_voucher");
        ListView list = (ListView) player.game.view("biguo_pay_voucher_list");
        assertEquals(2, list.getCount());
        // Row 1 of the list is voucher 7 at 100: 600 - 100 = 500, so the button reads 5 yuan.
        shadowOf(list).performItemClick(1);   // the 1-yuan voucher
        player.game.idle(50);
        assertEquals("-1平台币", text(player, "biguo_pay_tv_voucher"));
        assertEquals("支付5元", text(player, "biguo_pay_btn_confirm"));
        player.game.tap("biguo_pay_btn_confirm");   // WeChat, the pay way shown
        assertTrue(player.game.until(() -> player.game.server.orderIds().size() == 1));
        Map<String, String> order = player.game.server.reports("/payment/createOrder").get(0);
        assertEquals("weixin 600 500 7 100 2 sn-g-1 info-g-1 gem60", order.get("pay_way") + " " + order.get("money") + " "
                + order.get("real_money") + " " + order.get("voucher_id") + " " + order.get("voucher_money") + " "
                + order.get("buy_type") + " " + order.get("cp_order_id") + " " + order.get("custom") + " " + order.get("product_id"));
        // WeChat pay opens an ACTION_VIEW intent whose data ends with the new order's ID.
        assertTrue(player.game.until(() -> shadowOf(player.game.activity).peekNextStartedActivity() != null));
        Intent wx = shadowOf(player.game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertTrue(wx.getDataString().endsWith("?order_id=" + player.game.server.orderIds().get(0)));

        player.pay("g-2");   // Alipay: its page rests on hidden strings and stays shut
        assertTrue(player.game.until(() -> player.game.view("biguo_pay_btn_confirm") != null));
        // Opens the pay-way chooser and picks Alipay; the order must go out as zhifubao, with no
        // web page, no pay window and no activity left afterwards.
        player.game.tap("biguo_pay_rl_pay_type");
        player.game.tap("biguo_pay_type_zfb");
        assertEquals("支付宝支付", text(player, "biguo_pay_tv_type"));
        player.game.tap("biguo_pay_btn_confirm");
        assertTrue(player.game.until(() -> player.game.server.orderIds().size() == 2));
        player.game.idle(300);
        List<Map<String, String>> orders = player.game.server.reports("/payment/createOrder");
        assertEquals("zhifubao", orders.get(1).get("pay_way"));
        assertNull(player.game.view("bg_webview"));
        assertNull(player.game.view("biguo_pay_btn_confirm"));
        assertNull(shadowOf(player.game.activity).getNextStartedActivity());

        // a voucher above the price takes nothing from the balance; a reply without vouchers keeps the balance
        player.game.server.answer("/payment/payChooseInfo").put("txb", 500);
        // Voucher 9 at 1000 is above the 600 price, so nothing comes from the 500 balance and the
        // button reads 0 yuan.
        player.game.server.answer("/payment/payChooseInfo").put("vouchers", Arrays.asList(voucher(9, 1000)));
        player.pay("g-3");
        assertTrue(player.game.until(() -> player.game.view("biguo_pay_btn_confirm") != null));
        assertEquals("将从账户余额中-0平台币 支付0元", text(player, "biguo_pay_tv_voucher_txb") + " " + text(player, "biguo_pay_btn_confirm"));
        // Closes the window so the next pay opens a fresh one.
        player.game.tap("biguo_btn_close_area");
        // Without vouchers the 500 balance is used: 600 - 500 = 100, shown as -5 from the balance
        // and 1 yuan to pay.
        player.game.server.answer("/payment/payChooseInfo").remove("vouchers");
        player.pay("g-4");
        assertTrue(player.game.until(() -> player.game.view("biguo_pay_btn_confirm") != null));
        assertEquals("将从账户余额中-5平台币 支付1元", text(player, "biguo_pay_tv_voucher_txb") + " " + text(player, "biguo_pay_btn_confirm"));
    }
}
