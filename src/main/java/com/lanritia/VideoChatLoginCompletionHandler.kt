/*
 * Receives the outcome of a WebSocket login attempt from both the WebSocket client callbacks and
 * the OkHttp ones. Every callback except the processing notice moves to the UI thread and hands
 * off to a private companion function, so interactor state is changed only there. Success stores
 * the raw registration JSON, runs internalLogin, parses the same text into RegistrationData and
 * writes it to external storage. Every failure or close path follows one pattern: raise the
 * relogin time, clear the connected and reconnecting-to-lobby flags, then report a reason string
 * to the optional login handler.
 */
package com.lanritia

import android.util.Log
import com.google.gson.GsonBuilder
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFrame
import com.telbelia.ws.LoginCompletionHandler
import com.utils.ThreadUtils
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class VideoChatLoginCompletionHandler(
    private val interactor: VideoChatInteractor,
    private val login: VideoChatInteractor.UserLoginHandler?
) : LoginCompletionHandler {

    /**
     * Only logs and touches no state, so it stays on the calling thread.
     */
    override fun onWebSocketProcessing() {
        Log.d(interactor.tag, "wsProcessing")
    }

    override fun onWebSocketSuccess(data: String) {
        ThreadUtils.runOnUiThread { handleSuccess(interactor, data, login) }
    }

    override fun onWebSocketFailed(exception: WebSocketException) {
        ThreadUtils.runOnUiThread {
            handleFailed(interactor, login, exception)
        }
    }

    override fun onWebSocketClientError(exception: Exception) {
        ThreadUtils.runOnUiThread {
            handleClientError(interactor, login, exception)
        }
    }

    /**
     * closedByServer is not forwarded; the reason string is built from both close codes instead.
     */
    override fun onWebSocketClosed(
        serverCloseFrame: WebSocketFrame,
        clientCloseFrame: WebSocketFrame,
        closedByServer: Boolean
    ) {
        ThreadUtils.runOnUiThread {
            handleClosed(interactor, login, serverCloseFrame, clientCloseFrame)
        }
    }

    override fun onWebSocketOkHttpFailed(t: Throwable, response: Response?) {
        ThreadUtils.runOnUiThread {
            handleOkHttpFailed(interactor, login, t)
        }
    }

    override fun onWebSocketOkHttpClosed(code: Int, reason: String) {
        ThreadUtils.runOnUiThread {
            handleOkHttpClosed(interactor, login, code, reason)
        }
    }

    companion object {

        private fun handleSuccess(
            interactor: VideoChatInteractor,
            data: String,
            login: VideoChatInteractor.UserLoginHandler?
        ) {
            try {
                // Parsed first, so malformed data throws JSONException here, and neither
                // internalLogin nor the storage write runs; only the stack trace is printed.
                interactor.originalUserRegistrationJson = JSONObject(data)
                interactor.internalLogin(login)
                // The same data string is read a second time, now as RegistrationData, with HTML
                // escaping disabled for this parse.
                interactor.videochatUserData = GsonBuilder().disableHtmlEscaping().create()
                    .fromJson(data, RegistrationData::class.java)
                // Runs only when userPhoneState is non-null; the write's callback results are
                // ignored.
                interactor.userPhoneState?.writeDataToExtStorage(interactor.videochatUserData, true) { _, _, _, _, _ -> }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private fun handleFailed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            exception: WebSocketException
        ) {
            // Each failure path raises the relogin time first, whatever the cause.
            interactor.increaseReloginTime()
            val messagingState = interactor.messagingState
            messagingState.isConnectedToChatServer = false
            messagingState.isInReconnectingToLobbyState = false
            if (login != null) {
                try {
                    // The reason is the WebSocket error's enum name. Because the catch also wraps
                    // the callback, the handler can be called a second time with an empty reason
                    // if the first call throws.
                    login.onUserLoginFail(exception.error.name, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        private fun handleClientError(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            exception: Exception
        ) {
            interactor.increaseReloginTime()
            val messagingState = interactor.messagingState
            messagingState.isConnectedToChatServer = false
            messagingState.isInReconnectingToLobbyState = false
            if (login != null) {
                try {
                    // The message may be null and is passed through unchanged.
                    login.onUserLoginFail(exception.message, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        private fun handleClosed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            serverCloseFrame: WebSocketFrame,
            clientCloseFrame: WebSocketFrame
        ) {
            interactor.increaseReloginTime()
            val messagingState = interactor.messagingState
            messagingState.isConnectedToChatServer = false
            messagingState.isInReconnectingToLobbyState = false
            if (login != null) {
                try {
                    // Example: server close code 1000 and client close code 1001 give the reason
                    // "1000 1001".
                    login.onUserLoginFail(serverCloseFrame.closeCode.toString() + " " + clientCloseFrame.closeCode, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        private fun handleOkHttpFailed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            t: Throwable
        ) {
            interactor.increaseReloginTime()
            val messagingState = interactor.messagingState
            messagingState.isConnectedToChatServer = false
            messagingState.isInReconnectingToLobbyState = false
            if (login != null) {
                try {
                    // Uses the cause's message, not the throwable's own; with no cause, the reason
                    // is null.
                    login.onUserLoginFail(t.cause?.message, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        private fun handleOkHttpClosed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            code: Int,
            reason: String
        ) {
            interactor.increaseReloginTime()
            val messagingState = interactor.messagingState
            messagingState.isConnectedToChatServer = false
            messagingState.isInReconnectingToLobbyState = false
            if (login != null) {
                try {
                    // Example: code 1006 with reason "timeout" yields "1006 timeout".
                    login.onUserLoginFail(code.toString() + " " + reason, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }
    }
}
