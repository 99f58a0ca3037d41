/*
 * Implements every callback of the nv-websocket-client WebSocketListener interface, so a subclass
 * needs to override only the events it acts on. Connection state, the handshake, thread lifecycle,
 * sent and unsent frames and each error callback write one line through BGLog.d. The per-frame,
 * binary and byte-array text callbacks do nothing. BGWebSocketManager creates an anonymous
 * subclass for each connection and calls super in its overrides, so these log lines still appear
 * alongside its own handling.
 */
package com.bg.sdk.common.websocket;

import com.bg.sdk.common.BGLog;
import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;

public class BGWebSocketAdapter implements WebSocketListener {

    @Override
    public void onStateChanged(WebSocket webSocket, WebSocketState newState) {
        // Logs every state transition, such as CONNECTING to OPEN or CLOSING to CLOSED, which
        // makes the manager's ten-second reconnect attempts visible in the log.
        BGLog.d("SocketListener --- onStateChanged:" + newState);
    }

    @Override
    public void onConnected(WebSocket webSocket, Map<String, List<String>> map) {
        // Appends the socket's own current state, read at the moment the callback runs, rather
        // than a value passed in.
        BGLog.d("SocketListener --- onConnected:" + webSocket.getState());
    }

    @Override
    public void onConnectError(WebSocket webSocket, WebSocketException e) {
        // Logs only the exception's toString, without a stack trace. The manager's periodic check
        // retries once the socket's state is CLOSED.
        BGLog.d("SocketListener --- onConnectError:" + e.toString());
    }

    @Override
    public void onDisconnected(WebSocket webSocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        // closedByServer is true when the server started the closing handshake. serverCloseFrame
        // is joined by string concatenation, so a null frame prints as the text null.
        BGLog.d("SocketListener --- onDisconnected:" + closedByServer+"---serverCloseFrame："+serverCloseFrame);
    }

    /**
     * The frame-level callbacks from here through onPongFrame are empty. Messages are observed
     * only after assembly, through onTextMessage(String).
     */
    @Override
    public void onFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onContinuationFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onTextFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onBinaryFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onCloseFrame(WebSocket webSocket, WebSocketFrame webSocketFrame){

    }

    @Override
    public void onPingFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onPongFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onTextMessage(WebSocket webSocket, String s) {
        // Logs the whole payload of each incoming text message, in full, before any subclass
        // handling runs.
        BGLog.d("SocketListener --- onTextMessage:" + s);
    }

    /**
     * Left empty, so incoming text is handled only through the String variant above.
     */
    @Override
    public void onTextMessage(WebSocket webSocket, byte[] bytes) {

    }

    @Override
    public void onBinaryMessage(WebSocket webSocket, byte[] bytes) {

    }

    @Override
    public void onSendingFrame(WebSocket webSocket, WebSocketFrame webSocketFrame) {

    }

    @Override
    public void onFrameSent(WebSocket webSocket, WebSocketFrame webSocketFrame) {
        // Fires after each frame is written, including the manager's ping message, so heartbeat
        // traffic shows up here every minute once connected.
        BGLog.d("发送消息给服务端---onFrameSent:" + webSocketFrame.toString());
    }

    @Override
    public void onFrameUnsent(WebSocket webSocket, WebSocketFrame webSocketFrame) {
        // Frames that were queued but never written are only logged here; nothing in this class
        // retries them.
        BGLog.d("SocketListener --- onFrameUnsent:" + webSocketFrame.toString());
    }

    @Override
    public void onThreadCreated(WebSocket webSocket, ThreadType threadType, Thread thread) {
        // The three thread callbacks log the ThreadType of each internal thread the library
        // creates, starts and stops.
        BGLog.d("SocketListener --- onThreadCreated:" + threadType);
    }

    @Override
    public void onThreadStarted(WebSocket webSocket, ThreadType threadType, Thread thread) {
        BGLog.d("SocketListener --- onThreadStarted:" + threadType.toString());
    }

    @Override
    public void onThreadStopping(WebSocket webSocket, ThreadType threadType, Thread thread) {
        BGLog.d("SocketListener --- onThreadStopping:" + threadType.toString());
    }

    @Override
    public void onError(WebSocket webSocket, WebSocketException e) {
        BGLog.d("SocketListener --- onError:" + e.toString());
    }

    @Override
    public void onFrameError(WebSocket webSocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        BGLog.d("SocketListener --- onFrameError:" + e.toString());
    }

    @Override
    public void onMessageError(WebSocket webSocket, WebSocketException e, List<WebSocketFrame> list) {
        BGLog.d("SocketListener --- onMessageError:" + e.toString());
    }

    @Override
    public void onMessageDecompressionError(WebSocket webSocket, WebSocketException e, byte[] bytes) {
        BGLog.d("SocketListener --- onMessageDecompressionError:" + e.toString());
    }

    @Override
    public void onTextMessageError(WebSocket webSocket, WebSocketException e, byte[] bytes) {
        BGLog.d("SocketListener --- onTextMessageError:" + e.toString());
    }

    @Override
    public void onSendError(WebSocket webSocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        BGLog.d("SocketListener --- onSendError:" + e.toString());
    }

    @Override
    public void onUnexpectedError(WebSocket webSocket, WebSocketException e) {
        BGLog.d("SocketListener --- onUnexpectedError:" + e.toString());
    }

    @Override
    public void handleCallbackError(WebSocket webSocket, Throwable throwable) {
        // Receives throwables raised by any listener callback, including the manager's overrides;
        // only their toString is logged.
        BGLog.d("handleCallbackError:" + throwable.toString());
    }

    @Override
    public void onSendingHandshake(WebSocket webSocket, String s, List<String[]> list) {
        // s is the request line of the opening HTTP handshake, which carries the tx_id query
        // parameter. The header list is not logged.
        BGLog.d("SocketListener --- onSendingHandshake:" + s);
    }

}
