/*
 * Abstract contract for plugins: identity queries that take a Context, the lifecycle callbacks
 * that AppBootstrap forwards, and hooks for activity results, new intents and configuration
 * changes. Feature methods such as login are not declared here. PYWPluginExecutor looks them up on
 * the concrete subclass through getMethods, so they must be public.
 */
package com.zalnevex.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 插件基类：AppBootstrap 加载插件并把 Activity 生命周期交给它；插件的功能方法(init、login...)
 * 由游戏经 {@link PYWPluginExecutor} 按方法名调用
 */
public abstract class PYWPlugin {

    public abstract String getCategory(Context context);

    public abstract String getName(Context context);

    public abstract int getVersion(Context context);

    public abstract void onCreate(Context context);

    public abstract void onRestart(Context context);

    public abstract void onStart(Context context);

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void onStop(Context context);

    public abstract void onDestroy(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void onConfigurationChanged(Configuration newConfig);
}
