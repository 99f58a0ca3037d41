package com.zalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A new player's first start: init waits for the permissions the SDK asks for until the game's activity forwards the answer. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartInitsOnceThePlayersAnswerIsForwarded() {
        Game game = new Game();
        PYWPluginExecutor.execute("init", game.activity, new HashMap<>(), game.callback("init"));
        game.until(() -> game.view("bg_btn_read") != null);
        game.tap("bg_btn_read");
        game.idle(1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        assertEquals(1180, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        assertTrue(game.server.reports("/init/init").isEmpty());
        assertTrue(game.allowAsked());
        assertTrue(game.until(() -> game.heard.contains("init ok null")));
    }
}
