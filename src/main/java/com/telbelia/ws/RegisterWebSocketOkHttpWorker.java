/*
 * Runs a one-shot registration exchange over an OkHttp WebSocket, using the coder pair inherited
 * from LobbyWithCoders. registerWithUrl selects the server, derives a new shared client with a
 * user-agent interceptor and custom DNS, and opens the socket. On open it sends "E" and waits for
 * a binary key frame, which initCoders consumes before the queued "R" message is encoded and sent.
 * The next binary frame is decoded, handed to the completion handler as text, and the socket is
 * closed normally. The handler field, waiting message and both flags are instance state, so
 * overlapping registrations on one instance share them.
 */
package com.telbelia.ws;

import com.utils.ErrorHelper;
import com.utils.URLUtils;

import config.ServerConfig;

import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class RegisterWebSocketOkHttpWorker extends LobbyWithCoders {



    public static String url = ServerConfig.registerUrl;

    private LoginCompletionHandler completionHandler;

    /**
     * Shared by every instance; registerWithUrl replaces it with a rebuilt client on each call.
     */
    private static OkHttpClient mWebSocketClientRegister = new OkHttpClient();

    /**
     * Message held back until the key frame arrives and the coders exist; registerWithUrl sets it
     * to "R".
     */
    private String waitingData;
    /**
     * Set once the reply has been delivered, so the normal close that follows is not reported as a
     * disconnect; reset on each registration.
     */
    private boolean mIgnoreClose = false;



    private static RegisterWebSocketOkHttpWorker instance = null;

    /**
     * Creates the instance lazily, checking again under the class lock so only one is built.
     */
    public static RegisterWebSocketOkHttpWorker shared() {
        if (instance == null) {
            synchronized (RegisterWebSocketOkHttpWorker.class) {
                if (instance == null) {
                    instance = new RegisterWebSocketOkHttpWorker();
                }
            }
        }

        return instance;
    }

    /**
     * Shuts down the shared client's dispatcher; the next registerWithUrl starts from a fresh client.
     */
    public void close() {
        mWebSocketClientRegister.dispatcher().executorService().shutdownNow();
        mWebSocketClientRegister = new OkHttpClient();
    }

    public void registerWithUrl(String url, LoginCompletionHandler completionHandler) {
        ServerConfig.selectUrl(url);
        setSNIServersName(ServerConfig.getServerNames());
        Request request = new Request.Builder().url(url).build();

        this.completionHandler = completionHandler;
        this.waitingData = "R";
        this.mIgnoreClose = false;

        // Derives from the current shared client, which close() resets to a plain one.
        mWebSocketClientRegister = mWebSocketClientRegister.newBuilder()
                .addInterceptor(new UserAgentInterceptor(URLUtils.buildSocketHeader(true)))
                .dns(new OkHttpDns())
                .build();

        mWebSocketClientRegister.newWebSocket(request, new WebSocketListener() {


            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                // The handler here is the captured method argument, not the field.
                if ((completionHandler != null) &&
                        (!isIgnoreClose())) {
                    ErrorHelper.INSTANCE.recordException(new Exception(String.format("RegisterOkHttpWSApi onDisconnected: code:%s reason-%s", code, reason)));
                    completionHandler.onWebSocketOkHttpClosed(code, reason);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                ErrorHelper.INSTANCE.recordException(new Exception(t));
                // The failure is recorded even when the handler is not told of it.
                if ((completionHandler != null) &&
                        (!isIgnoreClose())) {
                    completionHandler.onWebSocketOkHttpFailed(t, response);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);

                byte[] binaryData = bytes.toByteArray();
                // The first binary frame after "E" is the key for the coders.
                if (RegisterWebSocketOkHttpWorker.this.isKeyWaiting) {
                    RegisterWebSocketOkHttpWorker.this.initCoders(binaryData);
                    RegisterWebSocketOkHttpWorker.this.isKeyWaiting = false;

                    // Sending waits until now because sendText needs sendCoder, which initCoders
                    // creates.
                    sendTextOnSocket(RegisterWebSocketOkHttpWorker.this, RegisterWebSocketOkHttpWorker.this.waitingData, webSocket);
                } else {
                    String response;
                    // The array is processed and then read back, so the decoded bytes are what
                    // reach the handler.
                    RegisterWebSocketOkHttpWorker.this.incomeCoder.process(binaryData);
                    try {
                        response = new String(binaryData, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                        response = new String(binaryData);
                    }

                    // Set before closing so onClosed and onFailure stay silent for this close.
                    mIgnoreClose = true;
                    completionHandler.onWebSocketSuccess(response);
                    webSocket.close(1000, "WEBSOCKET_NORMAL_CLOSE");
                }
            }


            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                if (completionHandler != null) {
                    completionHandler.onWebSocketProcessing();
                    RegisterWebSocketOkHttpWorker.this.isKeyWaiting = true;
                    // Sent as plain text because no coders exist yet; it asks the server for the
                    // key.
                    webSocket.send("E");
                }
            }
        });
    }

    /**
     * Encodes with the platform default charset, and sendCoder works on that array before it is
     * sent; without a coder it reports an error and sends nothing.
     */
    private void sendText(String message, WebSocket webSocket) {
        byte[] binary = message.getBytes();
        if (sendCoder == null) {
            if (completionHandler != null) {
                completionHandler.onWebSocketClientError(new Exception("Coder Error"));
            }
            return;
        }

        sendCoder.process(binary);
        webSocket.send(ByteString.of(binary));
    }


    public void setSNIServersName(String[] serversName) {
        //do nothing
    }

    public void setSNIServerName(String serversName) {
        //do nothing
    }

    private static void sendTextOnSocket(RegisterWebSocketOkHttpWorker object, String message, WebSocket webSocket) {
        object.sendText(message, webSocket);
    }

    private boolean isIgnoreClose() {
        return mIgnoreClose;
    }
}
