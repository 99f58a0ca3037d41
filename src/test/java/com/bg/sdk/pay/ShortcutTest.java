/*
 * Checks the add-shortcut prompt on exit. login() turns on is_use_shortcut_config, fills the
 * quickApp answer and waits until the SDK has fetched it once after login. With quit_num 1, the
 * first exit shows the plain exit window and the second shows the shortcut window, whose confirm
 * pins a shortcut and stores is_add_shortcut. Later exits go back to the plain window.
 */
package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGSPHelper;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.listener.ITXExitGameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Shortcut: after login the SDK fetches the settings; on exit, when the counts say so, the add-shortcut window comes first. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /**
     * Also used by ShortcutCloseTest; quitNum becomes quit_num in the answer. The cast assumes the
     * answer's info is a mutable map, and the method returns only after one quickApp request, so
     * the exits that follow see these settings.
     */
    @SuppressWarnings("unchecked")
    static Player login(int quitNum) {
        Player player = new Player();
        player.game.server.initModel().put("is_use_shortcut_config", 1);
        Map<String, Object> info = (Map<String, Object>) player.game.server.answer("/util/quickApp").get("info");
        info.put("package_name", "com.seldator.pyw");
        info.put("quit_num", quitNum);
        info.put("ignore_num", 2);
        info.put("content", "添加到桌面，下次一点即玩");
        player.login();
        assertTrue(player.game.until(() -> player.game.server.reports("/util/quickApp").size() == 1));
        return player;
    }

    @Test
    public void confirmAddsShortcut() {
        Player player = login(1);
        ITXExitGameListener exit = o -> player.game.heard.add("exit");

        ITXUnionSDK.exit(exit);   // first exit: below quit_num, the plain exit window
        assertTrue(player.game.until(() -> player.game.view("biguo_exit_btn_confirm") != null));
        player.game.tap("biguo_exit_btn_confirm");
        assertTrue(player.game.heard.contains("exit"));

        ITXUnionSDK.exit(exit);   // quit_num reached: the add-shortcut window
        assertTrue(player.game.until(() -> player.game.view("bg_btn_shortcut_confirm") != null));
        assertEquals("添加到桌面，下次一点即玩", ((TextView) player.game.view("bg_shortcut_content")).getText().toString());
        // Confirm pins a shortcut whose ID is the answer's package_name and stores is_add_shortcut
        // as "1"; the guide shown afterwards is then closed.
        player.game.tap("bg_btn_shortcut_confirm");
        ShortcutManager shortcuts = player.game.activity.getSystemService(ShortcutManager.class);
        assertEquals("com.seldator.pyw", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals("PYW", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        assertEquals("1", BGSPHelper.loadShortcutInfo("is_add_shortcut"));
        player.game.tap("btn_shortcut_guide_close");

        ITXUnionSDK.exit(exit);   // added: the plain exit window again
        assertTrue(player.game.until(() -> player.game.view("biguo_exit_btn_cancel") != null));
        player.game.tap("biguo_exit_btn_cancel");
        assertNull(player.game.view("biguo_exit_btn_cancel"));
        // The game heard "exit" only once, so neither confirming the shortcut nor cancelling the
        // last exit window ended the game.
        assertEquals(1, player.game.heard.stream().filter("exit"::equals).count());
    }
}
