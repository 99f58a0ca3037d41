/*
 * Follows a paid order from the new pay window to the channel's reports. After confirm,
 * game.server holds one order ID, which the SDK's polling sends in checkOrderStatus. Only after
 * markPaid does AppLog record a purchase naming the order, the product and the amount, and a
 * channelLog pay event with money 600 is reported.
 */
package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Order status: the SDK polls the stand-in; once a run marks the order paid, the channel's pay listener reports the purchase. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusTest {

    @Test
    public void paidOrderReachesPayListener() {
        Player player = new Player().login();
        player.pay("g-1");
        assertTrue(player.game.until(() -> player.game.view("biguo_pay_btn_confirm") != null));
        player.game.tap("biguo_pay_btn_confirm");
        assertTrue(player.game.until(() -> player.game.server.orderIds().size() == 1));
        String orderId = player.game.server.orderIds().get(0);

        // await allows for the SDK's own polling timer, which plain game.until may not outlast.
        assertTrue(player.await(() -> !player.game.server.reports("/payment/checkOrderStatus").isEmpty()));
        assertEquals(orderId, player.game.server.reports("/payment/checkOrderStatus").get(0).get("order_ids"));
        // Another 300 ms with the order still unpaid must add no purchase event.
        player.game.idle(300);
        assertFalse(AppLog.events().toString().contains("purchase"));   // unpaid: nothing reported

        assertTrue(player.game.server.markPaid(orderId));
        assertTrue(player.await(() -> AppLog.events().toString().contains("content_id=" + orderId)));
        String purchase = AppLog.events().stream().filter(e -> e.startsWith("purchase")).findFirst().get();
        // AppLog carries the amount in yuan (6), while channelLog carries it in hundredths (600).
        assertTrue(purchase, purchase.contains("content_name=60钻石") && purchase.contains("currency_amount=6,"));
        assertTrue(player.game.until(() -> player.game.server.reports("/report/channelLog").stream()
                .anyMatch(r -> "pay".equals(r.get("event")) && "600".equals(r.get("money")))));
    }
}
