/*
 * Calls each function of the page's JavaScript bridge directly, as page script would, after a
 * phone login opens the user centre web view. Each group asserts a side effect under Robolectric:
 * clipboard and toast text, intents recorded on the shadow activity or application, the last url
 * loaded into the web view, the visibility of the float ball's points, socket messages and HTTP
 * reports at the stub server. All steps share one game, login and page, so their order matters.
 * Later groups rely on the session still being live, and the final group logs out twice.
 */
package com.bg.sdk.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.floatwin.FloatWinTest;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.zalnevex.example.Game;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void pageReachesEveryBridgeFunction() throws Exception {
        Game game = new Game();
        // Setting is_gift_package before init is what makes getSDKInitData report gift_package as
        // true below and gives the ball its gift item.
        game.server.initModel().put("is_gift_package", 1);
        game.init();
        game.phoneLogin("13800000009");
        String txId = BGSession.getLoginInfo().getUserId();
        BGUserCenterManager.getInstance().showUserCenter("Center");
        game.idle(100);
        WebView page = game.view("bg_webview");
        BGJsInterface js = (BGJsInterface) shadowOf(page).getJavascriptInterface(BGJsInterface.INTERFACE_NAME);

        // user, role, device and init data back to the page
        assertEquals(txId, new JSONObject(js.getUserInfo()).getString("tx_id"));
        // A dataUpload of type 2 gives the SDK the role name and level, which getGameRoleInfo then
        // hands back to the page.
        BGSDK.dataUpload(BGDataEntity.create().setDataType(2).setRoleName("剑客").setRoleLevel("7"));
        assertEquals("剑客", new JSONObject(js.getGameRoleInfo()).getString("role_name"));
        assertTrue(new JSONObject(js.getDeviceParams()).has("package_id"));
        JSONObject init = new JSONObject(js.getSDKInitData());
        assertTrue(init.getBoolean("gift_package") && init.getBoolean("user") && !init.getBoolean("vip"));

        // copyText, showToast, saveImage, shareGame, openUrl, appIsInstall, openApp
        js.copyText("礼包码 A1");
        js.showToast("你好");
        game.idle(50);
        ClipboardManager clip = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 A1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // saveImage fetches a 4-pixel PNG that the stub server serves, and the only sign of
        // success is the toast.
        js.saveImage(new JSONObject().put("img_url", game.server.serve("pic.png", FloatWinTest.png(4))).toString());
        assertTrue(game.until(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast())));
        js.shareGame("{\"content\":\"来玩\"}");
        game.idle(50);
        // The started intent carries the share intent under EXTRA_INTENT, so the text is read from
        // that inner intent.
        Intent share = shadowOf(game.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来玩", share.getStringExtra(Intent.EXTRA_TEXT));
        js.openUrl("http://example.org/gift");
        game.idle(50);
        assertEquals("http://example.org/gift", shadowOf(game.activity).getNextStartedActivity().getDataString());
        ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shadow package manager knows no other apps until this component and its launcher
        // filter are added, so appIsInstall can be checked both ways.
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertTrue(js.appIsInstall("com.other.game") && !js.appIsInstall("com.none.game"));
        js.openApp("com.other.game");
        assertEquals(other, shadowOf(game.activity).getNextStartedActivity().getComponent());

        // getDate, isPortrait, fullScreen, getRouter
        js.getDate("2020-05-06");
        game.idle(50);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        game.idle(50);
        assertEquals("javascript:onDateSelect(2020,5,6)", shadowOf(page).getLastLoadedUrl());
        assertTrue(js.isPortrait());
        int width = page.getLayoutParams().width;
        // Starting from landscape, fullScreen(1) must request portrait and size the page to the
        // shorter screen side, for example 480 on a 480x800 display. fullScreen(0) then restores
        // the landscape request and the saved width.
        game.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        js.fullScreen(1);
        game.idle(50);
        DisplayMetrics dm = game.activity.getResources().getDisplayMetrics();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.activity.getRequestedOrientation());
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels), page.getLayoutParams().width);
        js.fullScreen(0);
        game.idle(50);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.activity.getRequestedOrientation());
        assertEquals(width, page.getLayoutParams().width);
        assertEquals("Center", js.getRouter());

        // the red-point functions change the ball's points
        View giftPoint = FloatWinTest.item(FloatWinTest.ball(game).getRootView(), "礼包").findViewById(BGUIHelper.ID("bg_point"));
        js.addFloatWinRedPoint("gift_package");
        assertEquals("[\"gift_package\"]", js.getFloatWinRedPoint());
        assertTrue(game.until(() -> giftPoint.getVisibility() == View.VISIBLE));
        js.removeFloatWinRedPoint("gift_package");
        assertTrue(game.until(() -> giftPoint.getVisibility() == View.GONE));

        // sendSocketMsg reaches the socket
        assertTrue(game.until(() -> game.server.connected(txId)));
        js.sendSocketMsg("{\"action\":\"hello\"}");
        assertTrue(game.until(() -> game.server.receivedOverSocket(txId).contains("{\"action\":\"hello\"}")));

        // downloadApk, pause (taken before the first bytes arrive), keepOn, getAllDownInfo, installApk
        byte[] apk = new byte[256 * 1024];
        js.downloadApk(game.server.serve("other.apk", apk), "t1", "com.other.game");
        // pause runs straight after downloadApk, so after 200 ms the task reports status 2. keepOn
        // then runs it to status 3, and the file must then hold all 256 KiB.
        js.pause("t1");
        game.idle(200);
        assertEquals(2, new JSONArray(js.getAllDownInfo()).getJSONObject(0).getInt("status"));
        js.keepOn("t1");
        BooleanSupplier done = () -> js.getAllDownInfo().contains("\"status\":3");
        assertTrue(game.until(done));
        String path = new JSONArray(js.getAllDownInfo()).getJSONObject(0).getString("filePath");
        assertEquals(apk.length, new File(path).length());
        js.installApk(path);
        game.idle(50);
        // The install intent is started from the application, so it is read from the application's
        // shadow, not the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(path, install.getData().getPath());

        // pay creates the order and opens its page (a money of 6.5 makes none); vipPay opens the pay window
        js.pay("{\"tradeNo\":\"g0\",\"money\":\"6.5\",\"pay_way\":\"weixin\"}");
        game.idle(50);
        assertTrue(game.server.orderIds().isEmpty());
        js.pay("{\"tradeNo\":\"g1\",\"money\":\"6\",\"pay_way\":\"weixin\"}");
        assertTrue(game.until(() -> shadowOf(game.activity).peekNextStartedActivity() != null));
        assertTrue(shadowOf(game.activity).getNextStartedActivity().getDataString().contains(game.server.orderIds().get(0)));
        js.vipPay("{\"tradeNo\":\"g2\",\"money\":\"600\"}");
        assertTrue(game.until(() -> game.windowIds().contains("biguo_pay_btn_confirm")));

        // switchAccout and onPwdChange log out; the game, told so, logs in again through the login window
        js.switchAccout();
        assertTrue(game.until(() -> game.heard.contains("logout null")));
        assertEquals(1, game.server.reports("/user/loginOut").size());
        assertNull(FloatWinTest.ball(game));
        game.heard.clear();
        game.phoneLogin("13800000009");
        js.onPwdChange();
        assertTrue(game.until(() -> game.heard.contains("logout null")));
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, game.server.reports("/user/loginOut").size());
    }
}
