package com.bg.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.hotfix.BGHotFixManager;
import com.bg.sdk.common.http.BGHttp;
import com.sysavan.common.util.ReflectUtil;
import com.zalnevex.example.Game;
import com.zalnevex.open.PYWPoxyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dalvik.system.PathClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 9, job 8: init fetches the stand-in's patch list; the patch is downloaded, checked by md5, moved into the
 * files dir and remembered; the next start's attach puts it in front of the class loader's dex elements.
 * Robolectric's own loader (SandboxClassLoader, a URLClassLoader) has no pathList, so the next start runs on
 * Android's PathClassLoader from android-all, which takes the element but cannot load classes from a dex on a JVM.
 * No dex tool (d8/dx) is available here: the patch is plain bytes under a .dex name.
 */
@RunWith(RobolectricTestRunner.class)
public class HotFixTest {

    @Test
    public void patchIsFetchedCheckedMovedRememberedAndInstalledAtNextStart() throws Exception {
        Game game = new Game();
        Application app = RuntimeEnvironment.getApplication();
        // ISO-8859-1 maps each char to one byte, so these bytes and the String hashed below match
        // exactly.
        byte[] dex = "dex\n035\0fix20200611".getBytes(StandardCharsets.ISO_8859_1);
        game.server.addPatch("fix20200611.dex", dex);
        game.init();
        // The patch info is saved only after the download has been checked and moved.
        assertTrue(game.until(() -> BGSPHelper.loadHotFixPathInfo().size() == 1));
        File patch = new File(app.getFilesDir(), "fix20200611.dex");
        assertArrayEquals(dex, Files.readAllBytes(patch.toPath()));
        // Moved, not copied: nothing is left in the cache dir.
        assertFalse(new File(app.getCacheDir(), "fix20200611.dex").exists());
        assertEquals(BGHttp.stringToMD5(new String(dex, StandardCharsets.ISO_8859_1)), BGSPHelper.loadHotFixPathInfo().get(0).getMd5());

        // the next start is a new process: its manager has installed nothing yet
        Field hasInstall = BGHotFixManager.class.getDeclaredField("hasInstall");
        hasInstall.setAccessible(true);
        hasInstall.set(BGHotFixManager.getInstance(), false);
        // An empty dex path gives a loader with no elements, so after attach the patch must be the
        // only element.
        final PathClassLoader device = new PathClassLoader("", app.getClassLoader());
        // Only getClassLoader is overridden, so attachBaseContext installs into this loader.
        new PYWPoxyApplication() {
            @Override
            public ClassLoader getClassLoader() {
                return device;
            }
        }.attachBaseContext(app.getBaseContext());
        Object[] elements = (Object[]) field(field(device, "pathList"), "dexElements");
        assertEquals(1, elements.length);
        assertTrue(elements[0].toString(), elements[0].toString().contains(patch.getPath()));
    }

    private static Object field(Object o, String name) throws Exception {
        return ReflectUtil.getField(o.getClass(), name).get(o);
    }
}
