/*
 * Asks the server whether an incremental update exists when the init model enables it, stores the
 * returned update info in the session, and decides whether to show the update popup or download
 * silently. The HTTP callback parses the data, then reads the version and flag saved in shared
 * preferences. A pop setting of 2 shows the popup even for an ignored version; otherwise a version
 * the user ignored is skipped. showIncreUpdatePop routes to the UI singleton, and the listeners
 * passed in write the user's cancel or ignore choice back to preferences.
 */
package com.bg.sdk.common.incrementalupdate;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.incrementalupdate.bean.BGIncreUpdateInfo;
import com.bg.sdk.common.incrementalupdate.ui.BGIncreUpdateUI;
import com.bg.sdk.common.incrementalupdate.ui.BGProgressBar;
import com.google.gson.Gson;

import java.util.Map;

public class BGIncreUpdateManager {

    public static void checkVersion() {
        BGLog.e("检查增量更新版本！！！！");
        BGLog.e("是否启用增量更新？" + (BGSession.getInitModel().getIs_use_incre_update() == 1));
        // Any value other than 1 turns the feature off, so no request is sent.
        if (BGSession.getInitModel().getIs_use_incre_update() != 1)
            return;

        /*获取设备信息*/
        Map<String, String> paramsMap = BGParamsHelper.deviceParams();
        String url = BGUrl.BG_URL_CHECK_VERSION;
        BGHttp.post(url, paramsMap, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String status) {
                try {
                    if (status.equals(BGErrorCode.SUCCESS)) {
                        // The parsed info is stored on the init model first because the UI and the
                        // cancel callbacks read version, size, content and URL from there rather
                        // than from this local variable.
                        BGIncreUpdateInfo model = new Gson().fromJson(map.get("data").toString(), BGIncreUpdateInfo.class);
                        BGSession.getInitModel().setIncreUpdateInfo(model);

                        /*output*/
                        BGLog.e("model --:> " + map.get("data").toString());

                        // An is_new of 0 means no newer version: the info stays stored but nothing
                        // is shown.
                        if (model.getIs_new() == 0) {
                            BGLog.e("当前版本已是最新版本");
                            return;
                        }

                        /*0：不忽略更新，-1：忽略该版本*/
                        String sp_oldVersion = BGSPHelper.loadIncreUpdateVersion();
                        String sp_oldFlag = BGSPHelper.loadIncreUpdateFlag();
                        BGLog.e(String.format("sp_oldFlag:%s, sp_oldVersion:%s", sp_oldFlag, sp_oldVersion));

                        // Mode 2 shows the popup even for a version the user ignored; any cancel
                        // from it stores flag 0, which clears an earlier ignore of this version.
                        if (BGSession.getInitModel().getIs_show_incre_update_pop() == 2) {
                            showIncreUpdatePop(true, new BGAbsDownloadImpl() {
                                @Override
                                public void cancel(int what) {
                                    super.cancel(what);
                                    BGSPHelper.saveIncreUpdateInfo("tx_sdk_version", BGSession.getInitModel().getIncreUpdateInfo().getNew_version());
                                    BGSPHelper.saveIncreUpdateInfo("flag", "0");
                                }
                            });
                            return;
                        }

                        /*当前更新版本号是否是用户阻止的版本号*/
                        if (sp_oldVersion.equals(model.getNew_version())
                                && sp_oldFlag.equals("-1")) {
                            BGLog.e("用户忽略该版本更新！！！！！！");
                            return;
                        }

                        // Skipping needs both stored values to match: the same version with flag
                        // "0" still reaches this prompt, but with flag "-1" it does not.
                        showIncreUpdatePop(false, new BGAbsDownloadImpl() {
                            @Override
                            public void cancel(int what) {
                                super.cancel(what);
                                // 当前版本
                                BGSPHelper.saveIncreUpdateInfo("tx_sdk_version", BGSession.getInitModel().getIncreUpdateInfo().getNew_version());
                                // WHAT_CANCEL returns early because the popup's close button has
                                // already removed the task itself; WHAT_IGNORE stores -1 and falls
                                // through to removeUpdateTask.
                                if (what == BGIncreUpdateUI.WHAT_CANCEL) {
                                    BGSPHelper.saveIncreUpdateInfo("flag", "0");
                                    return;
                                } else if (what == BGIncreUpdateUI.WHAT_IGNORE) {
                                    BGSPHelper.saveIncreUpdateInfo("flag", "-1");
                                }
                                BGIncreUpdateUI.getInstance().removeUpdateTask();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any failure, such as missing data or a parse error, is only printed; no
                    // popup appears and the check is not repeated.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With hidden true the popup is always shown; otherwise pop setting 1 shows it, and any other
     * value starts the patch download straight away with no UI, reporting only to the listener.
     */
    private static void showIncreUpdatePop(boolean hidden, BGAbsDownloadImpl listener) {
        if (hidden) {
            BGIncreUpdateUI.getInstance().show(BGSession.getMainActivity(), listener);
        } else {
            if (BGSession.getInitModel().getIs_show_incre_update_pop() == 1) {
                BGIncreUpdateUI.getInstance().show(BGSession.getMainActivity(), listener);
            } else {
                BGIncreUpdateUI.getInstance().startDownloadPatch(listener);
            }
        }
    }

    /**
     * Counter shared by testProgress and the runnable it posts; volatile so a write from one
     * thread is seen by the next call.
     */
    volatile int progress = 0;
    /**
     * Advances the test_progress bar by one every 100 ms: each call increments progress and posts
     * a runnable that sets the bar and calls testProgress again until it reaches 100, then resets
     * the counter to 0. The main activity must contain a view with that ID.
     */
    public void testProgress(){
        progress ++;
        BGSession.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BGProgressBar test_progress = BGSession.getMainActivity().findViewById(BGUIHelper.ID("test_progress"));
                test_progress.setProgress(progress);
                if(progress < 100){
                    testProgress();
                }else{
                    progress = 0;
                }
            }
        }, 100);
    }
}
