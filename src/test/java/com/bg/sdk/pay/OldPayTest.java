/*
 * Drives the old pay window, chosen by is_use_new_pay 0, for a 6-yuan order with vouchers from the
 * payChooseInfo answer. It checks the price and real pay shown, picks a voucher from the card list
 * and reads back the order that createOrder received. A second order offers a voucher above the
 * price and checks that only the balance button shows until a smaller voucher is picked.
 */
package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The old pay window (is_use_new_pay 0): its card list picks a voucher and a pay way creates the order. */
@RunWith(RobolectricTestRunner.class)
public class OldPayTest {

    @Test
    public void oldPayWindowWithCardList() {
        Player player = new Player();
        // Must be in place before login, since Player.login runs init.
        player.game.server.initModel().put("is_use_new_pay", 0);
        // Voucher amounts are in hundredths: 100 is 1 yuan and 200 is 2 yuan.
        player.game.server.answer("/payment/payChooseInfo").put("vouchers", Arrays.asList(PayTest.voucher(7, 100), PayTest.voucher(8, 200)));
        player.login();
        player.pay("g-1");
        assertTrue(player.game.until(() -> player.game.view("biguo_rl_wechat") != null));
        assertEquals("6.0天蝎币", ((TextView) player.game.view("biguo_tv_pay_price")).getText().toString());
        // The first card, voucher 7 at 100, comes chosen: 6.0 - 1.0 leaves 5.0 to pay.
        assertEquals("5.0元", ((TextView) player.game.view("biguo_tv_real_pay")).getText().toString());   // the first card
        player.game.tap("biguo_tv_choose_card");
        ListView list = (ListView) player.game.view("listview");
        // Measuring and laying out the ListView makes it create its row views; without this,
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        assertEquals(2, list.getChildCount());
        // Row 1 is voucher 8 at 200, so 6.0 - 2.0 leaves 4.0.
        list.getChildAt(1).findViewById(BGUIHelper.ID("use")).performClick();   // the 2-yuan card
        player.game.idle(50);
        assertEquals("-2.0天蝎币", ((TextView) player.game.view("biguo_tv_card")).getText().toString());
        assertEquals("4.0元", ((TextView) player.game.view("biguo_tv_real_pay")).getText().toString());
        player.game.tap("biguo_rl_wechat");
        assertTrue(player.game.until(() -> player.game.server.orderIds().size() == 1));
        Map<String, String> order = player.game.server.reports("/payment/createOrder").get(0);
        // money 600 minus voucher_money 200 gives real_money 400; cp_order_id is the
        // channel_order_sn that Player.pay built from "g-1".
        assertEquals("weixin 600 400 8 200 2 sn-g-1", order.get("pay_way") + " " + order.get("money") + " " + order.get("real_money")
                + " " + order.get("voucher_id") + " " + order.get("voucher_money") + " " + order.get("buy_type") + " " + order.get("cp_order_id"));

        // a voucher above the price leaves nothing to pay nor to take from the balance, so only the balance button
        // shows until a smaller one is picked
        player.game.server.answer("/payment/payChooseInfo").put("vouchers", Arrays.asList(PayTest.voucher(9, 1000), PayTest.voucher(8, 200)));
        player.pay("g-2");
        assertTrue(player.game.until(() -> player.game.view("tv_tx_pay") != null));
        // Voucher 9 at 1000 is above the 600 price, so the balance covers 0.0 and the WeChat row
        // is not shown.
        assertEquals("将从账户余额中-0.0天蝎币", ((TextView) player.game.view("biguo_tv_des")).getText().toString());
        assertNull(player.game.view("biguo_rl_wechat"));
        player.game.tap("biguo_tv_choose_card");
        list = (ListView) player.game.view("listview");
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        // Row 1 is voucher 8 again; picking it leaves 4.0 to pay and brings back the WeChat row in
        // place of the balance button.
        list.getChildAt(1).findViewById(BGUIHelper.ID("use")).performClick();
        player.game.idle(50);
        assertEquals("4.0元", ((TextView) player.game.view("biguo_tv_real_pay")).getText().toString());
        assertNull(player.game.view("tv_tx_pay"));
        assertNotNull(player.game.view("biguo_rl_wechat"));
    }
}
