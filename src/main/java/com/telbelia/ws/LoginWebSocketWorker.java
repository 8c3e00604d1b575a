/*
 * Runs one login exchange over a neovisionaries WebSocket and reports each stage to a
 * LoginCompletionHandler. shared() makes the single instance along with a static WebSocketFactory;
 * loginWithUrl sets the ServerConfig server names on that factory, creates a fresh socket with a
 * User-Agent header and a listener, and connects asynchronously. After connecting the worker sends
 * "E", treats the first binary reply as key material for the coders from LobbyWithCoders, sends
 * the encoded "L" payload, then decodes the next binary reply, reports success and disconnects.
 * ignoreClose, cleared per login and set on success, keeps that disconnect from being reported as
 * a failure.
 */
package com.telbelia.ws;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.utils.ErrorHelper;
import com.utils.URLUtils;

import config.ServerConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class LoginWebSocketWorker extends LobbyWithCoders {

    private static LoginWebSocketWorker instance = null;
    /**
     * Only assigned in shared(), so shared() must run before loginWithUrl or either SNI setter,
     * which would otherwise hit a null factory.
     */
    private static WebSocketFactory webSocketFactory;
    /**
     * Static and replaced by each login; getLoginSocket and close() act on whichever socket was
     * made last.
     */
    private static WebSocket mWebSocketClientLogin;
    private LoginCompletionHandler completionHandler;
    private boolean ignoreClose = false;
    private String waitingData;
    public static String url = ServerConfig.loginUrl;

    /**
     * First-time creation happens under a class lock, with a second null check so two racing
     * threads make only one instance.
     */
    public static LoginWebSocketWorker shared() {
        //double check locking pattern
        if (instance == null) { //check for the first time
            synchronized (LoginWebSocketWorker.class) {   //check for the second time
                if (instance == null) {
                    try {
                        webSocketFactory = new WebSocketFactory();
                        // If this throws, the error is printed and the instance is still made; the
                        // factory is already set, so later logins can still create sockets.
                        mWebSocketClientLogin = webSocketFactory.createSocket(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    instance = new LoginWebSocketWorker();

                }
            }
        }

        return instance;
    }

    public LoginWebSocketWorker() {
    }

    public void close() {
        mWebSocketClientLogin.disconnect();
    }

    public void loginWithUrl(String url, String data, final LoginCompletionHandler completionHandler) {

        // The server names are set on the factory before createSocket below is called for this
        // login.
        ServerConfig.selectUrl(url);
        setSNIServersName(ServerConfig.getServerNames());
        this.completionHandler = completionHandler;
        this.ignoreClose = false;
        // For example data "42" becomes "L42", held until the key arrives.
        this.waitingData =   String.format("%s%s", "L", data);

        try {
            // A new socket is made for every login.
            mWebSocketClientLogin = webSocketFactory.createSocket(url);
            mWebSocketClientLogin.addHeader("User-Agent", URLUtils.buildSocketHeader(false));
            mWebSocketClientLogin.addListener(new WebSocketAdapter() {

                @Override
                public void onBinaryMessage(WebSocket websocket, byte[] messageBytes) {
                    // The first binary message after connecting carries the key: it sets up the
                    // coders, and only then is the waiting payload sent.
                    if (isKeyWaiting) {
                        initCoders(messageBytes);
                        isKeyWaiting = false;
                        sendTextViaWorker(LoginWebSocketWorker.this, getWaitingData(LoginWebSocketWorker.this));
                    } else {
                        // Any later binary message is the login reply; the string is built from
                        // the array after incomeCoder.process has run on it.
                        incomeCoder.process(messageBytes);
                        String resultString;
                        try {
                            resultString = new String(messageBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // Platform default charset fallback; every JVM supports UTF-8, so this
                            // is not reached in practice.
                            resultString = new String(messageBytes);
                        }
                        // Set before the handler call and disconnect so the onDisconnected that
                        // follows is not reported.
                        LoginWebSocketWorker.setIgnoreClose(LoginWebSocketWorker.this);
                        completionHandler.onWebSocketSuccess(resultString);
                        getLoginSocket().disconnect();
                    }
                }


                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    // With no handler, "E" is never sent and the exchange stops here.
                    if (completionHandler != null) {
                        completionHandler.onWebSocketProcessing();
                        isKeyWaiting = true;
                        getLoginSocket().sendText("E");
                    }
                }

                // Every connect error is recorded; the handler hears of it only while ignoreClose
                // is false.
                @Override
                public void onConnectError(WebSocket websocket, WebSocketException cause) {
                    ErrorHelper.INSTANCE.recordException(new Exception(cause));
                    if ( (completionHandler != null) && (!getIgnoreClose(LoginWebSocketWorker.this)) ) {
                        completionHandler.onWebSocketFailed(cause);
                    }
                }

                // Skipped after success, when the disconnect is the worker's own.
                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    if ( (completionHandler != null) && (!getIgnoreClose(LoginWebSocketWorker.this))  ) {
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("LoginWSApi onDisconnected: " +
                                "serverCloseFrame:%s clientCloseFrame-%s closedByServer-%s", serverCloseFrame, clientCloseFrame, closedByServer)));
                        completionHandler.onWebSocketClosed(serverCloseFrame, clientCloseFrame, closedByServer);
                    }
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            // No socket was made for this attempt: the handler hears of it, and no other is connected.
            if (completionHandler != null) {
                completionHandler.onWebSocketClientError(e);
            }
            return;
        }

        // Returns at once; results arrive through the listener callbacks above.
        mWebSocketClientLogin.connectAsynchronously();

    }

    public static WebSocket getLoginSocket() {
        return mWebSocketClientLogin;
    }

    public static boolean getIgnoreClose(LoginWebSocketWorker worker){
        return worker.ignoreClose;
    }

    public static void setIgnoreClose(LoginWebSocketWorker worker){
        worker.ignoreClose=true;
    }


    public static String getWaitingData(LoginWebSocketWorker worker){
        return worker.waitingData;
    }

    public static void sendTextViaWorker(LoginWebSocketWorker worker , String text){
        worker.sendText(text);
    }


    /**
     * If the coders are not set up, the handler gets a "Coder Error" and nothing is sent;
     * otherwise sendCoder processes the bytes and they go out as one binary frame on the latest
     * socket.
     */
    private void sendText(String text) {
        // getBytes() uses the platform default charset, while replies are read as UTF-8.
        byte[] messageBytes = text.getBytes();
        if (sendCoder == null) {

            if (completionHandler != null) {
                completionHandler.onWebSocketClientError(new Exception("Coder Error"));
            }
            return;
        }
        sendCoder.process(messageBytes);
        mWebSocketClientLogin.sendBinary(messageBytes);
    }

    /**
     * Both SNI setters act on the static factory, so they need shared() to have run first.
     */
    @Override
    public void setSNIServerName(String serverName) {
        webSocketFactory.setServerName(serverName);
    }

    @Override
    public void setSNIServersName(String[] serverNames) {
        webSocketFactory.setServerNames(serverNames);
    }

}
