/*
 * Shows a mini game in a full-screen WebView and, after a delay, a centered popup on top of it.
 * Any tap on that popup closes the activity. The config comes in as a serializable intent extra,
 * and its landscape flag, URL, detail text and duration in seconds drive the screen. Every catch
 * and every popup tap clears the manager's running flag before calling finish(), so the flag and
 * the activity end together.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGMiniGameManager;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

public class BGActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which happens inside miniGame().
        // Android throws if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        miniGame();
    }

    /**
     * With no config it only logs and returns. Once past that check, any exception during setup
     * ends the activity through the outer catch.
     */
    private void miniGame() {
        try {
            final BGMiniGameManager.MiniGameConfig miniGameConfig = (BGMiniGameManager.MiniGameConfig)getIntent().getSerializableExtra("mini_game_config");
            if (miniGameConfig == null) {
                BGLog.e("miniGameConfig为空，不弹出小游戏");
                return;
            }
            // Only 0 gives portrait. Any other value, such as 1 or 2, gives landscape.
            setRequestedOrientation(miniGameConfig.getIs_landscape() == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(BGUIHelper.layoutID("biguo_mini_game_view"));
            webView = findViewById(BGUIHelper.ID("bg_webview"));

            BGWebHelper.setUpWebConfig(webView);
            String url = miniGameConfig.getUrl();
            webView.loadUrl(url);
            // A Handler made with no arguments uses the current thread's looper, which is the main
            // thread here because this runs from onCreate, so the popup is built on the UI thread.
            // The delay is the duration times 1000. For example, 5 gives 5000 ms. The cast to long
            // comes before the multiply, so the product is computed as a long.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        View view = LayoutInflater.from(BGActivity.this).inflate(BGUIHelper.layoutID("biguo_mini_game_body_view"), null);
                        BGPopWindow popWindow = new BGPopWindow(BGActivity.this, view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                        View rootview = BGActivity.this.getWindow().getDecorView().findViewById(android.R.id.content);
                        popWindow.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
                        popWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                        popWindow.setOutsideTouchable(true);
                        TextView tvTips = view.findViewById(BGUIHelper.ID("tv_tips"));
                        ImageView ivConfirm = view.findViewById(BGUIHelper.ID("iv_confirm"));
                        tvTips.setText(miniGameConfig.getDetail());
                        // Both the whole body view and the confirm icon end the game the same way,
                        // so a tap anywhere on the popup closes it.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BGMiniGameManager.getInstance().setMiniGameRun(false);
                                finish();
                            }
                        });
                        ivConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BGMiniGameManager.getInstance().setMiniGameRun(false);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        // If inflating or showing the popup fails, the activity still ends rather
                        // than staying open without its popup.
                        BGMiniGameManager.getInstance().setMiniGameRun(false);
                        finish();
                    }
                }
            }, (long) miniGameConfig.getDuration() * 1000);

        } catch (Exception ex) {
            BGMiniGameManager.getInstance().setMiniGameRun(false);
            finish();
        }
    }
}
