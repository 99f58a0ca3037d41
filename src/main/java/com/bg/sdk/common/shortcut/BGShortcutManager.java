/*
 * Decides when to offer adding a shortcut and shows the related popups. Both requestAddShortcut
 * variants skip the offer when a shortcut already exists or the stored is_add_shortcut flag is
 * "1", then open the add popup through showAddShortcutPop, whose buttons report "cancel" or
 * "confirm" to a listener. The exit-path variant also gates on an exit counter kept in shared
 * preferences, which updateSPShortcutInfo raises until the user cancels once. shortcutPopWin is
 * shared by the add popup and the guide tip. requestShortcutInfo loads the server's shortcut
 * settings into the session's init model, which the other methods read.
 */
package com.bg.sdk.common.shortcut;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bg.sdk.common.BGErrorCode;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;
import com.bg.sdk.common.ui.BGPopWindow;
import com.bg.sdk.login.BGExitGameListener;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 快捷方式管理类
 */
public class BGShortcutManager {

    /**
     * Shared by the add popup and the guide tip; null means neither is showing, and each close
     * path resets it so a later call can open a new one.
     */
    private static BGPopWindow shortcutPopWin;//引导弹窗
    private static BGPopWindow shortcutDetailPopWin;//引导详情弹窗
    /**
     * Static and never reset in this class, so after one cancel in the exit flow,
     * updateSPShortcutInfo stops counting for the rest of the process.
     */
    private static boolean cancelFlag = false;//选择取消后，不再更新快捷方式计数

