package com.bg.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
        byte[] apk = new byte[300_000];
        Arrays.fill(apk, (byte) 7);
        Map<String, Object> force = game.server.answer("/popup/forceUpgrade");
        force.put("is_force", 1);
        force.put("new_package_url", game.server.serve("game-2.0.apk", apk));
        force.put("content", "新版本已上线，请更新后进入游戏");
        game.init();
        login(game, "13800000007");
        assertTrue(game.until(() -> shown("bg_btn_ok") != null));
        assertEquals("新版本已上线，请更新后进入游戏", ((TextView) shown("bg_content")).getText().toString());

        TextView des = (TextView) shown("bg_progress_des");
        ProgressBar bar = (ProgressBar) shown("bg_progress");
        final List<String> texts = new ArrayList<>();
        des.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        shown("bg_btn_ok").performClick();
        assertTrue(game.until(() -> texts.contains("下载结束")));
        assertTrue(texts.get(0), texts.get(0).startsWith("下载中："));
        assertEquals(bar.getMax(), bar.getProgress());

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertEquals("立即安装", ((TextView) shown("bg_btn_ok")).getText().toString());
    }

    /** A player's phone login on the SDK's login window, with the code the stand-in sent. */
    static void login(Game game, String phone) {
        PYWPluginExecutor.execute("login", game.activity, new HashMap<String, Object>(), game.callback("login"));
        game.until(() -> shown("bg_btn_verify_code") != null);
        ((TextView) shown("bg_et_phone")).setText(phone);
        shown("bg_btn_verify_code").performClick();
        game.until(() -> game.server.codeFor(phone) != null);
        ((TextView) shown("bg_et_code")).setText(game.server.codeFor(phone));
        shown("bg_btn_enter").performClick();
        assertTrue(game.heard.toString(), game.until(() -> game.heard.toString().contains("login ok")));
    }

    /** A shown view by its id name in any window on screen (newest first), or null. */
    static View shown(String id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = find(windows.getRootView(names[i]), BGUIHelper.ID(id));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, int id) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
