/*
 * Keeps one OkHttp WebSocket open to the messaging server and turns its frames into calls on a
 * VideoChatMessageInterface delegate. reconnectToUrl closes any previous socket and opens a new
 * one. The first binary frame after opening keys the inherited coders, and every later frame is
 * decoded, split into a three-letter command and a JSON payload, and dispatched. Connection
 * progress lives in a MessagingState that the listener callbacks and the dispatcher both update.
 * attachMessagingState and setMessagingDelegate must be called before reconnectToUrl, because the
 * connection path uses both without null checks.
 */
package com.telbelia.ws;

import android.util.Log;

import com.google.gson.Gson;
import com.lanritia.TurnCredentials;
import com.services.TranslationService;
import com.utils.ErrorHelper;
import com.utils.ThreadUtils;
import com.utils.URLUtils;
import com.utils.WebRTCSignalingConfiguration;

import config.ServerConfig;

import okio.ByteString;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingWebSocketOkHttpWorker extends MessagingWithCoders implements BaseMessagingWebSocketWorker{
    private final String TAG = "VIDCHAT MessagingWSApi";

    /**
     * Lazily created by shared(). The static webSocket below is shared by every instance, not only
     * this one.
     */
    private static MessagingWebSocketOkHttpWorker instance;

    /**
     * Set just before an old socket is closed on purpose, so that socket's onClosed does not
     * report a disconnect. onClosed resets it to false after each close.
     */
    private boolean ignoreClose = false;

    private static WebSocket webSocket;

    /**
     * Base client that each reconnect derives a configured client from with newBuilder().
     */
    private static final OkHttpClient mWebSocketClientMessaging = new OkHttpClient();

    /**
     * Replaced rather than reused on each restart, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer gtcTimer;

    private VideoChatMessageInterface messageInterface;

    public MessagingWebSocketOkHttpWorker() {
        gtcTimer = new Timer();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops a second
     * thread that waited on the class lock from creating another instance.
     */
    public static MessagingWebSocketOkHttpWorker shared() {
        if (instance == null) {
            synchronized (MessagingWebSocketOkHttpWorker.class) {
                if (instance == null) {
                    instance = new MessagingWebSocketOkHttpWorker();
                }
            }
        }

        return instance;
    }

    @Override
    public void attachMessagingState(MessagingState messagingState) {
        this.messagingState = messagingState;
    }

    /**
     * Stores the chosen URL in ServerConfig before the guard below, so a call made while a
     * reconnect is running still changes the selected URL but opens no new socket.
     */
    @Override
    public void reconnectToUrl(String url) {
        ServerConfig.selectUrl(url);
        setSNIServersName( ServerConfig.getServerNames());
        Log.d(TAG, "reconnectToUrl");
        // Reentrancy guard. The flag is cleared again by whichever listener callback fires first
        // on the new socket: open, message, closing, closed or failure.
        if (messagingState.isInReconnectingState) return;
        messagingState.isInReconnectingState = true;
        Log.d(TAG, "reconnectToUrl start");

        /* Perform Messaging connection */
        if (webSocket != null) {
            // Marks the close as intentional so the old socket's listener skips the abort
            // callback. Code 1000 is the WebSocket normal-closure status.
            ignoreClose = true;
            webSocket.close(1000, "WEBSOCKET_NORMAL_CLOSE");
        }

        Log.d(TAG, "reconnectToUrl start processData");

        // The delegate is told before the new request is built, so it runs while no socket is
        // connected yet.
        this.messageInterface.onProcessData();

        UserAgentInterceptor networkInterceptor = new UserAgentInterceptor(URLUtils.buildSocketHeader(true));

        Request request = new Request.Builder().url(url).build();
        // Each reconnect builds a client from the shared base with the user-agent interceptor,
        // custom DNS and timeouts of 10 s to connect and write and 30 s to read.
        OkHttpClient client = mWebSocketClientMessaging.newBuilder()
                .addInterceptor(networkInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .dns(new OkHttpDns())
                .build();
        MessagingWebSocketOkHttpWorker.webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.d(TAG, "WebSocket onConnected");
                // Arms the key step: the next binary frame is treated as coder key material, not
                // as a command.
                isKeyWaiting = true;
                messagingState.isInReconnectingState = false;
                messagingState.isInReconnectingToLobbyState = false;
                // Text frames from the server are not handled: WebSocketListener's default
                // onMessage(String) does nothing, so only binary frames reach the dispatcher.
                webSocket.send("NCR{}");
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                messagingState.isInReconnectingState = false;
                messagingState.isInReconnectingToLobbyState = false;
                byte[] data = bytes.toByteArray();
                // The first binary frame after opening carries the key for the coders
                if (isKeyWaiting) {
                    // Cleared before initCoders, so only the first binary frame after each open
                    // keys the coders.
                    isKeyWaiting = false;
                    initCoders(data);
                    messagingState.isLoggedInWithBinaryProcess = true;
                    // The delegate hears onConnected only after the coders are ready, so
                    // sendText's sendCoder check passes from then on.
                    ThreadUtils.runOnUiThread(this::notifyConnected);
                } else {
                   processBinary(data);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // Runs on the UI thread through ThreadUtils, which keeps it ordered with
                // dispatched messages and delegate calls.
                ThreadUtils.runOnUiThread(() -> {
                    messagingState.isInReconnectingState = false;
                    messagingState.isInReconnectingToLobbyState = false;
                    // After an intentional close only ignoreClose is reset. The login flag and the
                    // force-reconnect flag stay as they were.
                    if (!ignoreClose) {
                        Log.w(TAG, "Connection onDisconnected to " + webSocket.request().url());
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("MessagingWSOkHttpApi onDisconnected: code:%s reason-%s", code, reason)));
                        messagingState.isLoggedInWithBinaryProcess = false;
                        // A pending ignoreReconnect suppresses exactly one abort callback, because
                        // the flag is cleared right after the check.
                        if (!messagingState.isIgnoreReconnectAndWaitingForceReconnect) {
                            messageInterface.onConnectionAborted();
                        }
                        messagingState.isIgnoreReconnectAndWaitingForceReconnect = false;
                    }
                    ignoreClose = false;
                });
            }

            @Override
            public void onClosing(final WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                messagingState.isInReconnectingState = false;
                messagingState.isInReconnectingToLobbyState = false;
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, Response response) {
                // OkHttp reports a failed socket through onFailure instead of onClosed, so this
                // path repeats the abort and flag handling of onClosed.
                ThreadUtils.runOnUiThread(() -> onConnectError(webSocket, t));
            }

            private void onConnectError(final WebSocket webSocket, final Throwable t) {
                messagingState.isInReconnectingState = false;
                messagingState.isInReconnectingToLobbyState = false;
                Log.w(TAG, "Connection onConnectError to " + webSocket.request().url());
                ErrorHelper.INSTANCE.recordException(new Exception(t));
                if (!messagingState.isIgnoreReconnectAndWaitingForceReconnect)
                    messageInterface.onConnectionAborted();
                messagingState.isIgnoreReconnectAndWaitingForceReconnect = false;
                messagingState.isLoggedInWithBinaryProcess = false;
            }

            private void notifyConnected() {
                messageInterface.onConnected();
            }
        });
    }

    /**
     * Used after login results 5 and 7. The next close or failure then skips onConnectionAborted
     * once, so no automatic reconnect is triggered from here.
     */
    private void ignoreReconnect() {
        messagingState.isInReconnectingState = false;
        messagingState.isInReconnectingToLobbyState = false;
        messagingState.isIgnoreReconnectAndWaitingForceReconnect = true;
    }

    @Override
    public void sendText(String body) {
        // Sends are dropped with only a log until reconnectToUrl has created a socket.
        if (webSocket == null) {
            Log.e(TAG, "socket is null");
            return;
        }
        if (sendCoder == null) {
            if (messageInterface != null) messageInterface.onServerError("Coder error - 1");
            return;
        }
        // String.getBytes uses the platform default charset, which is UTF-8 on Android. The coder
        // runs on the bytes before they are wrapped and sent as one binary frame.
        byte[] bytes = body.getBytes();
        sendCoder.process(bytes);
        ByteString frame = new ByteString(bytes);
        webSocket.send(frame);
    }

    @Override
    public void setMessagingDelegate(VideoChatMessageInterface messageInterface) {
        this.messageInterface = messageInterface;
    }

    @Override
    public void closePeerConnection() {
        // Goes through sendText, so it is encoded and dropped under the same conditions as any
        // other command.
        sendText("DEA{}");
    }

    private void processBinary(final byte[] message) {
        ThreadUtils.runOnUiThread(() -> processBinaryMessage(message));
    }

    @Override
    public void setSNIServersName(String[] serverNames) {

    }

    private void startRefreshCredentialsTimer() {
        gtcTimer.cancel();
        gtcTimer.purge();
        gtcTimer = new Timer();
        // Delay is 1000 * 3000 = 3,000,000 ms, which is 50 minutes. The task runs on the Timer's
        // own thread, so it moves the request to the UI thread.
        gtcTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(MessagingWebSocketOkHttpWorker.this::requestCredentials);
            }
        }, 1000 * 3000);
    }

    private void requestCredentials() {
        sendText("GTC{}");
    }


    private void processBinaryMessage(byte[] message) {
        messagingState.isInReconnectingState = false;
        String text;

        // The coder runs before UTF-8 decoding, so raw frames must never be read as text before
        // this call.
        incomeCoder.process(message);

        try {
            text = new String(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(message);
        }

        // A decoded text shorter than three characters makes substring throw. The outer catch then
        // reports onServerError("m3").
        try {
            // The first three characters name the command, the rest is its JSON payload
            String prefixCode = text.substring(0, 3);
            String data = text.substring(3);

            JSONObject dataObject = null;

            try {
                dataObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A payload that is not a JSON object is dropped after its stack trace is printed, and
            // the delegate hears nothing.
            if (dataObject == null) return;

            // PUS frames arrive often and are left out of both logs. TUC and STT payloads are also
            // kept out of the payload log.
            if (!prefixCode.equals("PUS"))
                Log.d(TAG, "message from the server wrd is " + prefixCode);
            // TUC and STT payloads carry credentials and tokens
            if (!prefixCode.equals("PUS") && !prefixCode.equals("TUC") && !prefixCode.equals("STT"))
                Log.d(TAG, "message from the server message is " + data);

            // Each command is tested with its own if rather than else-if. Because prefixes are
            // exact three-letter matches, at most one block runs per frame.
            if (prefixCode.equals("BGD")) {
                if (dataObject.has("PairId")) messagingState.pairId = dataObject.getLong("PairId");
                if (dataObject.has("Master")) {
                    messagingState.isMaster = dataObject.getBoolean("Master");
                    messageInterface.onImMaster(messagingState.isMaster);
                }

                messagingState.isDialogOpened = true;

                messageInterface.onBeginDialog(data);
            }

            if (prefixCode.equals("LGR")) {
                Log.d(TAG, "LGR processData");
                if (dataObject.has("Result")) {
                    int result = dataObject.getInt("Result");
                    // Any positive Result is recorded once here. Results 4, 5 and 7 are then
                    // recorded a second time in their own branches.
                    if (result > 0) {
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("LGR with result:%s", result)));
                    }
                    Log.d(TAG, "LGR processData =" + result);
                    // Only results 4, 5 and 7 stop here. Every other value, including the
                    // positive ones recorded above, continues to onLoginMessage.
                    if (result == 4 && mWebSocketClientMessaging != null) {
                        // The client field is static final and set when the class loads, so this
                        // branch depends only on result == 4.
                        messageInterface.onServerError(String.valueOf(result));
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("LGR with result:%s", result)));
                        return;
                    } else if (result == 7) {
                        // Results 5 and 7 are handled the same way: further reconnects are blocked
                        // until one is forced, and the delegate gets a social-login error.
                        ignoreReconnect();
                        messageInterface.onServerSocialLoginError();
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("LGR with result:%s", result)));
                        return;
                    } else if (result == 5) {
                        ignoreReconnect();
                        messageInterface.onServerSocialLoginError();
                        ErrorHelper.INSTANCE.recordException(new Exception(String.format("LGR with result:%s", result)));
                        return;
                    }

                    Log.d(TAG, "Login success !");

                    messageInterface.onLoginMessage();
                }
            }
            if (prefixCode.equals("TUC")) {
                try {
                    Gson gson = new Gson();
                    TurnCredentials turnCredentials = gson.fromJson(data, TurnCredentials.class);
                    WebRTCSignalingConfiguration.INSTANCE.setupCredentials(turnCredentials.getUser(), turnCredentials.getPassword());
                    // Each TUC frame restarts the 50-minute timer, which then sends GTC. A failed
                    // parse is logged and leaves the timer as it was.
                    startRefreshCredentialsTimer();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }

            if (prefixCode.equals("PUS")) {
                messageInterface.onOnlineUsers(dataObject.getInt("Online"));
            }

            if (prefixCode.equals("CHT")) {
                // The else belongs to the inner if. With no dialog open the message is dropped
                // without a log, and the error log fires only when the PairId differs.
                if (messagingState.isDialogOpened) if (messagingState.pairId == dataObject.getLong("PairId"))
                    messageInterface.onInterlocutorMessage(dataObject.getString("Text"));
                else
                    Log.e(TAG, "ERROR! Wrong PairId CHT");
            }

            if (prefixCode.equals("STT")) {
                String token = dataObject.getString("Token");
                TranslationService.getSharedInstance().setMicrosoftToken(token);
            }
            if (prefixCode.equals("REN")) {
                messageInterface.onReported();
            }
            if (prefixCode.equals("GEP")) {
                messageInterface.onRequireScreenshotWithServerRequest(data);
            }
            if (prefixCode.equals("GPP")) {
                messageInterface.onRequireInterlocutorScreenshotWithServerRequest(data);
            }
            if (prefixCode.equals("END")) {
                messagingState.isDialogOpened = false;
                messageInterface.onEndDialog();
            }

            if (prefixCode.equals("ICE")) {
                // Unlike CHT, this check does not require an open dialog. A missing PairId makes
                // getLong throw, which ends in onServerError("m3").
                if (messagingState.pairId == dataObject.getLong("PairId"))
                    messageInterface.onIceCandidateReceived(data);
                else
                    Log.e(TAG, "ERROR! Wrong PairId ICE");
            }

            if (prefixCode.equals("UDD")) {
                if (dataObject.has("Data")) {
                    messageInterface.onUpdateDataDialog(data);
                }
            }

            if (prefixCode.equals("WRD")) {
                if (messagingState.pairId == dataObject.getLong("PairId"))
                    messageInterface.onDescriptionReceived(data);
                else
                    Log.e(TAG, "ERROR! Wrong PairId WRD");
            }

            if (prefixCode.equals("OBS")) {
                Log.d(TAG, "OBS running");
                // The admin id is kept in the shared state because later OWD frames are passed on
                // with it and do not carry it themselves.
                messagingState.adminId = dataObject.getLong("Id");
                messageInterface.onStreamForAdminRequest(messagingState.adminId);
            }

            if (prefixCode.equals("OWD")) {
                Log.d(TAG, "OWD running");
                // adminId is whatever the last OBS frame set, or the state's initial value if no
                // OBS frame has arrived.
                messageInterface.onAdminDescriptionReceived(data, messagingState.adminId);
            }

            if (prefixCode.equals("OIC")) {
                Log.d(TAG, "OIC running");
                messageInterface.onAdminIce(data);
            }
            if (prefixCode.equals("ICL")) {
                messageInterface.onConnectionAbortedFromOtherClient();
            }
            if (prefixCode.equals("NTF")) {
                messageInterface.onNoFaceDataReceived(data);
            }

            if (prefixCode.equals("KCK")) {
                try {
                    // A missing or non-integer Reason ends in onConnectionAborted. Reasons other
                    // than 0 and 1 are ignored.
                    int reason = dataObject.getInt("Reason");
                    if (reason == 0) {
                        messageInterface.onConnectionAbortedFromOtherClient();
                    } else if (reason == 1) {
                        messageInterface.onServerSocialLoginError();
                    }
                } catch (Exception exception) {
                    messageInterface.onConnectionAborted();

                }
            }
        } catch (Exception e) {
            // Catches JSON lookups on missing keys, short frames and exceptions thrown by delegate
            // callbacks, and reports them all with the same "m3" code.
            messageInterface.onServerError("m3");
            Log.d(TAG, e.toString());
        }
    }

}
