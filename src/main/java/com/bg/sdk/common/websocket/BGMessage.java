package com.bg.sdk.common.websocket;

import java.util.Map;

/**
 * Socket 消息体，收发都经 Gson 转换，字段名与 JSON 键一致。
 * 收到的消息带 data 时作为提示弹窗显示其 content，否则按 action 处理 info 中的数据。
 */
public class BGMessage {
    private int code;//状态码 200 成功
    private String action;//消息类型
    private String msg;//提示信息
    private Data data;//需弹窗显示的消息
    /**
     * Gson fills this map with its own generic types, so JSON numbers arrive as Double, not
     * Integer.
     */
    private Map<String, Object> info;//action 附带的数据

    public int getCode() {
        return code;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public static class Data {
        private String content;//弹窗内容

        public String getContent() {
            return content;
        }
    }
}