    /**
     * 直接申请添加快捷方式
     */
    public static void requestAddShortcut(final BGShortcutModel model) {
        if (BGApkHelper.isExistShortcut(model.getPackage_name()) || "1".equals(BGSPHelper.loadShortcutInfo("is_add_shortcut")))//已存在或已添加
            return;

        // Only "confirm" creates the shortcut, using the given model; on "cancel" the popup just
        // closes.
        final BGSDKListener listener = new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String msg) {
                if("confirm".equals(msg)){//确定
                    BGApkHelper.createShortcut(BGSession.getMainActivity(),model);
                }
            }
        };

        //弹出申请快捷方式弹窗
        BGShortcutManager.showAddShortcutPop(listener);
    }

    /**
     * 从退出弹窗，申请添加快捷方式的流程
     * @param listener 选择取消后继续退出游戏时使用
     */
    public static boolean requestAddShortcut(final Activity activity, final BGExitGameListener listener) {
        // Returns true only when the popup is shown, telling the caller the exit has been taken
        // over; on cancel this method resumes the exit itself through BGTipsManager.
        if (BGSession.getInitModel().getIs_use_shortcut_config() == 0)//用户个人未开启
            return false;
        if (BGSession.getLoginInfo() == null)//未登录
            return false;

        final BGShortcutModel shortcutModel = BGSession.getInitModel().getShortcutModel();
        // A zero ignore_num turns the flow off and also keeps the modulo below from dividing by
        // zero.
        if (shortcutModel.getIgnore_num() == 0)
            return false;
        if (BGApkHelper.isExistShortcut(shortcutModel.getPackage_name()) || "1".equals(BGSPHelper.loadShortcutInfo("is_add_shortcut")))//已存在或已添加
            return false;

        //判断是否满足设置的流失弹窗条件
       final String exit_count = BGSPHelper.loadShortcutInfo("exit_count");
        // exit_count must hold an integer string; parseInt throws NumberFormatException otherwise,
        // and nothing here catches it.
        final int count = Integer.parseInt(exit_count);

        if (count < shortcutModel.getQuit_num()){//未达到流失条件首次展示条件
            return false;
        }
        // After a cancel the popup repeats every ignore_num exits past quit_num: with quit_num 3
        // and ignore_num 2 it shows at counts 3, 5, 7 and skips 4 and 6. While the flag is not
        // "0", any count at or above quit_num shows it.
        if ("0".equals(BGSPHelper.loadShortcutInfo("is_add_shortcut"))){//取消过后，按间隔次数再次弹出
            if ((count - shortcutModel.getQuit_num())%shortcutModel.getIgnore_num()!= 0)
                return false;
        }

        BGSDKListener shortcutListener = new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String msg) {
                // Cancel bumps the stored exit count, sets the flag to "0" so the interval rule
                // applies from then on, and continues the exit with the caller's listener.
                if("cancel".equals(msg)){//取消
                    cancelFlag = true;
                    BGSPHelper.saveShortcutInfo("exit_count",String.valueOf(count+1));//增加一次退出次数
                    if(!"1".equals(BGSPHelper.loadShortcutInfo("is_add_shortcut")))//没有添加过快捷方式
                        BGSPHelper.saveShortcutInfo("is_add_shortcut","0");//置为初始状态
                    BGTipsManager.getInstance().exitGame(activity, listener);
                }else if("confirm".equals(msg)){//确定
                    // Confirm passes a null model, unlike the other variant, and does not resume
                    // the exit here.
                    BGApkHelper.createShortcut(BGSession.getApplicationContext(),null);
                }
            }
        };

        //弹出申请快捷方式弹窗（在退出弹窗处）
        BGShortcutManager.showAddShortcutPop(shortcutListener);
        return true;//拦截登出动作业务逻辑
    }

    public static void showAddShortcutPop(final BGSDKListener listener){

        try {
            // Everything is built on the session's main activity and centred over its content
            // view; any exception along the way is printed and no popup appears.
            View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_add_shortcut_view"), null);
            shortcutPopWin = new BGPopWindow(BGSession.getMainActivity(), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            shortcutPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
            shortcutPopWin.showAtLocation(rootview, Gravity.CENTER,0,0);

            TextView tvContent = view.findViewById(BGUIHelper.ID("bg_shortcut_content"));
            // If the init model has no shortcut model yet, this throws and the catch below
            // swallows it, so requestShortcutInfo or init data must have set it first.
            tvContent.setText(BGSession.getInitModel().getShortcutModel().getContent());

            view.findViewById(BGUIHelper.ID("bg_btn_shortcut_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons close the popup and clear the shared field before calling back,
                    // so the listener may open another popup at once.
                    shortcutPopWin.closePopWin();
                    shortcutPopWin = null;
                    //callback
                    listener.onFinish(null,"cancel");
                }
            });
            view.findViewById(BGUIHelper.ID("bg_btn_shortcut_confirm")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shortcutPopWin.closePopWin();
                    shortcutPopWin = null;
                    //callback
                    listener.onFinish(null,"confirm");
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * 弹出添加快捷方式引导提示框
     */
    public static void showAddShortcutTip(){
        try {
            // Because the field is shared, the tip also stays hidden while the add popup is open.
            if(shortcutPopWin != null)//已被打开
                BGLog.d("快捷方式引导弹窗已打开！");
            else {

                // Either button below writes "1" here when the checkbox is ticked, which
                // suppresses the tip on every later call.
                if ("1".equals(BGSPHelper.loadShortcutInfo("ignore_pop"))){//已选择不再提示
                    return;
                }

                View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_add_shortcut_guide_view"), null);
                shortcutPopWin = new BGPopWindow(BGSession.getMainActivity(), view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true,false);
                View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                shortcutPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
                shortcutPopWin.showAtLocation(rootview, Gravity.CENTER,0,0);

                // More saves the checkbox choice and opens the detail page on top, leaving the tip
                // itself open.
                view.findViewById(BGUIHelper.ID("btn_shortcut_guide_more")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = view.findViewById(BGUIHelper.ID("bg_shortcut_guide_cb_ignore"));
                        boolean isChecked = checkBox.isChecked();
                        if(isChecked)
                            BGSPHelper.saveShortcutInfo("ignore_pop","1");
                        //查看更多 详情弹窗
                        BGShortcutManager.showShortcutDetail();
                    }
                });

                view.findViewById(BGUIHelper.ID("btn_shortcut_guide_close")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = view.findViewById(BGUIHelper.ID("bg_shortcut_guide_cb_ignore"));
                        boolean isChecked = checkBox.isChecked();
                        if(isChecked)
                            BGSPHelper.saveShortcutInfo("ignore_pop","1");
                        // Close also saves the checkbox choice before dismissing the tip and
                        // clearing the shared field.
                        shortcutPopWin.closePopWin();
                        shortcutPopWin = null;
                    }
                });
            }
        } catch (Exception e) {
            BGLog.e("显示引导框异常！！！");
            e.printStackTrace();
        }
    }

    /**
     * 快捷方式引导详情页
     */
    public static void showShortcutDetail() {
        // A second call while the page is open only logs; the back button is the only path that
        // clears this field.
        if(shortcutDetailPopWin != null)//已打开
            BGLog.d("快捷方式引导详情页已打开！");
        else {
            View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_add_shortcut_guide_detail_view"), null);
            // MATCH_PARENT in both directions makes this page cover the whole content area; its
            // own field keeps it independent of the tip and add popup.
            shortcutDetailPopWin = new BGPopWindow(BGSession.getMainActivity(), view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,false);
            View rootview = BGSession.getMainActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            shortcutDetailPopWin.setAnimationStyle(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
            shortcutDetailPopWin.showAtLocation(rootview, Gravity.CENTER,0,0);

            view.findViewById(BGUIHelper.ID("bg_shortcut_guide_detail_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shortcutDetailPopWin.closePopWin();
                    shortcutDetailPopWin = null;
                }
            });
        }
    }
    /**
     * 获取快捷方式配置信息
     */
    public static void requestShortcutInfo() {
        Map<String, String> params = BGParamsHelper.deviceParams();
        // Posts the device parameters; the listener receives the parsed response as a map.
        BGHttp.post(BGUrl.BG_URL_SHORTCUT, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String msg) {
                BGLog.e("获取快捷方式信息！！");
                try {
                    // Only the success code is acted on; a missing code or data key, or bad JSON,
                    // throws into the catch and leaves the current shortcut model unchanged.
                    if (BGErrorCode.SUCCESS.equals(params.get("code").toString())) {
                        JSONObject jSONObject = new JSONObject(params.get("data").toString());
                        new Gson().fromJson("", BGShortcutModel.class);
                        // The model is read from the info field inside data; a null result keeps
                        // the existing model.
                        BGShortcutModel model = new Gson().fromJson(jSONObject.get("info").toString(), BGShortcutModel.class);
                        BGLog.e("是否有配置快捷方式信息？" + (model != null));
                        if (model != null) {
                            BGSession.getInitModel().setShortcutModel(model);
                        }
                    }
                } catch (Exception e) {
                    BGLog.e("获取快捷方式配置异常！！" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新是否添加快捷方式信息到本地
     */
    public static void updateSPShortcutInfo(String key, int count) {
        // Counting stops while logged out and once a cancel in the exit flow has set cancelFlag.
        if (BGSession.getLoginInfo() == null || cancelFlag)//登出，或者选择取消后
            return;

        int nowTimes;
        String times = BGSPHelper.loadShortcutInfo(key);
        // The value stored under key must parse as an int; count is added to it, so stored "2"
        // with count 1 saves "3".
        nowTimes = Integer.parseInt(times);
        BGSPHelper.saveShortcutInfo(key,String.valueOf(nowTimes+count));
    }
}
