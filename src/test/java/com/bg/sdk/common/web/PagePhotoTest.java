/*
 * Checks the page's two photo routes and its upload call. A test ContentProvider registered under
 * the MediaStore authority answers as the device's image table: its single row holds a PNG written
 * to the cache directory. getPhoto() goes through the system gallery pick and its forwarded
 * result, while getPhoto(n) goes through the SDK's own grid picker. uploadImg posts the file to
 * the stub server and hands the server's answer back to the page.
 */
package com.bg.sdk.common.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import com.bg.sdk.floatwin.FloatWinTest;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.seldator.pyw.R;
import com.zalnevex.example.Game;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
public class PagePhotoTest {
    /**
     * Static, so the provider, which Robolectric creates itself, can read the path the test sets.
     */
    static File photo;

    /** The device's image table: one photo, id 7. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for and adds one row. The data
            // column holds the photo path and every other column holds 7, so the id reads as 7
            // too.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? photo.getPath() : 7;
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pageGetsPhotosAndUploadsOne() throws Exception {
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p7.png");
        Files.write(photo.toPath(), FloatWinTest.png(8));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The picker's thumbnails come from the MediaStore thumbnail lookup, which the shadow
        // answers with this 2x2 bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)); // its thumbnail
        Game game = new Game();
        game.init();
        game.phoneLogin("13800000009");
        BGUserCenterManager.getInstance().showUserCenter("Center");
        game.idle(100);
        android.webkit.WebView page = game.view("bg_webview");
        BGJsInterface js = (BGJsInterface) shadowOf(page).getJavascriptInterface(BGJsInterface.INTERFACE_NAME);

        // getPhoto(): the gallery, whose answer the game's activity forwards to ITXUnionSDK.onActivityResult
        js.getPhoto();
        game.idle(50);
        Intent pick = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric runs no gallery, so the result is fed back by hand with the uri of row 7.
        // The bridge resolves that uri through the provider to the file path.
        shadowOf(game.activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("javascript:onAcceptPhoto(" + JSONObject.quote(photo.getPath()) + ")", shadowOf(page).getLastLoadedUrl());

        // getPhoto(n): the picker over the page; the ticked image comes back with its base64
        js.getPhoto(1);
        // The test waits until the picker's grid shows the provider's single row before ticking
        // it.
        assertTrue(game.until(() -> {
            GridView grid = game.window().findViewById(R.id.gridView);
            return grid != null && grid.getChildCount() == 1;
        }));
        View window = game.window();
        ((GridView) window.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.checkBox).performClick();
        window.findViewById(R.id.tv_sure).performClick();
        String js1 = shadowOf(page).getLastLoadedUrl();
        assertTrue(js1, js1.startsWith("javascript:onAcceptPhoto({"));
        // Stripping the function prefix and the closing parenthesis leaves the JSON argument
        // passed to the page.
        JSONObject chosen = new JSONObject(js1.substring("javascript:onAcceptPhoto(".length(), js1.length() - 1));
        assertEquals(photo.getPath(), chosen.getJSONArray("imgUrls").getString(0));
        assertTrue(Base64.decode(chosen.getJSONArray("base64Imgs").getString(0), Base64.DEFAULT).length > 0);

        // uploadImg: the file goes to the page's url, the answer back to the page
        js.uploadImg("{\"fileKey\":\"img\",\"uid\":\"9\"}", game.server.domain() + "/upload/avatar", "http://androidimg" + photo.getPath());
        assertTrue(game.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onUploadImgResult(")));
        String answer = shadowOf(page).getLastLoadedUrl();
        // The page receives the server's answer as a quoted JSON string, so JSONTokener unquotes
        // it before it is parsed as an object.
        String result = (String) new JSONTokener(answer.substring("javascript:onUploadImgResult(".length(), answer.length() - 1)).nextValue();
        String url = new JSONObject(result).getJSONObject("data").getString("url");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), game.server.file(url));
        assertEquals("9", game.server.reports("/upload/avatar").get(0).get("uid"));
        // With no image argument the call must make no request, so the avatar report count stays
        // at 1.
        js.uploadImg("{}", game.server.domain() + "/upload/avatar");   // no imgs: nothing to upload
        game.idle(50);
        assertEquals(1, game.server.reports("/upload/avatar").size());
    }
}
