/*
 * Robolectric tests, driven through the Game helper and its server, of the crash report posted to
 * /report/log and of the OAID, AAID and VAID values in init's device params. A third test covers a
 * start on which the id library never answers. A default handler set once before the class records
 * uncaught exceptions, so the crash test can check the SDK passes a crash on after reporting it.
 */
package com.bg.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bg.sdk.BGSDK;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IdSupplier;
import com.prisara.union.ITXUnionSDK;
import com.zalnevex.example.Game;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9, jobs 9 and 11: the crash report, and the OAID ids in init's device params. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndOaidTest {
    /**
     * Copy-on-write, because the handler adds from the crashing thread while the test thread polls
     * contains.
     */
    private static final List<Throwable> platformHandled = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void platformHandler() {
        // the platform's default handler, in place before the application starts
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> platformHandled.add(e));
    }

    @Test
    public void uncaughtExceptionIsPostedToReportLogThenReachesDefaultHandler() {
        Game game = new Game();
        // &, =, + and % in both messages must survive form encoding; the expected content compares
        // them literally.
        final IllegalStateException crash = new IllegalStateException("a=1&b=2+3 100%",
                new IOException("disk & net = 0%"));
        // The crash happens on a separate, non-main thread, so it reaches the uncaught exception
        // handlers.
        new Thread(() -> {
            throw crash;
        }, "game-logic").start();
        assertTrue(game.until(() -> platformHandled.contains(crash)));
        List<Map<String, String>> logs = game.server.reports("/report/log");
        assertEquals(1, logs.size());
        assertEquals("ERROR", logs.get(0).get("log_type"));
        String content = logs.get(0).get("content");
        // Expected layout: the header with the SDK version, a newline, the exception class and
        // message, then an "at " line. The first frame is this test method, because the exception
        // was constructed here.
        assertTrue(content, content.startsWith("发生了崩溃,SDK版本:" + ITXUnionSDK.VERSION
                + "\njava.lang.IllegalStateException: a=1&b=2+3 100%\nat "
                + getClass().getName() + ".uncaughtExceptionIsPostedToReportLogThenReachesDefaultHandler("));
        // The cause follows as "Caused by:" with no space before the class name, and then its own
        // frames.
        assertTrue(content, content.contains("Caused by:java.io.IOException: disk & net = 0%\nat "));
    }

    @Test
    public void initDeviceParamsCarryTheDeviceOaidAaidVaid() {
        Game game = new Game();
        game.init();
        final IdSupplier[] device = new IdSupplier[1];
        // device[0] is read right after this call, so the listener must run before InitSdk
        // returns.
        MdidSdkHelper.InitSdk(RuntimeEnvironment.getApplication(), true, (support, supplier) -> device[0] = supplier);
        // Takes the first /init/init request the server recorded.
        Map<String, String> init = game.server.reports("/init/init").get(0);
        assertEquals(device[0].getOAID(), init.get("oaid"));
        assertEquals(device[0].getAAID(), init.get("aaid"));
        assertEquals(device[0].getVAID(), init.get("vaid"));
    }

    @Test
    public void nextStartOnADeviceWhoseOaidLibraryGivesNoAnswerStillInits() {
        Game game = new Game();
        // Resets first if an earlier test in the same process left the SDK initialized.
        if (BGSession.getInitModel() != null) BGSDK.resetSDK();   // a former method's start
        game.init();
        BGSDK.resetSDK();   // the next start
        game.heard.clear();
        // While silent is set, the id library gives no answer. It is cleared before the assertion
        // so later tests get ids again.
        MdidSdkHelper.silent = true;
        game.init();
        MdidSdkHelper.silent = false;
        assertTrue(game.heard.contains("init ok null"));
    }
}
