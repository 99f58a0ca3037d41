package com.bg.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.incrementalupdate.BGIncreUpdateManager;
import com.bg.sdk.common.incrementalupdate.ui.BGProgressBar;
import com.zalnevex.example.Game;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
        String patchUrl = offerPatch(game);
        assertEquals("2.1.0", text(game, "biguo_incre_update_tv_update_version"));
        assertEquals("12.5M", text(game, "biguo_incre_update_tv_update_size"));
        assertEquals("修复登录\n优化支付", text(game, "biguo_incre_update_tv_update_content"));

        // confirm: the patch goes to the system's DownloadManager (Robolectric's keeps the request; its first id is 0,
        // so the SDK's progress query, which Robolectric's cursor could not answer, does not start)
        game.tap("biguo_incre_update_btn_confirm");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(patchUrl, shadowOf(downloads.getRequest(0)).getUri().toString());
        // Closing the window also removes the queued download.
        game.tap("biguo_incre_update_close_area");
        assertEquals(0, downloads.getRequestCount());
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") == null));

        // closed is not ignored: the next check offers it again; ignore is remembered
        BGIncreUpdateManager.checkVersion();
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_ignore") != null));
        game.tap("biguo_incre_update_btn_ignore");
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") == null));
        BGIncreUpdateManager.checkVersion();
        // Three checks: init's and the two above. The third must show no window, even after
        // idling.
        assertTrue(game.until(() -> game.server.reports("/util/checkVersion").size() == 3));
        game.idle(300);
        assertNull(game.view("biguo_incre_update_btn_confirm"));
    }

    /** A failed download, then a patch that cannot be merged (no native merge here): each says so, confirm fetches it again. */
    @Test
    @Config(shadows = DeviceDownloads.class)
    public void failedDownloadAndFailedMergeAreShownAndConfirmDownloadsAgain() {
        Game game = new Game();
        String patchUrl = offerPatch(game);
        DownloadManager system = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // With id 0 taken, the SDK's download gets id 1, so its progress query runs.
        system.enqueue(new DownloadManager.Request(Uri.parse(patchUrl)));   // a device's ids start at 1: this one takes 0
        ShadowDownloadManager downloads = shadowOf(system);
        game.tap("biguo_incre_update_btn_confirm");
        ShadowDownloadManager.ShadowRequest first = shadowOf(downloads.getRequest(1));
        // A failure with size 3: the button must read "下载失败", and confirm queues id 2.
        first.setTotalSize(3);
        first.setStatus(DownloadManager.STATUS_FAILED);
        assertTrue(game.until(() -> "下载失败".equals(text(game, "biguo_incre_update_btn_confirm"))));
        game.tap("biguo_incre_update_btn_confirm");
        ShadowDownloadManager.ShadowRequest second = shadowOf(downloads.getRequest(2));
        second.setTotalSize(3);
        second.setBytesSoFar(3);
        // A complete 3-byte download that cannot be merged: the button must read "重新下载".
        second.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(game.until(() -> "重新下载".equals(text(game, "biguo_incre_update_btn_confirm"))));
        game.tap("biguo_incre_update_btn_confirm");
        // Confirm after the failed merge queues a third download.
        assertNotNull(downloads.getRequest(3));
        game.tap("biguo_incre_update_close_area");
    }

    @Test
    public void progressBarTakesTheWidthItIsOffered() {
        BGProgressBar bar = new BGProgressBar(RuntimeEnvironment.getApplication());
        // Under AT_MOST 300, the bar takes the full offered width.
        bar.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, bar.getMeasuredWidth());
    }

    /** The stand-in's newer version 2.1.0 with its patch; init (a former method's reset) shows the update window. */
    private static String offerPatch(Game game) {
        // Resets when an earlier test method left the SDK initialised, so this init runs the
        // version check again.
        if (BGSession.getInitModel() != null) BGSDK.resetSDK();
        game.server.initModel().put("is_use_incre_update", 1);
        String patchUrl = game.server.serve("2.1.0.patch", new byte[]{1, 2, 3});
        // The returned map is the live answer for the path, so each put changes the reply.
        Map<String, Object> version = game.server.answer("/util/checkVersion");
        version.put("is_new", 1);
        version.put("new_version", "2.1.0");
        version.put("file_size", "12.5M");
        version.put("content", "修复登录\\n优化支付");
        version.put("file_url", patchUrl);
        game.init();
        assertTrue(game.until(() -> game.view("biguo_incre_update_btn_confirm") != null));
        return patchUrl;
    }

    /** The system's downloads as a device keeps them: a new one waits with its size unknown; sizes read as numbers. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // As on a device, a new download waits with its total size set to -1, meaning unknown.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            shadowOf(request).setTotalSize(-1);
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Size columns read through getDouble are answered from getLong, so they come back as
            // numbers.
            return new CursorWrapper(super.query(query)) {
                @Override
                public double getDouble(int column) {
                    return getLong(column);
                }
            };
        }
    }

    private static String text(Game game, String id) {
        return ((TextView) game.view(id)).getText().toString();
    }
}
