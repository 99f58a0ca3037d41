package com.zalnevex.example;

import android.app.Activity;
import android.content.Intent;

import com.prisara.union.ITXUnionSDK;

/**
 * The game's activity: it forwards the permission results and activity results the SDK asks for to the
 * union SDK, as the README's start section says a game does.
 */
public class GameActivity extends Activity {

    /**
     * The SDK asks for permissions and results through this activity, so only it hears the
     * answers, and it must pass them on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ITXUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ITXUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }
}
