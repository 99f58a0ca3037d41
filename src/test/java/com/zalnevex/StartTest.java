package com.zalnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bytedance.applog.AppLog;
import com.prisara.union.ITXUnionSDK;
import com.sysavan.plugin.hook.ProxyInstrumentationImp;
import com.zalnevex.core.AppBootstrap;
import com.zalnevex.example.Game;
import com.zalnevex.open.PYWPoxyApplication;
import com.zalnevex.plugin.PYWPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application Robolectric creates from the manifest starts the SDK and hooks the activities. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PYWPoxyApplication);
        assertSame(app, BGSession.getApplicationContext());
        assertEquals("1001", BGCHParams.getParams("TX_AD_POSITION_ID"));
        assertEquals(ITXUnionSDK.VERSION, BGParamsHelper.getSDKVersion());
        Game game = new Game();
        // ITX3rdChannel's receiver waits for the attribution SDK, which starts with init, then registers
        app.sendBroadcast(new Intent("com.prisara.silencereg"));
        game.init();
        assertTrue(game.until(() -> AppLog.events().stream().anyMatch(e -> e.startsWith("register {method=normal"))
                && game.server.reports("/report/channelLog").stream().anyMatch(p -> "reg".equals(p.get("event")))));
    }

    @Test
    public void hookHandsActivityLifecycleToPlugins() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        List<String> seen = new ArrayList<>();
        AppBootstrap.getPlugins().add(new Recorder(seen));
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Page> page = Robolectric.buildActivity(Page.class).setup();
        assertTrue(ProxyInstrumentationImp.mActivities.contains(game.get()));
        assertTrue(ProxyInstrumentationImp.mActivities.contains(page.get()));
        page.pause().stop().destroy();
        game.pause().stop().destroy();
        assertFalse(ProxyInstrumentationImp.mActivities.contains(game.get()));
        assertFalse(ProxyInstrumentationImp.mActivities.contains(page.get()));
        // create and destroy only for the task's base activity
        assertEquals("[create Activity, start Activity, resume Activity, start Page, resume Page, pause Page, stop Page,"
                + " pause Activity, stop Activity, destroy Activity]", seen.toString());
    }

    /** A game activity other than the task's base. */
    public static class Page extends Activity {
    }

    /** A plugin that writes down the lifecycle it is handed. */
    private static class Recorder extends PYWPlugin {
        private final List<String> seen;

        Recorder(List<String> seen) { this.seen = seen; }

        private void add(String what, Context c) { seen.add(what + " " + c.getClass().getSimpleName()); }

        @Override public String getCategory(Context context) { return "test"; }
        @Override public String getName(Context context) { return "recorder"; }
        @Override public int getVersion(Context context) { return 0; }
        @Override public void onCreate(Context context) { add("create", context); }
        @Override public void onRestart(Context context) { add("restart", context); }
        @Override public void onStart(Context context) { add("start", context); }
        @Override public void onResume(Context context) { add("resume", context); }
        @Override public void onPause(Context context) { add("pause", context); }
        @Override public void onStop(Context context) { add("stop", context); }
        @Override public void onDestroy(Context context) { add("destroy", context); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onNewIntent(Intent intent) { }
        @Override public void onConfigurationChanged(Configuration newConfig) { }
    }
}
