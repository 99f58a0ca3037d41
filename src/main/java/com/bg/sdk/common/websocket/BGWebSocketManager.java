/*
 * Keeps one process-wide WebSocket connection to the SDK server, identified by the logged-in user
 * id and an ad position parameter in its URL. The singleton's constructor starts two
 * self-rescheduling Handler loops: a ping every minute, and a reconnect check every ten seconds.
 * The reconnect check acts only after connect() has created a socket and only while disconnect()
 * has not been called since. Incoming text messages are handed to the main thread, forwarded to
 * the optional listener and to BGJsInterface, then parsed and dispatched by action. Outgoing
 * helpers build a BGMessage, serialize it with Gson and pass it through sendMessage, which drops
 * everything while no socket exists.
 */
package com.bg.sdk.common.websocket;

import android.os.Handler;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGTipsManager;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;
import com.bg.sdk.common.web.BGJsInterface;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BGWebSocketManager{

    /**
     * Created eagerly when the class loads. Because the constructor calls new Handler(), the class
     * must first be used on a thread that has a Looper, or Handler construction throws.
     */
    private static BGWebSocketManager instance = new BGWebSocketManager();

    /**
     * Set by disconnect() and cleared by connect(). After a manual disconnect the periodic check
     * does not reconnect until connect() is called again.
     */
    private boolean dontConn = false;

    private WebSocketFactory mWebSocketFactory;

    /**
     * Replaced on each connect(). It stays null until the first connect(), and while it is null
     * sendMessage, checkConnect and disconnect do nothing.
     */
    private WebSocket mWebSocket;

    private BGWebSocketAdapter mSocketAdapter;

    /**
     * Optional. It receives every incoming text message, unparsed and on the main thread, before
     * the action dispatch.
     */
    public SocketListener mSocketlistener;

    public void setSocketlistener(SocketListener socketlistener) {
        this.mSocketlistener = socketlistener;
    }

    private BGWebSocketManager() {
        // The factory is shared by every connect() call, so each socket it creates gets the 5000
        // ms connection timeout.
        mWebSocketFactory= new WebSocketFactory().setConnectionTimeout(5000);
        // Both loops start at once. The first heart() sends nothing because no socket exists yet,
        // but it still reschedules itself.
        heart();
        checkConnect();
    }

    public static BGWebSocketManager getInstance(){
        return instance;
    }

    public void connect() {
        try {
            String txId = com.bg.sdk.common.BGSession.getLoginInfo().getUserId();
            String positionIdParams = BGCHParams.getParams("TX_AD_POSITION_ID");
            // Built by plain concatenation, so a null user id or a null parameter appears in the
            // URL as the literal text null.
            String url = BGUrl.BG_URL_SOCKET+"?tx_id="+txId+"&ad_position_id="+positionIdParams;
            // If createSocket throws, mWebSocket keeps the previous socket and dontConn keeps its
            // old value, because both assignments are skipped.
            mWebSocket=  mWebSocketFactory.createSocket(url);
            dontConn = false;
            // A fresh adapter is made for each new socket, so each connection has exactly one
            // listener from this class.
            mSocketAdapter = new BGWebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    super.onConnected(websocket, headers);
                    // sdkData is sent on every connect and reconnect, before the web layer is
                    // notified.
                    sendSDKData();
                    BGJsInterface.onSocketConnect();
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer){
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    BGJsInterface.onSocketDisConnect();
                }

                @Override
                public void onTextMessage(final WebSocket websocket, final String text) {
                    super.onTextMessage(websocket, text);
                    // Listener callbacks run on the library's reading thread. All handling is
                    // therefore posted to the main thread, because it includes UI such as the
                    // message window and the toast.
                    com.bg.sdk.common.BGSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mSocketlistener != null) {
                                    mSocketlistener.onTextMessage(websocket, text);
                                }
                                BGJsInterface.onSocketReceive(text);
                                // Gson parse errors throw and land in the catch below. By then the
                                // listener and BGJsInterface have already received the raw text.
                                BGMessage bgMessage = new Gson().fromJson(text, BGMessage.class);
                                // Only code 200 messages are acted on, and login replies are
                                // skipped. For example, a message with code 200, action logout and
                                // no data reaches the logout branch.
                                if (bgMessage != null && bgMessage.getCode() == 200 && !"login".equals(bgMessage.getAction())) {
                                    // A non-null data object takes priority over the action: its
                                    // content is shown in a message window and no action branch
                                    // runs.
                                    if (bgMessage.getData()!=null){
                                        BGTipsManager.getInstance().showMessageWindow(BGSession.getMainActivity(), bgMessage.getData().getContent());
                                    } else {
                                        String action = bgMessage.getAction();
                                        Map<String, Object> info = bgMessage.getInfo();
                                        if ("redPoint".equals(action)){
                                            //请求小红点回调
                                            if (info.size() > 0) {
                                                Session.redPoints = (List<String>)info.get("redPointList");
                                            }
                                        } else if ("getSDKInfo".equals(action)) {
                                            //请求SDK信息
                                            sendSDKData();
                                        } else if ("logout".equals(action)) {
                                            //退出登录
                                            String msg = bgMessage.getMsg();
                                            BGLog.toast(msg);
                                            BGSDK.loginOut();
                                        } else if ("floatIcon".equals(action)) {
                                            //刷新悬浮球
                                            if (info.get("float_icon_url")!=null){
                                                // When float_icon_url is present, its string form
                                                // becomes the icon URL; when it is absent or JSON
                                                // null, the URL is cleared to null.
                                                BGSession.getInitModel().setFloat_icon_url(info.get("float_icon_url").toString());
                                            } else {
                                                BGSession.getInitModel().setFloat_icon_url(null);
                                            }
                                        } else if ("addRedPoint".equals(action)) {
                                            //收到新的小红点
                                            BGJsInterface.addFloatWinRedPoint(info.get("red_point").toString());
                                        } else if ("quickApp".equals(action)) {
                                            //返回快捷方式
                                            BGLog.e(bgMessage.getMsg());
                                            // Re-parses the raw text with org.json and takes info
                                            // as JSON text, so BGShortcutModel is bound from the
                                            // nested object itself. A missing info key throws
                                            // JSONException, which the catch below handles.
                                            JSONObject jsonObject = new JSONObject(text);
                                            BGShortcutModel model = new Gson().fromJson(jsonObject.get("info").toString(), BGShortcutModel.class);
                                            if (model != null){
                                                BGShortcutManager.requestAddShortcut(model);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure only prints a stack trace, and later messages are
                                // still handled normally.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            mWebSocket.addListener(mSocketAdapter);
            // Returns at once. Success or failure is reported only through the adapter's
            // callbacks.
            mWebSocket.connectAsynchronously();
        } catch (IOException e) {
            e.printStackTrace();
            BGLog.e("socket异常：" + e.toString());
        }
    }

    private void checkConnect() {
        // Reconnects only when a socket exists, disconnect() has not been called since the last
        // connect(), and the state is exactly CLOSED. A socket that is still CONNECTING or CLOSING
        // is left alone.
        if (mWebSocket != null && !dontConn &&mWebSocket.getState() == WebSocketState.CLOSED) {
            connect();
        }
        // Reschedules itself every 10000 ms whatever the outcome, on the Looper of the thread that
        // created the singleton.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, 10000);
    }

    public void disconnect() {
        if (mWebSocket != null) {
            // The flag is set before closing, so the ten-second check, which may see CLOSED right
            // afterwards, does not reconnect.
            dontConn = true;
            mWebSocket.disconnect();
        }
    }

    public void sendMessage(String message) {
        try {
            if (mWebSocket != null) {
                // Each outgoing text is first checked as a tab name. If it is one of the seven
                // mapped names, a redPointTouch message goes out instead and the original text is
                // not sent. JSON payloads never equal a tab name, so they go straight to sendText.
                if (notifySocket(message)){
                    return;
                }
                mWebSocket.sendText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BGLog.d("错误5001：" + e.toString());
        }
    }

    public void sendTestMessage(){
        BGMessage bgMessage = new BGMessage();
        bgMessage.setAction("test");
        String msg = new Gson().toJson(bgMessage, BGMessage.class);
        sendMessage(msg);
    }

    private void heart() {
        BGMessage bgMessage = new BGMessage();
        bgMessage.setAction("ping");
        String msg = new Gson().toJson(bgMessage, BGMessage.class);
        // Before the first connect() mWebSocket is null, so nothing is sent here, but the log line
        // below still appears every minute.
        sendMessage(msg);
        BGLog.d("发送心跳包");
        // The loop reschedules itself indefinitely, including after disconnect(), and the
        // heartbeats start reaching the server again once a socket is open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heart();
            }
        }, 60 * 1000);
    }

    public void queryRedPoint() {
        BGMessage bgMessage = new BGMessage();
        bgMessage.setAction("redPoint");
        String msg = new Gson().toJson(bgMessage, BGMessage.class);
        sendMessage(msg);
    }

    /**
     * Example: "Gift" maps to "gift_package", clickPoint sends a redPointTouch message with
     * red_point set to gift_package, and the method returns true. A null or unknown name returns
     * false and sends nothing.
     */
    public boolean notifySocket(String tabName) {
        if (tabName == null) {
            return false;
        }
        String type = "";
        switch (tabName) {
            case "Message":
                type = "news";
                break;
            case "Find":
                type = "find";
                break;
            case "Center":
                type = "user";
                break;
            case "Gift":
                type = "gift_package";
                break;
            case "Game":
                type = "game";
                break;
            case "Question":
                type = "customer";
                break;
            case "Vip":
                type = "vip";
                break;
            default:
                break;
        }
        if (!type.isEmpty()) {
            // clickPoint calls sendMessage again with JSON text, which matches no tab name, so
            // this path does not recurse further.
            getInstance().clickPoint(type);
            return true;
        }
        return false;
    }

    public void clickPoint(String pointType) {
        BGMessage bgMessage = new BGMessage();
        bgMessage.setAction("redPointTouch");
        String msg = new Gson().toJson(bgMessage, BGMessage.class);
        try {
            // Round-trips through org.json to add a red_point key to Gson's output. If a
            // JSONException occurs, the message is dropped after the stack trace is printed.
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.put("red_point", pointType);
            sendMessage(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSDKData() {
        try {
            BGMessage bgMessage = new BGMessage();
            bgMessage.setAction("sdkData");
            Map<String, Object> data = new HashMap<String, Object>();
            // Device params go in first, so the tx_id and token put afterwards overwrite any keys
            // with the same names.
            data.putAll(BGParamsHelper.deviceParams());
            data.put("tx_id", BGSession.getLoginInfo().getUserId());
            data.put("token", BGSession.getLoginInfo().getAuthorizeCode());
            bgMessage.setInfo(data);
            String msg = new Gson().toJson(bgMessage, BGMessage.class);
            // Any exception while building or sending this payload is swallowed silently, and then
            // nothing is sent.
            sendMessage(msg);
        } catch (Exception e){

        }
    }

    public void sendUpdateFloatIcon() {
        BGMessage bgMessage = new BGMessage();
        bgMessage.setAction("floatIcon");
        String msg = new Gson().toJson(bgMessage, BGMessage.class);
        sendMessage(msg);
    }

    public interface SocketListener {
        void onTextMessage(WebSocket websocket, final String text);
    }

    /**
     * Starts as an empty list and is replaced whenever a redPoint reply with a non-empty info map
     * arrives on the main thread.
     */
    public static class Session {
        //服务器返回的所有未读消息的红点code
        public static List<String> redPoints = new ArrayList<>();
    }
}
