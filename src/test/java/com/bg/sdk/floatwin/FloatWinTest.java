/*
 * Holds float-ball helpers that the other tests share, plus one test of the ball itself. png
 * builds an image for the stub server to serve, ball finds the ball in the activity's decor view
 * by its tag, and item searches a view tree for a menu entry by its label. The test taps the ball
 * open, checks the menu items and opens the gift page. It then hides and shows the ball, reopens
 * the user centre and checks that destroying the SDK releases the tabbed pages.
 */
package com.bg.sdk.floatwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGJsInterface;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.zalnevex.example.Game;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatWinTest {

    /** A small PNG image, as a server serves it. */
    public static byte[] png(int side) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is side by side pixels, compressed losslessly, so it decodes back to the same
        // size; png(6), for example, gives a width of 6.
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static View ball(Game game) {
        // Returns null once the ball is hidden, and the tests rely on that.
        return game.activity.getWindow().getDecorView().findViewWithTag("bg_floatwin");
    }

    /** The ball's menu item (biguo_float_item) with this name. */
    public static View item(View v, String name) {
        // Searches depth first: a TextView with id bg_name and exactly this text yields its
        // parent, the whole item. Otherwise the children are searched in order, the first match
        // wins, and null means there is none.
        if (v.getId() == BGUIHelper.ID("bg_name") && ((TextView) v).getText().toString().equals(name)) return (View) v.getParent();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = item(((ViewGroup) v).getChildAt(i), name);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void ballMenuOpensUserCentreAndHides() {
        Game game = new Game();
        game.server.initModel().put("is_gift_package", 1);
        game.init();
        game.phoneLogin("13800000009");
        View ball = ball(game);
        assertNotNull(game.heard.toString(), ball);
        assertTrue(ball.isShown());

        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, which opens the menu.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        game.idle(50);
        ViewGroup menu = (ViewGroup) item(ball.getRootView(), "账号").getParent();
        assertTrue(menu.isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(BGUIHelper.ID("bg_name"))).getText().toString());
        }
        // The gift item appears only because is_gift_package was set to 1 before init.
        assertEquals("[账号, 礼包, 问题]", names.toString());

        menu.getChildAt(1).performClick();
        game.idle(100);
        WebView page = game.view("bg_webview");
        assertNotNull(game.windowIds().toString(), page);
        assertEquals(game.server.initModel().get("float_ex_url"), shadowOf(page).getLastLoadedUrl());
        BGJsInterface bridge = (BGJsInterface) shadowOf(page).getJavascriptInterface(BGJsInterface.INTERFACE_NAME);
        // Opening from the gift item sets the router to Gift, and the page loads float_ex_url.
        assertEquals("Gift", bridge.getRouter());

        BGSDK.hideFloatWin();
        game.idle(50);
        assertNull(ball(game));
        BGSDK.showFloatWin();
        game.idle(50);
        assertTrue(ball(game).isShown());

        game.tap("bg_textview");   // closes the page; the plain overload opens it again on the same layout
        BGUserCenterManager.getInstance().showUserCenter();
        game.idle(50);
        assertEquals(game.server.initModel().get("float_ex_url"), shadowOf((WebView) game.view("bg_webview")).getLastLoadedUrl());
        game.tap("bg_textview");
        // The activity overload opens the tabbed centre, and onDestory must destroy and detach its
        // first tab's WebView.
        BGUserCenterManager.getInstance().showUserCenter(game.activity);   // the tabbed centre: destroy releases its pages
        WebView tab = (WebView) ((ViewGroup) game.view("bg_naviView")).getChildAt(0);
        BGSDK.onDestory();
        assertTrue(shadowOf(tab).wasDestroyCalled());
        assertNull(tab.getParent());
    }
}
