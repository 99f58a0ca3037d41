/*
 * An Instrumentation subclass that forwards lifecycle calls through super and reports them to an
 * InstrumentationCallback for activities in the application's own package. Create and destroy are
 * reported only for the base activity of the most recent task, which is looked up again on each of
 * these events. Start, resume, pause and stop are reported for every activity of the package. A
 * static list of created activities backs finishGameActivities. newActivity and
 * callActivityOnNewIntent record a boolean extra from launcher intents, which is readable through
 * startFromOgc.
 */
package com.sysavan.plugin.hook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysavan.common.util.BLog;

import java.util.ArrayList;
import java.util.List;

public final class ProxyInstrumentationImp extends Instrumentation {
    private static boolean debug = false;
    private static boolean internalDebug = false;
    /**
     * Static, so activities created through every installed proxy share one list. Entries are
     * added on create and removed on destroy or in finishGameActivities.
     */
    public static List<Activity> mActivities = new ArrayList<>();
    /**
     * The replaced Instrumentation. Only newActivity, callActivityOnNewIntent and finish delegate
     * to it, while the lifecycle hooks go through super.
     */
    private Instrumentation origInstrumentation;
    private final InstrumentationCallback mCallback;
    private ComponentName mBaseActivity;
    private String mBaseActName;
    private Context application;
    private Context context;
    /**
     * The app's launcher component, resolved on first use and then cached.
     */
    private ComponentName cnMain;
    /**
     * Static, so the last value written by any instance is the one reported.
     */
    private static boolean startFromOgc = false;

    public ProxyInstrumentationImp(Context base, Instrumentation instrumentation, InstrumentationCallback callback) {
        this.context = base;
        origInstrumentation = instrumentation;
        mCallback = callback;
        application = base.getApplicationContext();
        // Resolves the base activity name at construction; the create and destroy hooks refresh it
        // before checking.
        getBaseActivity(application);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);

