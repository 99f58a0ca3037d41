/*
 * Runs application startup in two calls. attach installs hot-fix patches through BGHotFixManager.
 * init hooks the Activity lifecycle through HookUtil, reloads the channel plugin by class name and
 * then initializes ITXUnionSDK. The static sPlugins list is the shared state: the lifecycle
 * callbacks, configurationChanged and PYWPluginExecutor (through getPlugins) all read it. Each of
 * them therefore reaches whatever plugins init last put there.
 */
package com.zalnevex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bg.sdk.common.hotfix.BGHotFixManager;
import com.prisara.union.ITXUnionSDK;
import com.sysavan.plugin.hook.HookUtil;
import com.sysavan.plugin.hook.InstrumentationCallback;
import com.zalnevex.plugin.PYWPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Application 的启动入口(PYWPoxyApplication 调用)：安装热修复补丁、挂钩 Activity 生命周期、
 * 加载渠道插件并初始化联运SDK。加载的插件保存在这里，PYWPluginExecutor 从这里找插件。
 */
public class AppBootstrap {

    /**
     * 渠道插件，按类名加载
     */
    private static final String CHANNEL_PLUGIN = "com.zalnevex.plugin.tianxie.TianXieChannel";

    /**
     * A plain ArrayList with no synchronization; getPlugins hands out this same list object, so
     * callers see init's clear and add directly.
     */
    private static final List<PYWPlugin> sPlugins = new ArrayList<>();

    public static List<PYWPlugin> getPlugins() {
        return sPlugins;
    }

    /**
     * attachBaseContext 中调用
     */
    public static void attach(Application application, Context base) {
        // 安装已下载的热修复补丁
        BGHotFixManager.getInstance().init(application);
    }

    /**
     * onCreate 中调用：挂钩 Activity 生命周期，加载渠道插件，初始化联运SDK
     */
    public static void init(Application application) {
        // 把每个 Activity 的生命周期交给插件；attach 时还没有 application context，挂钩放在这里
        HookUtil.init(application, new InstrumentationCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
                // Every callback walks sPlugins in insertion order. While the list is empty, for
                // example when the plugin class failed to load, events reach nobody.
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onCreate(activity);
                }
            }

            @Override
            public void onActivityStart(Activity activity) {
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onStart(activity);
                }
            }

            @Override
            public void onActivityResume(Activity activity) {
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onResume(activity);
                }
            }

            @Override
            public void onActivityPause(Activity activity) {
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onPause(activity);
                }
            }

            @Override
            public void onActivityStop(Activity activity) {
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onStop(activity);
                }
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                for (PYWPlugin plugin : sPlugins) {
                    plugin.onDestroy(activity);
                }
            }
        });
        // 插件属于本次启动的应用，重新加载
        sPlugins.clear();
        // A missing class, a failed construction or an access error makes this null. The list then
        // stays empty, and every later execute call finds no plugin.
        PYWPlugin channel = findPluginByName(CHANNEL_PLUGIN);
        if (channel != null) {
            sPlugins.add(channel);
        }
        // The union SDK is initialized whether or not a plugin was loaded.
        ITXUnionSDK.appInit(application);
    }

    public static void configurationChanged(Application application, Configuration newConfig) {
        // Forwards the new configuration to each loaded plugin in list order.
        for (PYWPlugin plugin : sPlugins) {
            plugin.onConfigurationChanged(newConfig);
        }
    }

    private static PYWPlugin findPluginByName(String clazzName) {
        try {
            Class<?> pluginClass = Class.forName(clazzName);
            // newInstance needs an accessible no-argument constructor. A loaded class that is not
            // a PYWPlugin fails the cast with ClassCastException, which none of the catch clauses
            // below handles.
            return (PYWPlugin) pluginClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
