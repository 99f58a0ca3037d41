package com.bg.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.TextView;

import com.bg.sdk.common.incrementalupdate.BGIncreUpdateManager;
import com.zalnevex.example.Game;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Issue 9, job 6: with is_use_incre_update and a newer version at the stand-in, init shows the update window;
 * confirm hands the patch to the system DownloadManager; an ignored version is not offered again.
 * (The merge after the download needs the native libBGApkPatch, which the tree does not hold.)
 */
@RunWith(RobolectricTestRunner.class)
public class IncreUpdateTest {

    @Test
    public void updateWindowHandsDownloadToSystemAndRemembersIgnore() {
        Game game = new Game();
        game.server.initModel().put("is_use_incre_update", 1);
        String patchUrl = game.server.serve("2.1.0.patch", new byte[]{1, 2, 3});
        Map<String, Object> version = game.server.answer("/util/checkVersion");
        version.put("is_new", 1);
        version.put("new_version", "2.1.0");
        version.put("file_size", "12.5M");
        version.put("content", "修复登录\\n优化支付");
        version.put("file_url", patchUrl);
        game.init();
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") != null));
        assertEquals("2.1.0", text(game, "biguo_incre_update_tv_update_version"));
        assertEquals("12.5M", text(game, "biguo_incre_update_tv_update_size"));
        assertEquals("修复登录\n优化支付", text(game, "biguo_incre_update_tv_update_content"));

        // confirm: the patch goes to the system's DownloadManager (Robolectric's keeps the request; its first id is 0,
        // so the SDK's progress query, which Robolectric's cursor could not answer, does not start)
        game.tap("biguo_incre_update_btn_confirm");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(patchUrl, shadowOf(downloads.getRequest(0)).getUri().toString());
        game.tap("biguo_incre_update_close_area");
        assertEquals(0, downloads.getRequestCount());
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") == null));

        // closed is not ignored: the next check offers it again; ignore is remembered
        BGIncreUpdateManager.checkVersion();
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_ignore") != null));
        game.tap("biguo_incre_update_btn_ignore");
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") == null));
        BGIncreUpdateManager.checkVersion();
        assertTrue(game.until(() -> game.server.reports("/util/checkVersion").size() == 3));
        game.idle(300);
        assertNull(game.view("biguo_incre_update_btn_confirm"));
    }

    private static String text(Game game, String id) {
        return ((TextView) game.view(id)).getText().toString();
    }
}
