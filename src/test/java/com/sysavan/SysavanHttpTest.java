/*
 * Runs SysavanHttp against a local JDK HttpServer that records the body, content type and raw
 * query of the last request it receives. The path /err answers 500 with a JSON body; every other
 * path answers 200 with "echo:" followed by the body. await sends one request, then pumps the main
 * looper until a listener writes a result line that starts with whether the callback ran on the
 * main thread.
 */
package com.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;
import com.sysavan.http.RequestType;
import com.sysavan.http.Response;
import com.sysavan.http.SysavanHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysavanHttpTest {
    private HttpServer server;
    private String base;
    /**
     * These are written on the server's handler thread and read by the test thread, so they are
     * volatile.
     */
    private volatile String lastBody;
    private volatile String lastType;
    private volatile String lastQuery;
    private String result;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole body is read before the reply; a GET sends none, so its echo is just
            // "echo:".
            in.transferTo(bos);
            lastBody = bos.toString("UTF-8");
            lastType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastQuery = exchange.getRequestURI().getRawQuery();
            boolean err = exchange.getRequestURI().getPath().equals("/err");
            byte[] out = (err ? "{\"msg\":\"bad\"}" : "echo:" + lastBody).getBytes("UTF-8");
            exchange.sendResponseHeaders(err ? 500 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Drives the main looper until a callback has run; records "ok|fail code text" and the thread check. */
    private String await(Request request, boolean post) throws Exception {
        // result is reset before each send, so the loop below stops only on this request's
        // callback.
        result = null;
        IHttpListener listener = new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                result = Looper.getMainLooper().isCurrentThread() + " ok " + response.responseCode + " " + response.result;
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                result = Looper.getMainLooper().isCurrentThread() + " fail " + responseCode + " " + e.getLocalizedMessage();
            }
        };
        if (post) SysavanHttp.post(request, listener); else SysavanHttp.get(request, listener);
        // Each round sleeps 20 ms so the network side can progress, then runs 20 ms of looper time
        // for any posted callback. After 100 rounds, about two seconds, await gives up and returns
        // null.
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return result;
    }

    private static Map<String, String> params() {
        Map<String, String> p = new HashMap<>();
        // The space and the ampersand must be escaped in an encoded form; the tests expect
        // a+b%26c.
        p.put("name", "a b&c");
        return p;
    }

    @Test
    public void postFormAndErrorStatus() throws Exception {
        assertEquals("true ok 200 echo:name=a+b%26c",
                await(Request.create().setParams(params()).setEncode(true).setUrl(base + "/ok"), true));
        // There is no setEncode here; this case only checks that a 500 reaches onFailure with the
        // code and with the server's body as the exception text.
        assertEquals("true fail 500 {\"msg\":\"bad\"}",
                await(Request.create().setParams(params()).setUrl(base + "/err"), true));
    }

    @Test
    public void getJoinsParamsToTheUrlsQueryOnEachSend() throws Exception {
        Request request = Request.create().setParams(params()).setEncode(true).setUrl(base + "/q?page=1");
        // The same Request is sent twice; the second send must show the same query, with page=1
        // first and name only once.
        for (int i = 0; i < 2; i++) {
            assertEquals("true ok 200 echo:", await(request, false));
            assertEquals("page=1&name=a+b%26c", lastQuery);
        }
    }

    @Test
    public void downloadWritesFileAndReturnsPath() throws Exception {
        File file = new File(Files.createTempDirectory("dl").toFile(), "x.bin");
        Request request = Request.create().setParams(params()).setEncode(true).setUrl(base + "/f")
                .setDownloadFilePath(file.getPath()).setRequestType(RequestType.Download);
        // For a download, the success text is the file path, and the file holds the raw response
        // body.
        assertEquals("true ok 200 " + file.getPath(), await(request, false));
        assertEquals("echo:", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void uploadSendsParamsAndFileUnderKey() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file-content".getBytes("UTF-8"));
        Request request = Request.create().setParams(params()).setUrl(base + "/up")
                .setRequestType(RequestType.FileUpload).setFiles(Collections.singletonList(file)).setFileKey("pic");
        assertTrue(await(request, true).startsWith("true ok 200"));
        // The boundary is random, so only the prefix is checked; the body checks below rely on the
        // CRLF separators that multipart uses.
        assertTrue(lastType.startsWith("multipart/form-data; boundary="));
        assertTrue(lastBody, lastBody.contains("name=\"name\"\r\n\r\na b&c\r\n"));
        assertTrue(lastBody, lastBody.contains("name=\"pic\"; filename=\"" + file.getName() + "\""));
        assertTrue(lastBody, lastBody.contains("\r\n\r\nfile-content\r\n"));
    }
}
