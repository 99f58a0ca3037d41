/*
 * Robolectric tests of three SDK core paths: a signed HTTP post that is sent to a replaced domain,
 * the saved account history storing its password value encrypted, and closing a popup window from
 * a background thread. setUp starts a local HttpServer that records the request path and
 * recomputes the sign from the posted form. It answers code 200 with the name echoed back, or 403
 * when the sign does not match. tearDown stops the server and clears BGUrl.REPLACE_DOMIN, so other
 * tests use the normal domain again.
 */
package com.bg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.login.BGLoginInfoManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String path;

    @Before
    public void setUp() throws Exception {
        BGSession.setApplicationContext(RuntimeEnvironment.getApplication());
        // A server that recomputes the sign the way the SDK's server does: md5 of k=v& over the other params sorted by key.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            Map<String, String> params = new TreeMap<>();
            // The body is parsed as a URL-encoded form: split on &, each pair split on its first
            // =, and both halves decoded. A pair without = maps to the empty string.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            // sign is removed before the digest string is rebuilt, so it is not part of its own
            // input.
            String sign = params.remove("sign");
            StringBuilder sb = new StringBuilder();
            // The TreeMap orders keys, so for the test's two fields age=7& comes before name=a
            // b&c=中&, trailing & included. Because decoded values are hashed, the client must sign
            // the raw, unencoded values.
            for (Map.Entry<String, String> e : params.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            boolean ok = BGHttp.stringToMD5(sb.toString()).equals(sign);
            String body = ok ? "{\"code\":200,\"msg\":\"ok\",\"data\":{\"name\":\"" + params.get("name") + "\"}}"
                    : "{\"code\":403,\"msg\":\"bad sign\",\"data\":{}}";
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200; success or failure is carried only in the JSON code
            // field.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        BGUrl.REPLACE_DOMIN = "";
    }

    @Test
    public void postSignsParamsReachesReplacedDomainAndHandsBackAnswer() throws Exception {
        // Sends the SDK's requests to the local server instead of the normal domain.
        BGUrl.REPLACE_DOMIN = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, String> params = new HashMap<>();
        // A space, &, = and a non-ASCII character in one value: wrong encoding would split the
        // pair or change the recomputed sign, giving 403 or a different echoed name.
        params.put("name", "a b&c=中");
        params.put("age", "7");
        // One-element arrays let the anonymous listener hand its results back to the test method.
        final Map<String, Object>[] answer = new Map[1];
        final String[] code = new String[1];
        BGHttp.post(BGUrl.BG_URL_INIT, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String c) {
                answer[0] = map;
                code[0] = c;
            }
        });
        // Polls at most 200 times at 20 ms each, about 4 seconds. The sleep gives the network
        // thread time, and idling the main looper runs a callback posted to it.
        for (int i = 0; i < 200 && code[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // BG_URL_INIT must resolve to this path under the replaced domain.
        assertEquals("/v2/init/init", path);
        // "200" arrives only when the server's recomputed sign matched the one sent.
        assertEquals("200", code[0]);
        assertEquals("ok", answer[0].get(BGHttp.MSG));
        assertEquals("a b&c=中", ((JSONObject) answer[0].get(BGHttp.DATA)).getString("name"));
    }

    @Test
    public void savedAccountReadsBackWithPasswordStoredEncrypted() {
        BGSession.setMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
        BGLoginInfoManager.saveLoginInfoHistory("player1", "5f4dcc3b5aa765d61d8327deb882cf99");
        // Takes the first value in the history preferences, which assumes this save is the file's
        // only entry.
        String stored = (String) RuntimeEnvironment.getApplication()
                .getSharedPreferences("biguoSPHistory", Context.MODE_PRIVATE).getAll().values().iterator().next();
        assertNotEquals("5f4dcc3b5aa765d61d8327deb882cf99", stored);
        assertFalse(stored.contains(","));
        List<Map<String, String>> accounts = BGLoginInfoManager.loadAccountHistory();
        // Loading must give back exactly one account whose value equals the saved string, so the
        // stored form is reversible.
        assertEquals(Collections.singletonList(Collections.singletonMap("player1", "5f4dcc3b5aa765d61d8327deb882cf99")), accounts);
    }

    @Test
    public void closePopWinFromBackgroundThreadDismisses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BGPopWindow popWindow = new BGPopWindow(activity, new TextView(activity), 200, 100, true, false);
        popWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        assertTrue(popWindow.isShowing());
        // closePopWin runs off the main thread. The main looper is idled before the check, so a
        // dismissal posted there has run by then.
        Thread thread = new Thread(popWindow::closePopWin);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popWindow.isShowing());
    }
}