        // Only activities whose package equals the application's package are tracked.
        if (isGameActivity(activity, application)) {
            mActivities.add(activity);
            // Re-read here because the most recent task may have changed since the last lookup.
            getBaseActivity(application);
            if (isBaseActivity(activity)) {
                mCallback.onActivityCreate(activity);
                if (debug) {
                    BLog.d("ProxyInstrumentationImp::callActivityOnCreate, activity = " + activity.getLocalClassName());
                }
            }
        }
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);

        // Reported for every activity of the package, not only the base one.
        if (needCallback(activity, application)) {
            mCallback.onActivityStart(activity);
            if (debug) {
                BLog.d("ProxyInstrumentationImp::callActivityOnStart, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);

        if (internalDebug) {
            BLog.d("ProxyInstrumentationImp::callActivityOnResume, activity pkg= " + activity.getPackageName() + ", application pkg = " + application.getPackageName());
        }

        if (needCallback(activity, application)) {
            mCallback.onActivityResume(activity);
            if (debug) {
                BLog.d("ProxyInstrumentationImp::callActivityOnResume, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);

        if (internalDebug) {
            BLog.d("ProxyInstrumentationImp::callActivityOnPause, activity pkg= " + activity.getPackageName() + ", application pkg = " + application.getPackageName());
        }

        if (needCallback(activity, application)) {
            mCallback.onActivityPause(activity);
            if (debug) {
                BLog.d("ProxyInstrumentationImp::callActivityOnPause, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);

        if (needCallback(activity, application)) {
            mCallback.onActivityStop(activity);
            if (debug) {
                BLog.d("ProxyInstrumentationImp::callActivityOnStop, activity = " + activity.getLocalClassName());
            }
        }
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        // Removal runs before the package check. Removing an activity that is not in the list
        // changes nothing.
        mActivities.remove(activity);
        if (isGameActivity(activity, application)) {
            getBaseActivity(application);
            if (isBaseActivity(activity)) {
                mCallback.onActivityDestroy(activity);
                if (debug) {
                    BLog.d("ProxyInstrumentationImp::callActivityOnDestroy, activity = " + activity.getLocalClassName());
                }
            }
        }
    }

    private void getBaseActivity(Context context) {
        // Cleared first, so a failed lookup leaves null and isBaseActivity then matches no
        // activity.
        mBaseActName = null;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Only the first returned task is used, and its base activity is the root activity of
            // that task.
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            if (taskInfos != null && taskInfos.size() > 0) {
                final ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(0);
                if(taskInfo != null){
                    ComponentName baseActivity = taskInfo.baseActivity;
                    if(baseActivity != null){
                        mBaseActName = baseActivity.getClassName();
                    }
                }
            }
        }
    }

    private boolean isGameActivity(Activity activity, Context application) {
        if (TextUtils.equals(activity.getPackageName(), application.getPackageName())) {
            return true;
        }
        return false;
    }

    private boolean isBaseActivity(Activity activity) {
        if (TextUtils.equals(activity.getComponentName().getClassName(), mBaseActName)) {
            return true;
        }
        return false;
    }

    /**
     * Gives the same result as isGameActivity and is the check used by the start, resume, pause
     * and stop hooks.
     */
    private boolean needCallback(Activity activity, Context application) {
        if (isGameActivity(activity, application)) {
            return true;
        }
        return false;
    }

    /**
     * Finishes each tracked activity that is not already finishing and removes it from the list
     * first. Activities that are already finishing stay listed until their destroy hook removes
     * them. Any exception in the loop ends the process with System.exit(0).
     */
    public static void finishGameActivities() {
    	try{
	        // iterate over a copy, since the list is modified inside the loop
	        for (Activity act : new ArrayList<>(mActivities)) {
	     	   if(!act.isFinishing()){
	     		   mActivities.remove(act);
	     		   BLog.d("ProxyInstrumentationImp::finishGameActivities, activity = " + act.getLocalClassName());
	     		   act.finish();
	     	   }
	        }
    	}catch(Exception e){
    		System.exit(0);
    	}
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        BLog.d("newActivity intent = " + intent);
        // Reads the launch intent before the activity instance exists; the instance itself is
        // still created by the wrapped Instrumentation.
        obtainStartInfo(context, intent);
        return origInstrumentation.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        BLog.d("callActivityOnNewIntent intent = " + intent);
        obtainStartInfo(activity, intent);
        origInstrumentation.callActivityOnNewIntent(activity, intent);
    }

    private void obtainStartInfo(Context context, Intent intent) {
        // Resolved from the package manager on the first call. If the package has no launch
        // intent, it stays null and is tried again on the next call.
        if (null == cnMain) {
            cnMain = getMainComponent(context);
            BLog.d("obtainStartInfo cnMain = " + cnMain);
        }
        BLog.d("obtainStartInfo intent.getComponent() = " + intent.getComponent());
        // Only intents targeting exactly the launcher component are examined. For those, the flag
        // is overwritten each time and falls back to false when the extra is absent.
        if (cnMain != null && cnMain.equals(intent.getComponent())) {
            Bundle extras = null;
            try {
                extras = intent.getExtras();
                startFromOgc = intent.getBooleanExtra("key_launch_from_ogc", false);
                BLog.d("obtainStartInfo startFromOgc = " + startFromOgc);
            } catch (Exception e) {
                BLog.d("obtainStartInfo exception = " + e.getMessage());
            }
            if (extras == null) {
                return;
            } else if (intent.getExtras() == null || intent.getExtras().size() == 0) {
                intent.putExtras(extras);
            }
        }
    }

    private ComponentName getMainComponent(Context who) {
        // Returns null when the package has no launcher entry.
        Intent launchIntent = who.getPackageManager().getLaunchIntentForPackage(who.getPackageName());
        if (launchIntent != null) return launchIntent.getComponent();
        return null;
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        origInstrumentation.finish(resultCode, results);
    }

    /**
     * Reports the flag from the latest launcher intent seen by any instance, and is false until
     * one is seen.
     */
    public static boolean startFromOgc() {
        return startFromOgc;
    }

}
