/*
 * Runs one login exchange over an OkHttp WebSocket and reports each stage to a
 * LoginCompletionHandler. loginWithUrl stores the handler and payload, rebuilds the client with a
 * User-Agent interceptor and custom DNS, and opens the socket. On open the worker sends "E", takes
 * the first binary reply as key material for the coders from LobbyWithCoders, sends the encoded
 * payload, then decodes the next binary reply as the result and closes. ignoreClose, cleared per
 * login and set on success, keeps that normal close from being reported as a failure.
 */
package com.telbelia.ws;

import com.utils.ErrorHelper;
import com.utils.URLUtils;

import config.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class LoginWebSocketOkHttpWorker extends LobbyWithCoders {

    /**
     * Lazily created by shared(); the constructor stays public, so other instances can also be
     * made.
     */
    private static LoginWebSocketOkHttpWorker instance = null;
    /**
     * Static, so every worker uses the same client; loginWithUrl replaces it with a rebuilt copy
     * and close() with a new one.
     */
    private static OkHttpClient mWebSocketClientLogin = new OkHttpClient();
    private LoginCompletionHandler completionHandler;
    private boolean ignoreClose = false;
    /**
     * Set by loginWithUrl to "L" followed by the caller's data, and sent only once the key has
     * arrived.
     */
    private String waitingData;
    public static String url = ServerConfig.loginUrl;

    /**
     * Creates the single shared worker under a class lock the first time; the second null check
     * stops two threads that both passed the first check from each making one.
     */
    public static LoginWebSocketOkHttpWorker shared() {
        //double check locking pattern
        if (instance == null) { //check for the first time
            synchronized (LoginWebSocketOkHttpWorker.class) {   //check for the second time
                if (instance == null) {
                    instance = new LoginWebSocketOkHttpWorker();
                }
            }
        }

        return instance;
    }

    public LoginWebSocketOkHttpWorker() {
    }

    public void close() {
        // shutdownNow interrupts the dispatcher's running tasks and drops its queued ones.
        ExecutorService executorService = mWebSocketClientLogin.dispatcher().executorService();
        executorService.shutdownNow();
        // A client rebuilt from this one would share the stopped dispatcher; the next login starts
        // from a fresh one.
        mWebSocketClientLogin = new OkHttpClient();
    }

    public void loginWithUrl(String url, String data, final LoginCompletionHandler completionHandler) {
            // setSNIServersName is empty in this worker, so the server names from ServerConfig
            // have no effect here.
            ServerConfig.selectUrl(url);
            setSNIServersName(ServerConfig.getServerNames());


        Request request = new Request.Builder().url(url).build();

        this.completionHandler = completionHandler;
        // For example data "abc" gives "Labc", which waits until the key exchange finishes.
        this.waitingData =   String.format("%s%s", "L", data);

        // The builder is copied from the current client, so settings already on it carry over into
        // the new one.
        mWebSocketClientLogin = mWebSocketClientLogin.newBuilder().addInterceptor(new UserAgentInterceptor(URLUtils.buildSocketHeader(true))).dns(new OkHttpDns()).build();
        // Cleared before the socket opens so that a failure or close during this attempt reaches
        // the handler.
        this.ignoreClose = false;

        mWebSocketClientLogin.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                // After success the worker's own close also lands here, and ignoreClose makes it
                // skip the handler.
                if ( (completionHandler != null) && (!getIgnoreClose(LoginWebSocketOkHttpWorker.this)) ) {
                    ErrorHelper.INSTANCE.recordException(new Exception(String.format("LoginOkHttpWSApi onDisconnected: " +
                            "code:%s reason-%s", code, reason)));
                    completionHandler.onWebSocketOkHttpClosed(code, reason);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            // Every failure is recorded, even one after success; only the handler call depends on
            // ignoreClose.
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                ErrorHelper.INSTANCE.recordException(new Exception(t));
                if ( (completionHandler != null) && (!getIgnoreClose(LoginWebSocketOkHttpWorker.this))  ) {
                    completionHandler.onWebSocketOkHttpFailed(t, response);
                }
            }

            // Only binary frames are handled; text frames go to WebSocketListener's default
            // onMessage(String), which does nothing.
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                byte[] messageBytes = bytes.toByteArray();
                // The first binary frame after open is the key: it sets up the coders, and only
                // then is the waiting "L" payload sent encoded.
                if (isKeyWaiting) {
                    initCoders(messageBytes);
                    isKeyWaiting = false;
                    sendTextWithSocket(LoginWebSocketOkHttpWorker.this, LoginWebSocketOkHttpWorker.getWaitingData(LoginWebSocketOkHttpWorker.this), webSocket);

                } else {
                    // Any later frame is the login reply; the string is built from the same array
                    // after incomeCoder.process has run on it.
                    incomeCoder.process(messageBytes);
                    String resultString;
                    try {
                        resultString = new String(messageBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the platform default charset; every JVM supports UTF-8, so
                        // this branch is not reached in practice.
                        resultString = new String(messageBytes);
                    }
                    // Set before the handler call and the close, so the onClosed or onFailure that
                    // the close may bring is not reported.
                    LoginWebSocketOkHttpWorker.setIgnoreClose(LoginWebSocketOkHttpWorker.this);
                    completionHandler.onWebSocketSuccess(resultString);
                    // 1000 is the WebSocket normal-closure code.
                    webSocket.close(1000,"WEBSOCKET_NORMAL_CLOSE");
                }
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Without a handler the key request is never sent, so the exchange does not start.
                if (completionHandler != null) {
                    completionHandler.onWebSocketProcessing();
                    // Raised before sending "E" so that the reply to it is taken as the key.
                    isKeyWaiting = true;
                    webSocket.send("E");
                }
            }
        });
    }




    /**
     * Static accessors let the anonymous listener read and write this state through an explicit
     * worker argument.
     */
    public static boolean getIgnoreClose(LoginWebSocketOkHttpWorker worker){
        return worker.ignoreClose;
    }

    /**
     * Only ever sets the flag to true; loginWithUrl is the one place that clears it.
     */
    public static void setIgnoreClose(LoginWebSocketOkHttpWorker worker){
        worker.ignoreClose=true;
    }


    public static String getWaitingData(LoginWebSocketOkHttpWorker worker){
        return worker.waitingData;
    }

    public static void sendTextWithSocket(LoginWebSocketOkHttpWorker worker , String text , WebSocket socket){
        worker.sendText(text , socket);
    }


    /**
     * If the coders were never set up, the handler gets a "Coder Error" and nothing is sent;
     * otherwise the text goes out as one binary frame.
     */
    private void sendText(String text , WebSocket webSocket) {
        // getBytes() uses the platform default charset, while replies are read as UTF-8.
        byte[] messageBytes = text.getBytes();
        if (sendCoder == null) {

            if (completionHandler != null) {
                completionHandler.onWebSocketClientError(new Exception("Coder Error"));
            }
            return;
        }
        // sendCoder.process runs over the array before it is wrapped, so the frame carries the
        // bytes as they are after processing.
        sendCoder.process(messageBytes);

        webSocket.send(new ByteString(messageBytes));

    }

    // Not used by the OkHttp worker
    @Override
    public void setSNIServerName(String serverName) {
    }

    /**
     * Does nothing in this worker, so no SNI names are applied to the OkHttp client.
     */
    @Override
    public void setSNIServersName(String[] serverNames) {

    }

}
