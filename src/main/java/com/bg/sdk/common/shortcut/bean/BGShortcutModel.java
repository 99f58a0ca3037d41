package com.bg.sdk.common.shortcut.bean;

/**
 * 桌面快捷方式配置，由 Gson 从 quickApp 返回（或 socket 推送）的 info 解析，字段名与 JSON 键一致
 */
public class BGShortcutModel {
    private String package_name;//快捷方式对应的包名
    /**
     * A missing key parses as 0, which means the prompt is not shown again.
     */
    private int ignore_num;//取消后间隔多少次退出再次弹出，0 不弹出
    private int quit_num;//退出多少次后首次弹出
    private String content;//弹窗提示内容

    public String getPackage_name() {
        return package_name;
    }

    public int getIgnore_num() {
        return ignore_num;
    }

    public int getQuit_num() {
        return quit_num;
    }

    public String getContent() {
        return content;
    }
}
