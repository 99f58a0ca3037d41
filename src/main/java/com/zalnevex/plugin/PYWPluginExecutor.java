/*
 * Dispatches game calls to plugin feature methods by name. execute walks the list from
 * AppBootstrap.getPlugins and asks findMethod for a public method whose name, parameter count and
 * parameter types fit the arguments. It then invokes that method on every plugin that has one. An
 * exception thrown inside a plugin method is unwrapped and rethrown, which also skips the
 * remaining plugins. The two nested interfaces are the callback shapes games pass in as arguments.
 */
package com.zalnevex.plugin;

import android.util.Log;

import com.zalnevex.core.AppBootstrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 游戏调用插件功能的入口：按方法名调用已加载插件的方法，例如
 * execute("login", activity, params, callback)、execute("setCallback", activity, callback)、
 * execute("showFloatView")。参数个数与类型需与插件中的方法一致。
 */
public class PYWPluginExecutor {

    private static final String TAG = "PYWPlugin";

    /**
     * 插件功能方法(init、login、pay...)的结果回调
     */
    public interface executeCallback {
        void onExecutionSuccess(Object result);

        void onExecutionFailure(int code, String msg);
    }

    /**
     * 插件主动通知游戏的回调(如SDK内注销)
     */
    public interface Callback {
        void onCallback(Object result);
    }

    /**
     * 在每个声明了该方法的已加载插件上调用它
     *
     * @return 有插件执行了该方法时为 true
     */
    public static boolean execute(String methodName, Object... args) {
        boolean executed = false;
        for (PYWPlugin plugin : AppBootstrap.getPlugins()) {
            // The lookup is done per plugin class, so each plugin may or may not offer the method.
            Method method = findMethod(plugin.getClass(), methodName, args);
            if (method == null) {
                continue;
            }
            try {
                // args is the varargs array itself. A call with only a method name gives an empty
                // array, which matches only zero-parameter methods.
                method.invoke(plugin, args);
                executed = true;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // 插件方法自身抛出的异常原样交给游戏
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                // Checked exceptions from the plugin are wrapped, so the caller only ever receives
                // unchecked throwables.
                throw new RuntimeException(cause);
            }
        }
        // No matching plugin is not treated as an error: it is logged and reported by returning
        // false.
        if (!executed) {
            Log.e(TAG, "没有插件实现方法：" + methodName);
        }
        return executed;
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args) {
        // getMethods returns public methods, inherited ones included, in no specified order. When
        // two overloads both fit the arguments, which one is chosen is not fixed.
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length; i++) {
                // A null argument fits any parameter type. isInstance is false for primitive
                // types, so a method meant for execute must declare reference types:
                // login(Activity, Map, Callback) matches execute("login", activity, new HashMap(),
                // cb), but a parameter of type int never matches an Integer.
                if (args[i] != null && !types[i].isInstance(args[i])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return method;
            }
        }
        return null;
    }
}
