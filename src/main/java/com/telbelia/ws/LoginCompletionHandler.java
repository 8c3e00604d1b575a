package com.telbelia.ws;

import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import okhttp3.Response;

/**
 * Outcome of one login or registration exchange on the lobby socket, from either socket library.
 */
public interface LoginCompletionHandler {
    void onWebSocketProcessing();

    void onWebSocketSuccess(String data);

    void onWebSocketFailed(WebSocketException exception);

    void onWebSocketClientError(Exception exception);

    void onWebSocketClosed(WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer);

    void onWebSocketOkHttpFailed(Throwable t, Response response);

    void onWebSocketOkHttpClosed(int code, String reason);
}
