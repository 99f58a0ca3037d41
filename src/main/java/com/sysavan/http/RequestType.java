/*
 * Three request kinds; Request uses JSON when none is set.
 */
package com.sysavan.http;

/**
 * 请求类型：ConnectFactory据此选择连接方式，JSON走普通字符串连接。
 */
public enum RequestType {
    JSON, FileUpload, Download
}
