/*
 * Drives a mini-game campaign end to end under Robolectric. The test edits the server's mini-game
 * config before init and expects init to start a BGActivity whose web view loads the configured
 * url. It checks that the detail text appears only after the configured duration, then waits for
 * the account registration that runs behind the page. It also toggles full screen through the
 * page's JavaScript bridge and closes the activity with the confirm button, which must clear the
 * manager's running flag.
 */
package com.bg.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGActivity;
import com.bg.sdk.common.web.BGJsInterface;
import com.bytedance.applog.AppLog;
import com.zalnevex.example.Game;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {

    @Test
    @SuppressWarnings("unchecked")
    public void miniGameOpensItsPageThenItsBodyAndRegistersSilently() {
        Game game = new Game();
        // The config map comes from the stub server's answer and is changed in place, so these
        // puts take effect only because init runs after them.
        Map<String, Object> config = (Map<String, Object>) game.server.answer("/util/miniGame").get("mini_game_config");
        config.put("is_show_mini_game", 1);
        // The duration of 2 is matched by the idle steps below: at 1900 ms the tip is still
        // absent, and 200 ms later, at 2100 ms, it shows.
        config.put("duration", 2);
        config.put("detail", "登录领取奖励");
        game.init();
        assertTrue(game.until(() -> shadowOf(game.activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(BGActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(BGMiniGameManager.getInstance().isMiniGameRun());

        // Robolectric only records the started intent, so the activity is built from it by hand to
        // reach its views.
        BGActivity mini = Robolectric.buildActivity(BGActivity.class, intent).setup().get();
        WebView page = mini.findViewById(BGUIHelper.ID("bg_webview"));
        assertEquals(config.get("url"), shadowOf(page).getLastLoadedUrl());
        game.idle(1900);
        assertFalse(game.windowIds().contains("tv_tips"));
        game.idle(200);
        assertEquals("登录领取奖励", ((TextView) game.view("tv_tips")).getText().toString());

        // the silent registration behind it logs a new account in and announces it
        assertTrue(game.until(() -> AppLog.events().stream().anyMatch(e -> e.startsWith("register {method=normal"))));
        // Exactly one fast-account report shows the registration ran once.
        assertEquals(1, game.server.reports("/user/fastAccount").size());

        // the page, as wide as its window, goes full screen and back
        BGJsInterface js = (BGJsInterface) shadowOf(page).getJavascriptInterface(BGJsInterface.INTERFACE_NAME);
        int orientation = game.activity.getRequestedOrientation();
        // Turning full screen on and then off must leave the page at MATCH_PARENT width and the
        // requested orientation as it was.
        js.fullScreen(1);
        js.fullScreen(0);
        game.idle(50);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().width);
        assertEquals(orientation, game.activity.getRequestedOrientation());

        game.tap("iv_confirm");
        assertTrue(mini.isFinishing());
        assertFalse(BGMiniGameManager.getInstance().isMiniGameRun());
    }
}
