/*
 * Runs a single request-and-reply exchange over a WebSocket and reports the outcome to a
 * LoginCompletionHandler. shared() lazily builds the one instance together with the
 * WebSocketFactory that later sockets are created from. registerWithUrl then selects the server,
 * opens a fresh socket and drives the exchange from its listener. After connecting, the listener
 * sends a plain text frame and passes the first binary reply to initCoders, inherited from
 * LobbyWithCoders. It then sends the encoded waiting data and hands the next binary reply, read as
 * UTF-8 text, to the handler before disconnecting. The ignoreClose flag keeps that planned
 * disconnect from being reported as a failure.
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

public class RegisterWebSocketWorker extends LobbyWithCoders {
    /**
     * Used only by shared() for the first socket; registerWithUrl connects to its own url
     * parameter, which shadows this field.
     */
    public static String url = ServerConfig.registerUrl;
    private static RegisterWebSocketWorker instance;
    /**
     * Static, so every instance shares the factory and the socket last created; getSocket and
     * close act on that most recent socket.
     */
    private static WebSocketFactory webSocketFactory;
    private static WebSocket mWebSocketClientRegister;
    private LoginCompletionHandler completionHandler;

    /**
     * Text sent, encoded, once the key frame has arrived; registerWithUrl sets it before each
     * connect.
     */
    private String waitingData;
    /**
     * Raised just before the client's own disconnect after a reply, so the disconnect and
     * connect-error callbacks stay silent; cleared at the start of each registerWithUrl.
     */
    private boolean ignoreClose = false;

    /**
     * Double-checked locking: the factory and first socket are made once, under the class lock.
     * webSocketFactory is assigned nowhere else, so this must have run before registerWithUrl or
     * either SNI setter.
     */
    public static RegisterWebSocketWorker shared() {
        if (instance == null) {
            synchronized (RegisterWebSocketWorker.class) {
                if (instance == null) {
                    try {
                        webSocketFactory = new WebSocketFactory();
                        mWebSocketClientRegister = webSocketFactory.createSocket(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    instance = new RegisterWebSocketWorker();
                }
            }
        }
        return instance;
    }

    public static WebSocket getSocket() { return mWebSocketClientRegister; }
    public void close() {
        mWebSocketClientRegister.disconnect();
    }

    public void registerWithUrl(String url, LoginCompletionHandler handler) {
        // selectUrl runs before getServerNames is read, and both run before createSocket, so the
        // new socket is built from a factory holding the names for the selected server.
        ServerConfig.selectUrl(url);
        setSNIServersName(ServerConfig.getServerNames());
        completionHandler = handler;
        ignoreClose = false;
        waitingData = "R";
        try {
            mWebSocketClientRegister = webSocketFactory.createSocket(url);
            mWebSocketClientRegister.addHeader("User-Agent", URLUtils.buildSocketHeader(false));
            mWebSocketClientRegister.addListener(new WebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers)
                        throws Exception {
                    if (handler != null) {
                        handler.onWebSocketProcessing();
                        // Marks the next binary frame as the key. getSocket().sendText sends a
                        // plain text frame, unlike this class's private sendText, which encodes
                        // the bytes and sends them as binary.
                        isKeyWaiting = true;
                        getSocket().sendText("E");
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket,
                                           WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                                           boolean closedByServer) throws Exception {
                    if (handler != null && !isIgnoreClose(RegisterWebSocketWorker.this)) {
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("RegisterWSApi onDisconnected: serverCloseFrame:%s clientCloseFrame-%s closedByServer-%s", serverCloseFrame, clientCloseFrame, closedByServer)));
                        handler.onWebSocketClosed(serverCloseFrame, clientCloseFrame, closedByServer);
                    }
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                    // The error is recorded even when ignoreClose is set; only the handler call is
                    // suppressed.
                    ErrorHelper.INSTANCE.recordException(new Exception(exception));
                    if (handler != null && !isIgnoreClose(RegisterWebSocketWorker.this)) {
                        handler.onWebSocketFailed(exception);
                    }
                }

                @Override
                public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
                    // The first binary message after connecting carries the coder key.
                    if (isKeyWaiting) {
                        initCoders(binary);
                        isKeyWaiting = false;
                        // sendCoder exists only after initCoders, so the waiting data can be
                        // encoded and sent only from this point.
                        sendTextWith(RegisterWebSocketWorker.this, getWaitingData(RegisterWebSocketWorker.this));
                    } else {

                        // incomeCoder processes the array, and that same array is then read as
                        // text.
                        incomeCoder.process(binary);
                        String result = null;
                        try {
                            result = new String(binary, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            result = new String(binary);
                        }

                        setIgnoreClose(RegisterWebSocketWorker.this);
                        handler.onWebSocketSuccess(result);
                        getSocket().disconnect();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // No socket was made for this attempt: the handler hears of it, and no other is connected.
            if (handler != null) {
                handler.onWebSocketClientError(e);
            }
            return;
        }

        // Returns at once; all further progress arrives through the listener above.
        mWebSocketClientRegister.connectAsynchronously();
    }

    /**
     * Static forwarders that take the instance explicitly; the anonymous listener uses them to
     * reach this instance's private state.
     */
    public static String getWaitingData(RegisterWebSocketWorker self) {
        return self.waitingData;
    }
    public static void sendTextWith(RegisterWebSocketWorker self, String waitingData) {
        self.sendText(waitingData);
    }

    private void sendText(String text) {
        byte[] data = text.getBytes();

        // Before any key frame has arrived there is no sendCoder: nothing is sent, and the handler
        // gets a "Coder Error" exception instead.
        if (sendCoder == null) {
            if (completionHandler != null) {
                completionHandler.onWebSocketClientError(new Exception("Coder Error"));
            }
            return;
        }
        sendCoder.process(data);
        // The same array is sent after process runs on it, so any encoding it applies changes the
        // array itself.
        mWebSocketClientRegister.sendBinary(data);
    }

    public static boolean isIgnoreClose(RegisterWebSocketWorker self) {
        return self.ignoreClose;
    }
    public static void setIgnoreClose(RegisterWebSocketWorker self) {
        self.ignoreClose = true;
    }

    /**
     * Both SNI setters change the shared factory, so they affect the sockets it creates
     * afterwards.
     */
    public void setSNIServerName(String sniServerName) {
        webSocketFactory.setServerName(sniServerName);
    }

    public void setSNIServersName(String[] sniServerNames) {
        webSocketFactory.setServerNames(sniServerNames);
    }


}
