package com.zalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.zalnevex.example.Game;
import com.zalnevex.plugin.PYWPluginExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Init through the plugin: init → ITXUnionSDK.mainInit → ITX3rdChannel → ITXDefaultChannel → BGSDK.mainInit. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /** The SDK keeps its init for the JVM: let the other method init again. */
    @After
    public void reset() {
        BGSDK.resetSDK();
    }

    @Test
    public void initShowsSplashTakesServerModelAndCallsBack() {
        Game game = new Game();
        game.server.initModel().put("is_quit", 1);
        final List<String> splash = new ArrayList<>();
        ((ViewGroup) game.activity.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child.findViewById(BGUIHelper.ID("bg_imageview")) != null) splash.add("shown");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child.findViewById(BGUIHelper.ID("bg_imageview")) != null) splash.add("gone");
            }
        });
        game.init();
        assertTrue(game.heard.contains("init ok null"));
        assertEquals(1, BGSession.getInitModel().getIs_quit());
        assertTrue(game.until(() -> game.server.reports("/report/config").size() == 1
                && game.server.reports("/util/hotUpdate").size() == 1 && splash.contains("gone")));
        assertEquals("[shown, gone]", splash.toString());
    }

    @Test
    public void refusedInitShowsMessageAndTriesAgain() {
        Game game = new Game();
        game.server.refuse("/init/init", "维护中");
        PYWPluginExecutor.execute("init", game.activity, new HashMap<>(), game.callback("init"));
        game.until(() -> game.view("bg_btn_read") != null);
        game.tap("bg_btn_read");
        assertTrue(game.until(() -> {
            game.allowAsked();
            return ShadowToast.getTextOfLatestToast() != null;
        }));
        assertEquals("500:SDK初始化失败,正在重新尝试初始化", ShadowToast.getTextOfLatestToast());
        assertFalse(game.heard.contains("init ok null"));
        game.server.refuse("/init/init", null);
        assertTrue(game.until(() -> game.heard.contains("init ok null")));
        assertEquals(1, game.server.reports("/init/init").size());
    }
}
