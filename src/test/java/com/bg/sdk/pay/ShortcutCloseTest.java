package com.bg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;

import com.bg.sdk.common.helper.BGSPHelper;
import com.prisara.union.ITXUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shortcut: closing the add-shortcut window lets the exit go on and is remembered (a class of its own: it holds for the process). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutCloseTest {

    @Test
    public void closeIsRemembered() {
        // quit_num 0: the very first exit brings the add-shortcut window.
        Player player = ShortcutTest.login(0);
        ITXUnionSDK.exit(o -> player.game.heard.add("exit"));
        assertTrue(player.game.until(() -> player.game.view("bg_btn_shortcut_close") != null));
        player.game.tap("bg_btn_shortcut_close");   // the exit goes on, and the next prompt waits ignore_num exits
        assertTrue(player.game.until(() -> player.game.view("biguo_exit_btn_confirm") != null));
        // Stored after the close: is_add_shortcut 0, exit_count 1.
        assertEquals("0 1", BGSPHelper.loadShortcutInfo("is_add_shortcut") + " " + BGSPHelper.loadShortcutInfo("exit_count"));
        player.game.tap("biguo_exit_btn_confirm");
        assertTrue(player.game.heard.contains("exit"));
        // Closing pins no shortcut.
        assertTrue(player.game.activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }
}
