/*
 * Checks the forced upgrade flow. The server's /popup/forceUpgrade answer is set to force an
 * update with a served 300000-byte package, and after a phone login the dialog shows the given
 * content. Tapping OK downloads the package while the progress text changes and the bar ends at
 * its maximum. Then the package installer is started on a file equal to the served bytes, and the
 * button is relabelled.
 */
package com.bg.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnevex.example.Game;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9, job 7: is_force at the stand-in after login; the package downloads with its progress, then the installer is asked. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeTest {

    @Test
    public void forcedUpgradeDownloadsWithProgressAndAsksToInstall() throws Exception {
        Game game = new Game();
        // Fixed content lets the downloaded file be compared byte for byte with what was served.
        byte[] apk = new byte[300_000];
        Arrays.fill(apk, (byte) 7);
        // The map is the server's reply, edited in place before init so the login sees it.
        Map<String, Object> force = game.server.answer("/popup/forceUpgrade");
        force.put("is_force", 1);
        force.put("new_package_url", game.server.serve("game-2.0.apk", apk));
        force.put("content", "新版本已上线，请更新后进入游戏");
        game.init();
        game.phoneLogin("13800000007");
        assertTrue(game.until(() -> game.view("bg_btn_ok") != null));
        assertEquals("新版本已上线，请更新后进入游戏", ((TextView) game.view("bg_content")).getText().toString());

        TextView des = (TextView) game.view("bg_progress_des");
        ProgressBar bar = (ProgressBar) game.view("bg_progress");
        final List<String> texts = new ArrayList<>();
        // Records every text set after this point, so the first entry is the first progress text.
        des.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        game.tap("bg_btn_ok");
        assertTrue(game.until(() -> texts.contains("下载结束")));
        // Progress texts start with 下载中： before the final 下载结束.
        assertTrue(texts.get(0), texts.get(0).startsWith("下载中："));
        assertEquals(bar.getMax(), bar.getProgress());

        // The next started activity must be the installer: APK MIME type, and a data URI whose
        // path is the downloaded file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertEquals("立即安装", ((TextView) game.view("bg_btn_ok")).getText().toString());
    }
}
