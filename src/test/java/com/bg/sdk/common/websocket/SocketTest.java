/*
 * Follows the SDK's socket after a phone login. The sdkData message it sends carries the account's
 * tx id and token, and server pushes then drive the UI. Pushes of notice, redPoint, addRedPoint,
 * floatIcon and logout are each checked through their effect on the message view, the ball menu,
 * the ball's drawable or the game's logout callback. The last part drops the connection and
 * advances time past the reconnect check.
 */
package com.bg.sdk.common.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.floatwin.FloatWinTest;
import com.zalnevex.example.Game;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocketTest {

    @Test
    public void connectsSendsSdkDataAndFollowsPushes() throws Exception {
        Game game = new Game();
        game.init();
        game.phoneLogin("13800000009");
        String txId = BGSession.getLoginInfo().getUserId();
        // Messages are filtered for sdkData rather than taken by position.
        assertTrue(game.until(() -> game.server.receivedOverSocket(txId).stream().anyMatch(m -> m.contains("sdkData"))));
        JSONObject sdkData = new JSONObject(game.server.receivedOverSocket(txId).stream().filter(m -> m.contains("sdkData")).findFirst().get());
        assertEquals(txId, sdkData.getJSONObject("info").getString("tx_id"));
        assertEquals(BGSession.getLoginInfo().getAuthorizeCode(), sdkData.getJSONObject("info").getString("token"));

        // a message with content shows biguo_message_view
        game.server.push(txId, "{\"code\":200,\"action\":\"notice\",\"data\":{\"content\":\"维护公告\"}}");
        assertTrue(game.until(() -> game.windowIds().contains("bg_tv_message")));
        assertEquals("维护公告", ((TextView) game.view("bg_tv_message")).getText().toString());

        // redPoint and addRedPoint light the ball and the menu items
        View ball = FloatWinTest.ball(game);
        game.server.push(txId, "{\"code\":200,\"action\":\"redPoint\",\"info\":{\"redPointList\":[\"user\"]}}");
        // redPoint names user, which is shown in the menu as 账号. addRedPoint names customer, which
        // is shown as 问题.
        assertTrue(game.until(() -> point(ball, "账号")));
        game.server.push(txId, "{\"code\":200,\"action\":\"addRedPoint\",\"info\":{\"red_point\":\"customer\"}}");
        assertTrue(game.until(() -> point(ball, "问题")));

        // floatIcon gives the ball the pushed icon
        String icon = game.server.serve("icon.png", FloatWinTest.png(6));
        game.server.push(txId, "{\"code\":200,\"action\":\"floatIcon\",\"info\":{\"float_icon_url\":\"" + icon + "\"}}");
        BooleanSupplier iconShown = () -> ((ImageView) ball).getDrawable() instanceof BitmapDrawable;
        // The 6-pixel width then proves that the pushed image is the one on show.
        assertTrue(game.until(iconShown) || game.until(iconShown)); // the ball looks for a new icon every 5 s
        assertEquals(6, ((BitmapDrawable) ((ImageView) ball).getDrawable()).getBitmap().getWidth());

        // logout logs the player out
        game.server.push(txId, "{\"code\":200,\"action\":\"logout\",\"msg\":\"账号已在别处登录\"}");
        assertTrue(game.until(() -> game.heard.contains("logout null")));
        assertEquals("账号已在别处登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, game.server.reports("/user/loginOut").size());

        // logged in again, a dropped socket connects again at the next check (every 10 s)
        game.heard.clear();
        game.phoneLogin("13800000009");
        assertTrue(game.until(() -> game.server.connected(txId)));
        game.server.drop(txId);
        assertTrue(game.until(() -> !game.server.connected(txId)));
        // Idling 10 s crosses at least one reconnect check, after which the socket must be
        // connected again.
        game.idle(10000);
        assertTrue(game.until(() -> game.server.connected(txId)));
    }

    /** The ball's menu item with this name shows its red point. */
    private static boolean point(View ball, String name) {
        // item returns null when no entry has the name, so a missing name ends in an exception
        // rather than false.
        return FloatWinTest.item(ball.getRootView(), name).findViewById(BGUIHelper.ID("bg_point")).getVisibility() == View.VISIBLE;
    }
}
