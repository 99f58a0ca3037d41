package com.zalnevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.zalnevex.plugin.PYWPluginExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/**
 * The game's part, for the example and the tests: the server stand-in, the application Robolectric
 * creates from the manifest, the game's activity, a player's answers to permission requests and taps, and
 * the channel plugin called through PYWPluginExecutor. Every callback the game hears is kept in {@link #heard}.
 */
public class Game {
    public final SdkServer server = SdkServer.start();
    public final GameActivity activity;
    public final List<String> heard = new ArrayList<>();
    /**
     * The last permission request already answered, so that allowAsked answers each request only
     * once.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** What the player allowed at an earlier start in this JVM: the device keeps it for the next start. */
    private static String[] allowed = {};

    public Game() {
        BGUrl.REPLACE_DOMIN = server.domain();
        BGUrl.BG_URL_SOCKET = server.socketUrl();
        Application app = RuntimeEnvironment.getApplication();
        // This grants what an earlier Game in this JVM allowed, so a second start finds the
        // permissions held, as a device would. On the first start the array is empty and nothing
        // is granted.
        shadowOf(app).grantPermissions(allowed);
        // Robolectric's package manager answers no app icon of its own: it gets the one the manifest names
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(app.getApplicationInfo().icon));
        // setup() runs the activity through create, start and resume before the SDK is called.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** A callback that writes what it hears under the plugin method's name. */
    public PYWPluginExecutor.executeCallback callback(final String name) {
        return new PYWPluginExecutor.executeCallback() {
            @Override
            public void onExecutionSuccess(Object result) {
                heard.add(name + " ok " + result);
            }

            @Override
            public void onExecutionFailure(int code, String msg) {
                heard.add(name + " fail " + code + " " + msg);
            }
        };
    }

    /** setCallback then init, as a game starts the channel; the player accepts the agreement and the permissions. */
    public void init() {
        // setCallback comes first so a logout during or after init already has a listener; it is
        // recorded as "logout " plus the result.
        PYWPluginExecutor.execute("setCallback", activity, new PYWPluginExecutor.Callback() {
            @Override
            public void onCallback(Object result) {
                heard.add("logout " + result);
            }
        });
        PYWPluginExecutor.execute("init", activity, new HashMap<>(), callback("init"));
        // The SDK may ask for permissions at any point in init, so each pass answers any new
        // request. The wait also ends if the agreement window shows first.
        until(() -> {
            allowAsked();
            return heard.contains("init ok null") || view("bg_btn_read") != null;
        });
        // The agreement shows only on some starts. After the tap, init goes on and may ask for
        // permissions again.
        if (view("bg_btn_read") != null) {
            tap("bg_btn_read");
            until(() -> {
                allowAsked();
                return heard.contains("init ok null");
            });
        }
    }

    /**
     * When the SDK has asked for permissions, the player allows them all and the system hands the result to
     * the game's activity; true when it did.
     */
    public boolean allowAsked() {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The same request object as last time means it was answered already.
        if (asked == null || asked == answered) {
            return false;
        }
        answered = asked;
        allowed = asked.requestedPermissions;
        shadowOf(activity).getNextStartedActivity();   // the system's permission dialog, the newest started, closes
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result reaches the activity only through this call, and GameActivity passes it on to
        // the SDK.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return true;
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public boolean until(BooleanSupplier done) {
        // 400 passes of 25 ms looper time give the 10 s. Each pass also sleeps 10 ms of real time,
        // so a wait that times out takes at least 4 s.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(25);
        }
        // The condition is checked again so that one met on the last pass still counts.
        return done.getAsBoolean();
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // This restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** The showing SDK window's content, or the activity's window. */
    public View window() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup stays the latest one, so it counts only while it is showing.
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * The shown view with this id name in any window on screen, newest window first, or null; hidden views
     * are skipped (the login window holds each of its screens, one shown).
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Root names are walked from the end, so the newest window wins when two windows hold the
        // same id.
        for (int i = names.length - 1; i >= 0; i--) {
            View v = shown(windows.getRootView(names[i]), BGUIHelper.ID(id));
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    /** The view with this id under v, all the way down shown, or null. */
    private View shown(View v, int id) {
        // A hidden parent hides its whole subtree, so its children are never searched.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The names of the ids shown in the showing SDK window, to tell which window it is. */
    public List<String> windowIds() {
        List<String> names = new ArrayList<>();
        collectIds(window(), names);
        return names;
    }

    private void collectIds(View v, List<String> names) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own package (top byte 0x7f) are named; framework ids are skipped.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            names.add(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectIds(((ViewGroup) v).getChildAt(i), names);
            }
        }
    }

    /** Taps the shown view with this id, as a player does. */
    public void tap(String id) {
        View v = view(id);
        // This fails at the step whose view is missing rather than at some later step.
        if (v == null) {
            throw new AssertionError("no view " + id + " shown");
        }
        v.performClick();
        // This gives the click handler, and any request it starts, time to run.
        idle(50);
    }

    /** Types the text into the shown field with this id. */
    public void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /**
     * The game's login call through the plugin; the player logs in on the SDK's login window with the phone
     * and the code the stand-in sent, until the game hears it.
     */
    public void phoneLogin(String phone) {
        PYWPluginExecutor.execute("login", activity, new HashMap<String, Object>(), callback("login"));
        // Either the phone form shows first or, once there is a history, the account screen does.
        until(() -> view("bg_btn_verify_code") != null || view("bg_btn_phone") != null);
        if (view("bg_btn_phone") != null) {
            tap("bg_btn_phone");   // the account screen comes first once there is a history
        }
        type("bg_et_phone", phone);
        tap("bg_btn_verify_code");
        until(() -> server.codeFor(phone) != null);
        type("bg_et_code", server.codeFor(phone));
        tap("bg_btn_enter");
        // heard is searched as one string because the login result follows "login ok" in the same
        // entry.
        if (!until(() -> heard.toString().contains("login ok"))) {
            throw new AssertionError("login: " + heard);
        }
    }
}
