package com.bg.sdk.common.incrementalupdate.bean;

/**
 * 增量更新版本信息，由 Gson 从 checkVersion 返回的 data 解析，字段名与 JSON 键一致
 */
public class BGIncreUpdateInfo {
    private int is_new;//是否有新版本 0 已是最新
    private String new_version;//新版本号
    private String file_size;//补丁包大小
    /**
     * The "" default holds only when the key is absent. An explicit JSON null sets content to
     * null.
     */
    private String content = "";//更新内容
    private String file_url;//补丁包下载地址

    public int getIs_new() {
        return is_new;
    }

    public String getNew_version() {
        return new_version;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getContent() {
        return content;
    }

    public String getFile_url() {
        return file_url;
    }
}
