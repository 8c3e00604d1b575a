/*
 * Keeps one process-wide WebSocket for messaging. Outgoing text is encoded and incoming binary
 * frames are decoded with coders from the superclass, and each decoded three-letter command is
 * routed to a VideoChatMessageInterface delegate. Callers obtain shared(), then
 * attachMessagingState and setMessagingDelegate, and only then call reconnectToUrl, because the
 * listener and the message handlers dereference both without null checks. Once connected, the
 * listener sends "NCR{}" and treats the first binary reply as the coder key. Only after that does
 * it notify onConnected and pass later frames through processBinary. A TUC message installs TURN
 * credentials and arms a one-shot timer that requests fresh ones by sending "GTC{}".
 */
package com.telbelia.ws;

import android.util.Log;

import com.google.gson.Gson;
import com.lanritia.TurnCredentials;
import com.services.TranslationService;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.utils.ErrorHelper;
import com.utils.ThreadUtils;
import com.utils.URLUtils;
import com.utils.WebRTCSignalingConfiguration;

import config.ServerConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingWebSocketWorker extends MessagingWithCoders implements BaseMessagingWebSocketWorker {
    /**
     * The instance, the factory and the socket are all static. onDisconnected nulls the socket
     * reference so that the next reconnectToUrl builds a new socket instead of only disconnecting.
     */
    private static MessagingWebSocketWorker instance;
    private static WebSocketFactory webSocketFactory;
    private static WebSocket mWebSocketClientMessaging;

    private final String TAG = "MessagingWSApi";

    private VideoChatMessageInterface messageInterface;
    /**
     * A cancelled Timer cannot schedule again, so startRefreshCredentialsTimer replaces this one
     * each time it runs.
     */
    private Timer gtcTimer = new Timer();



    /* Life cycle */

    public static MessagingWebSocketWorker shared() {
        // Lazy double-checked creation. The factory is made together with the instance, so
        // setSNIServersName and reconnectToUrl need shared() to have been called first.
        if (instance == null) {
            synchronized (MessagingWebSocketWorker.class) {
                if (instance == null) {
                    webSocketFactory = new WebSocketFactory();
                    instance = new MessagingWebSocketWorker();
                }
            }
        }
        return instance;
    }

    @Override
    public void attachMessagingState(MessagingState messagingState) {
        this.messagingState = messagingState;
    }

    @Override
    public void setMessagingDelegate(VideoChatMessageInterface messageInterface) {
        this.messageInterface = messageInterface;
    }

    @Override
    public void close() {
        // Only requests the disconnect. The reference is cleared later in onDisconnected, which
        // also calls onConnectionAborted unless isIgnoreReconnectAndWaitingForceReconnect is set.
        if (mWebSocketClientMessaging != null) {
            mWebSocketClientMessaging.disconnect();
        }
    }



    /* Message chain processing */

    private void processBinary(byte[] bMessage) {
        // Runs on the socket library's thread: the lobby flag is cleared at once, while decoding
        // and all delegate calls are posted to the UI thread.
        MessagingState messagingState = this.messagingState;
        messagingState.isInReconnectingToLobbyState = false;

        ThreadUtils.runOnUiThread(() -> processBinaryMessage(bMessage));
    }

    private void processBinaryMessage(byte[] data) {
        messagingState.isInReconnectingState = false;

        // The return value is unused and the same array is read next, so the decoded bytes must
        // end up in data itself.
        incomeCoder.process(data);
        String finalMessageString;
        try {
            // Decoded as UTF-8, with the platform default charset as the fallback.
            finalMessageString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            finalMessageString = new String(data);
        }

        // TURN credentials are kept out of the log
        String loggedMessage = finalMessageString.startsWith("TUC") ? "TUC{...}" : finalMessageString;
        Log.d("SocketWorker", "in <<< " + loggedMessage);
        try {
            JSONObject jsonObject;
            {
                String prefixCode;
                String payload;
                {
                    // three-letter command code followed by a JSON payload
                    prefixCode = finalMessageString.substring(0, 3);
                    // Example: "PUS{\"Online\":12}" gives prefixCode "PUS" and payload
                    // "{\"Online\":12}", which leads to onOnlineUsers(12). A message shorter than
                    // three characters throws here, and the outer catch reports "m3".
                    payload = finalMessageString.substring(3);

                    try {
                        jsonObject = new JSONObject(payload);
                    } catch (JSONException e) {
                        Log.e(TAG, "processBinary parse error", e);
                        // A payload that is not JSON is only logged: with jsonObject null every
                        // handler below is skipped and the delegate hears nothing.
                        jsonObject = null;
                    }
                }

                if (jsonObject != null) {
                    // The prefixes are tested with independent ifs, and since they are distinct,
                    // at most one handler runs per message. Missing fields make the JSON getters
                    // throw into the outer catch.
                    if (prefixCode.equals("BGD")) {
                        messageInterface.onBeginDialog(payload);
                    }

                    if(prefixCode.equals("LGR")){
                        Log.d(TAG, "LGR processData");
                        if(jsonObject.has("Result")){
                            int result = jsonObject.getInt("Result");

                            // A Result of 0 or below goes straight to onLoginMessage. 4 (when a
                            // socket exists), 5 and 7 end handling early. Any other positive
                            // value, for example 3, is recorded and then still treated as success.
                            if (result > 0) {
                                ErrorHelper.INSTANCE.recordException(new Exception("LGR with result:" + result));
                            }


                            Log.d(TAG, "LGR processData =" + result);
                            if(result == 4 && mWebSocketClientMessaging != null){
                                messageInterface.onServerError(String.valueOf(result));
                                ErrorHelper.INSTANCE.recordException(new Exception("LGR with result:" + result));
                                return;
                            }

                            if (result == 7) {
                                // Arms the one-shot suppression, so a later connect error or
                                // disconnect does not also raise onConnectionAborted on top of the
                                // social-login error.
                                ignoreReconnect();
                                messageInterface.onServerSocialLoginError();
                                ErrorHelper.INSTANCE.recordException(new Exception("LGR with result:" + result));
                                return;
                            }

                            if(result == 5){
                                ignoreReconnect();
                                messageInterface.onServerSocialLoginError();
                                ErrorHelper.INSTANCE.recordException(new Exception("LGR with result:" + result));
                                return;
                            }

                            Log.d(TAG, "login success !");
                            messageInterface.onLoginMessage();
                        }
                    }

                    if (prefixCode.equals("TUC")) {
                        try {
                            // The timer is started only after the credentials are applied. A parse
                            // or setup failure is only logged and leaves the previous timer as it
                            // was.
                            Gson gson = new Gson();
                            TurnCredentials turnCredentials = gson.fromJson(payload, TurnCredentials.class);
                            WebRTCSignalingConfiguration.INSTANCE.setupCredentials(turnCredentials.getUser(), turnCredentials.getPassword());
                            startRefreshCredentialsTimer();
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }

                    if (prefixCode.equals("PUS")) {
                        messageInterface.onOnlineUsers(jsonObject.getInt("Online"));
                    }
                    if (prefixCode.equals("CHT")){
                        messageInterface.onInterlocutorMessage(jsonObject.getString("Text"));
                    }

                    if (prefixCode.equals("STT")) {
                        String token = jsonObject.getString("Token");
                        TranslationService.getSharedInstance().setMicrosoftToken(token);
                    }
                    if (prefixCode.equals("REN")) {
                        messageInterface.onReported();
                    }
                    if (prefixCode.equals("GEP")) {
                        messageInterface.onRequireScreenshotWithServerRequest(payload);
                    }
                    if (prefixCode.equals("GPP")) {
                        messageInterface.onRequireInterlocutorScreenshotWithServerRequest(payload);
                    }
                    if (prefixCode.equals("END")) {
                        boolean hasContinue;
                        if (jsonObject.has("Continue")) {
                            hasContinue = jsonObject.getBoolean("Continue");
                        } else {
                            hasContinue = false;
                        }
                        messageInterface.onEndDialog();
                    }
                    if (prefixCode.equals("CGD")) {
                        // When Impossible is true, PairId must be present: otherwise getLong
                        // throws and the outer catch reports "m3" instead of onEndDialog.
                        if (jsonObject.has("Impossible")) {
                            boolean mustCloseCGD = jsonObject.getBoolean("Impossible");
                            if (mustCloseCGD) {
                                long pairId = jsonObject.getLong("PairId");
                                messageInterface.onEndDialog();
                            }
                        }
                    }



                    if (prefixCode.equals("ICE")) {
                        messageInterface.onIceCandidateReceived(payload);
                    }
                    if (prefixCode.equals("UDD")) {
                        // UDD is forwarded only when the payload has a Data key.
                        if (jsonObject.has("Data")) {
                            messageInterface.onUpdateDataDialog(payload);
                        }
                    }
                    if (prefixCode.equals("WRD")) {
                        messageInterface.onDescriptionReceived(payload);
                    }
                    if (prefixCode.equals("OBS")) {
                        Log.d(TAG, "OBS running");
                        // Stored in the shared state rather than a local, because the OWD handler
                        // below reads it when a later message arrives.
                        this.messagingState.adminId = jsonObject.getLong("Id");
                        messageInterface.onStreamForAdminRequest(this.messagingState.adminId);
                    }
                    if (prefixCode.equals("OWD")) {
                        Log.d(TAG, "OWD running");
                        messageInterface.onAdminDescriptionReceived(payload, this.messagingState.adminId);
                    }
                    if (prefixCode.equals("OIC")) {
                        Log.d(TAG, "OIC running");
                        messageInterface.onAdminIce(payload);
                    }
                    if (prefixCode.equals("ICL")) {
                        messageInterface.onConnectionAbortedFromOtherClient();
                    }
                    if (prefixCode.equals("NTF")) {
                        messageInterface.onNoFaceDataReceived(payload);
                    }
                    if (prefixCode.equals("KCK")) {
                        try {
                            // Reason 0 and 1 map to separate callbacks and other numbers are
                            // ignored. A missing or non-integer Reason lands in the inner catch
                            // and becomes onConnectionAborted.
                            int reason = jsonObject.getInt("Reason");
                            if (reason == 0) {
                                messageInterface.onConnectionAbortedFromOtherClient();
                            } else if (reason == 1) {
                                messageInterface.onServerSocialLoginError();
                            }
                        } catch (Exception ignored) {
                            messageInterface.onConnectionAborted();

                        }
                    }

                }
            }
        } catch (Exception e) {
            // Covers every handler above, including missing fields and exceptions thrown by the
            // delegate, with the single code "m3".
            messageInterface.onServerError("m3");
            Log.e(TAG, "processBinary", e);
        }
    }

    /**
     * Clears the reconnect guard and arms the suppression flag that the next onConnectError or
     * onDisconnected consumes.
     */
    private void ignoreReconnect() {
        messagingState.isInReconnectingState = false;
        messagingState.isIgnoreReconnectAndWaitingForceReconnect = true;
    }



    /* Sockets */

    @Override
    public void reconnectToUrl(final String url) {
        // The URL selection and SNI names are applied before the guard, so they change even when
        // the reconnect itself is skipped.
        ServerConfig.selectUrl(url);
        setSNIServersName(ServerConfig.getServerNames());

        Log.d(TAG, "reconnectToUrl");
        // This guard makes overlapping calls no-ops until a callback, an incoming message or a
        // failed createSocket clears the flag.
        if (!this.messagingState.isInReconnectingState) {
            messagingState.isInReconnectingState = true;
            Log.d(TAG, "reconnectToUrl start");
            // With a socket present, this call only disconnects. onDisconnected then clears the
            // guard and the reference, so a later call takes the else branch and creates a new
            // socket.
            if (mWebSocketClientMessaging != null) {
                mWebSocketClientMessaging.disconnect();
            } else {
                Log.d(TAG, "reconnectToUrl start processData");
                messageInterface.onProcessData();
                // Connection timeout of 5000 ms, set on the factory for sockets it creates.
                webSocketFactory.setConnectionTimeout(5000);
                try {
                    if (mWebSocketClientMessaging != null) {
                        mWebSocketClientMessaging.clearListeners();
                        mWebSocketClientMessaging = null;
                    }

                    mWebSocketClientMessaging = webSocketFactory.createSocket(url);
                    mWebSocketClientMessaging.addHeader("User-Agent", URLUtils.buildSocketHeader(false));
                    // The listener is attached before connectAsynchronously so that no callback is
                    // missed.
                    mWebSocketClientMessaging.addListener(new SocketListener(this));
                    mWebSocketClientMessaging.connectAsynchronously();
                } catch (IOException e) {
                    Log.e(TAG, "reconnectToUrl error", e);
                    // No listener will clear the flag for a socket that was never made.
                    messagingState.isInReconnectingState = false;
                }
            }
        }
    }

    @Override
    public void setSNIServersName(String[] ssnName) {
        // Applies to sockets the factory creates afterwards, not to one already open.
        webSocketFactory.setServerNames(ssnName);
    }

    @Override
    public void sendText(String text) {
        // With no socket the text is dropped after a log line. Before the key frame has set up the
        // coders, the delegate instead gets "Coder error - 1".
        if (mWebSocketClientMessaging == null) {
            Log.e(TAG, "socket is null");
        } else if (sendCoder == null) {
            if (messageInterface != null) {
                messageInterface.onServerError("Coder error - 1");
            }
        } else {
            Log.d("SocketWorker", "send >>> " + text);
            byte[] data = text.getBytes();
            // Encoded in place and sent as a binary frame, which matches how incoming frames are
            // decoded.
            sendCoder.process(data);
            mWebSocketClientMessaging.sendBinary(data);
        }
    }




    /* Credentials processing */

    private void startRefreshCredentialsTimer() {
        Log.i(TAG, "startRefreshCredentialsTimer");

        // Each TUC resets the countdown. 3000 * 1000L ms is 3,000,000 ms, or 50 minutes, and the
        // task runs once rather than repeating.
        gtcTimer.cancel();
        gtcTimer.purge();

        gtcTimer = new Timer();
        gtcTimer.schedule(new CredentialsRefreshTask(this), 3000 * 1000L);
    }



    /**
     * A static nested class, so it reaches the worker only through owner. Its callbacks arrive on
     * the socket library's threads.
     */
    private static class SocketListener extends WebSocketAdapter {
        final MessagingWebSocketWorker owner;

        public SocketListener(MessagingWebSocketWorker owner) {
            this.owner = owner;
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            Log.d("MessagingWSApi", "WebSocket onConnected");

            owner.messagingState.isInReconnectingToLobbyState = false;

            // the first binary message after this request carries the coder key
            owner.isKeyWaiting = true;
            // Sent as a plain text frame that bypasses sendText and the coders, which are not set
            // up yet. isKeyWaiting is raised first so that the reply is taken as the key.
            mWebSocketClientMessaging.sendText("NCR{}");
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) {
            ThreadUtils.runOnUiThread(() -> {
                Log.w("MessagingWSApi", "Connection onConnectError to " + websocket.getURI());
                owner.messagingState.isInReconnectingState = false;
                owner.messagingState.isInReconnectingToLobbyState = false;

                ErrorHelper.INSTANCE.recordException(new Exception(exception));

                // Consumes the one-shot suppression: onConnectionAborted is skipped once and the
                // flag is reset below.
                if (!owner.messagingState.isIgnoreReconnectAndWaitingForceReconnect) {
                    owner.messageInterface.onConnectionAborted();
                }
                owner.messagingState.isIgnoreReconnectAndWaitingForceReconnect = false;
                owner.messagingState.isLoggedInWithBinaryProcess = false;
            });
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            ThreadUtils.runOnUiThread(() -> {
                Log.w("MessagingWSApi", "Connection onDisconnected to " + websocket.getURI());
                ErrorHelper.INSTANCE.recordException(new Exception(String.format("MessagingWSApi onDisconnected: serverCloseFrame:%s clientCloseFrame-%s closedByServer-%s", serverCloseFrame, clientCloseFrame, closedByServer)));
                owner.messagingState.isLoggedInWithBinaryProcess = false;
                owner.messagingState.isInReconnectingToLobbyState = false;
                // Clearing the static reference lets the next reconnectToUrl create a socket
                // instead of only calling disconnect.
                MessagingWebSocketWorker.mWebSocketClientMessaging = null;
                owner.messagingState.isInReconnectingState = false;

                if (!owner.messagingState.isIgnoreReconnectAndWaitingForceReconnect) {
                    owner.messageInterface.onConnectionAborted();
                }
                owner.messagingState.isIgnoreReconnectAndWaitingForceReconnect = false;
            });
        }

        @Override
        public void onBinaryMessage(WebSocket socket, byte[] bMessage) {
            // The first binary frame after NCR sets up the coders on the socket thread, and
            // onConnected is posted. Every later frame goes through processBinary.
            if (owner.isKeyWaiting) {
                owner.isKeyWaiting = false;
                owner.initCoders(bMessage);
                ThreadUtils.runOnUiThread(this::notifyConnected);
            } else {
                owner.processBinary(bMessage);
            }

        }

        private void notifyConnected() {
            owner.messageInterface.onConnected();
        }

    }



    /**
     * Runs once on the Timer's own thread and posts the request to the UI thread. The request goes
     * through sendText, so it is encoded, and it is dropped if the socket is gone by then.
     */
    private static class CredentialsRefreshTask extends TimerTask {
        final MessagingWebSocketWorker owner;

        public CredentialsRefreshTask(MessagingWebSocketWorker owner) {
            this.owner = owner;
        }

        private void requestCredentials() {
            owner.sendText("GTC{}");
        }

        @Override
        public void run() {
            ThreadUtils.runOnUiThread(this::requestCredentials);
        }
    }
}
