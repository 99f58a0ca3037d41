package com.zalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.bg.sdk.BGSDK;

import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A new player's first start: init waits for the permissions the SDK asks for until the game's activity forwards the answer. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** The SDK keeps its init for the JVM: let the other method init again. */
    @After
    public void reset() {
        BGSDK.resetSDK();
    }

    @Test
    public void firstStartInitsOnceThePlayersAnswerIsForwarded() {
        Game game = new Game();
        PYWPluginExecutor.execute("init", game.activity, new HashMap<>(), game.callback("init"));
        // The agreement view comes first; permissions are asked only after read is tapped.
        game.until(() -> game.view("bg_btn_read") != null);
        game.tap("bg_btn_read");
        // The idle gives the SDK time to make its permission request.
        game.idle(1000);
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        // The SDK asks with code 1180 for these three permissions, in this order.
        assertEquals(1180, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // While the answer is pending, init must not reach the server.
        assertTrue(game.server.reports("/init/init").isEmpty());
        assertTrue(game.allowAsked());
        assertTrue(game.until(() -> game.heard.contains("init ok null")));
    }

    /** The player refuses the phone permission; init, refused once by the server, asks again at its retry and goes on. */
    @Test
    public void refusedInitAsksAgainWhileAPermissionIsRefused() {
        Game game = new Game();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The server refuses init with a message that shows as a toast.
        game.server.refuse("/init/init", "维护中");
        PYWPluginExecutor.execute("init", game.activity, new HashMap<>(), game.callback("init"));
        game.until(() -> game.view("bg_btn_read") != null);
        game.tap("bg_btn_read");
        // refuseAsked runs every round, so each new request is denied as soon as it appears.
        assertTrue(game.until(() -> {
            refuseAsked(game);
            return ShadowToast.getTextOfLatestToast() != null;
        }));
        // null lifts the refusal, so the retry can succeed.
        game.server.refuse("/init/init", null);
        assertTrue(game.until(() -> {
            refuseAsked(game);
            return game.heard.contains("init ok null");
        }));
        // Two requests: one at the first init and one at the retry, because phone state is still
        // denied.
        assertEquals(2, refused.size());
    }

    private final List<ShadowActivity.PermissionsRequest> refused = new ArrayList<>();

    /** When the SDK has asked anew, the player refuses every permission and the system hands that to the game's activity. */
    private void refuseAsked(Game game) {
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        // Each request is answered once. A null means nothing has been asked yet.
        if (asked == null || refused.contains(asked)) return;
        refused.add(asked);
        // Every permission asked is denied, whatever the count.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        game.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
    }
}
