/*
 * Opens a websocket to PublicHeaderDef.API_CHAT_URL_LOGIN, sends one text frame once it connects,
 * hands the first text reply to the LoginCompletionHandler and then disconnects. Register sends
 * "R" and login sends "L" followed by authInfo; apart from that frame, the two paths are the same.
 * One lazily created instance holds the frame to send and the ignoreClose flag, and every call
 * shares them. The socket is static and replaced by each call, and close() disconnects whichever
 * socket was created last, so close() needs an earlier login or register call.
 */
package com.services;

import com.chat.ruletka.PublicHeaderDef;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LoginWBService {

    /**
     * Created by whichever static entry point runs first; every later call reuses it.
     */
    private static LoginWBService sharedInstance;
    /**
     * Static and replaced on every login or register call, so close() acts on the socket created
     * last; each listener acts on the socket that raised its event.
     */
    private static WebSocket mWebSocketClientLogin;

    /**
     * The frame sent on connect. Listeners read this field when the connection opens, so a second
     * call made before the first socket connects also changes what the first socket sends.
     */
    private String waitingData;
    /**
     * Set once a reply arrives, so the disconnect that follows the reply is not reported as
     * wsClosed or wsFailed; each new call resets it to false.
     */
    private boolean ignoreClose = false;

    private LoginWBService(){

    }
    public static void close(){
        if (sharedInstance == null) {
            sharedInstance = new LoginWBService();
        }
        sharedInstance.closeInternal();
    }

    /**
     * Disconnects the socket stored by the latest login or register call, not one chosen by the
     * caller.
     */
    public void closeInternal(){
        mWebSocketClientLogin.disconnect();
    }

    public static void loginWithUrl(String url, String authInfo, WebSocketFactory factory, LoginCompletionHandler completionHandler) {
        if (sharedInstance == null) {
            sharedInstance = new LoginWBService();
        }
        sharedInstance.loginWithUrlInternal(url, authInfo, factory, completionHandler);
    }

    public static void registerWithUrl(String url, WebSocketFactory factory, LoginCompletionHandler completionHandler) {
        if (sharedInstance == null) {
            sharedInstance = new LoginWBService();
        }
        sharedInstance.registerWithUrlInternal(url, factory, completionHandler);
    }

    /**
     * Results arrive only through completionHandler callbacks on the websocket library's threads;
     * this method returns as soon as the connect has started.
     */
    private void registerWithUrlInternal(String url, WebSocketFactory factory, final LoginCompletionHandler completionHandler){
        ignoreClose = false;
        waitingData = "R";

        try {
            mWebSocketClientLogin = factory.createSocket(PublicHeaderDef.API_CHAT_URL_LOGIN);

            mWebSocketClientLogin.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    // The flag is set before wsSucces and disconnect, so the onDisconnected this
                    // disconnect triggers skips wsClosed.
                    ignoreClose=true;
                    completionHandler.wsSucces(message);
                    websocket.disconnect();
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    // With a null handler nothing is sent, so the server never replies and the
                    // socket stays open until closed.
                    if (completionHandler != null) {
                        completionHandler.wsProcessing();
                        websocket.sendText(waitingData);
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    if (completionHandler != null) {
                        // wsClosed is reported only for a close that comes before any reply, such
                        // as the server dropping the connection.
                        if (!ignoreClose) {
                            completionHandler.wsClosed(serverCloseFrame, clientCloseFrame, closedByServer);
                        }
                    }
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception){
                    if (completionHandler != null) {
                        if (!ignoreClose) {
                            completionHandler.wsFailed(exception);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns at once; the connection, the send and the reply all follow through the listener
        // above.
        mWebSocketClientLogin.connectAsynchronously();
    }

    private void loginWithUrlInternal(String url, String authInfo, WebSocketFactory factory, final LoginCompletionHandler completionHandler){
        ignoreClose = false;
        // For example, authInfo "abc" gives the frame "Labc".
        waitingData = String.format("%s%s", "L", authInfo);

        try {
            mWebSocketClientLogin = factory.createSocket(PublicHeaderDef.API_CHAT_URL_LOGIN);


            mWebSocketClientLogin.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    // As in register: the first text message counts as the result, and the socket
                    // is closed right after it is handed on.
                    ignoreClose=true;
                    completionHandler.wsSucces(message);
                    websocket.disconnect();
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    // Sends the login frame only after wsProcessing, so the caller sees the
                    // processing state before any reply can arrive.
                    if (completionHandler != null) {
                        completionHandler.wsProcessing();
                        websocket.sendText(waitingData);
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    if (completionHandler != null) {
                        // The flag is shared with any later call, which resets it to false; a
                        // reply to this socket after that reset no longer suppresses the close
                        // report.
                        if (!ignoreClose) {
                            completionHandler.wsClosed(serverCloseFrame, clientCloseFrame, closedByServer);
                        }
                    }
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception){
                    if (completionHandler != null) {
                        if (!ignoreClose) {
                            completionHandler.wsFailed(exception);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        mWebSocketClientLogin.connectAsynchronously();
    }

    /**
     * Callbacks for one attempt: wsProcessing on connect, then wsSucces with the first text reply.
     * wsFailed comes when the connect fails before any reply, and wsClosed when the socket closes
     * before one.
     */
    public interface LoginCompletionHandler {
        public void wsSucces(String result);
        public void wsFailed(WebSocketException cause);
        public void wsProcessing();
        public void wsClosed(WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer);
    }
}
