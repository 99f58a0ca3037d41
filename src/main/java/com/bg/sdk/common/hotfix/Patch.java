package com.bg.sdk.common.hotfix;

/**
 * 热修复补丁信息，由 Gson 从 requetPatch 返回的 patches 数组解析，字段名与 JSON 键一致
 */
public class Patch {
    /**
     * Field names must match the JSON keys exactly. Renaming one leaves it null after parsing.
     */
    private String md5;//补丁文件md5
    private String file;//补丁下载地址
    private String file_name;//补丁文件名 *.dex

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
