/*
 * Turns the outcome of a login WebSocket exchange into interactor state and calls on the optional
 * login handler. Every transport callback except onWebSocketProcessing moves to the UI thread and
 * runs a matching companion handler. Each failure handler lengthens the relogin delay, clears the
 * reconnecting and connected flags and reports a failure message. The success handler parses the
 * server's JSON reply and picks one outcome: starting chat, an update screen, a ban screen, the
 * login view, re-registration or a timed relogin. The isIgnoreError flag links them: some success
 * branches set it, and the next close handler then stays silent and clears it.
 */
package com.lanritia

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import com.google.gson.GsonBuilder
import com.model.commonModels.OriginModel
import com.neovisionaries.ws.client.WebSocketException
import com.neovisionaries.ws.client.WebSocketFrame
import com.telbelia.ws.LoginCompletionHandler
import com.utils.FirebaseAnalitycsUtils
import com.utils.ThreadUtils
import com.utils.UpdateUtils
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

internal class InternalLoginCompletionHandler(private val interactor: VideoChatInteractor,
                                              private val login: VideoChatInteractor.UserLoginHandler?) :
    LoginCompletionHandler {

    override fun onWebSocketProcessing() {

    }

    override fun onWebSocketClientError(exception: Exception) {
        ThreadUtils.runOnUiThread { handleWebSocketClientError(interactor, login, exception) }
    }

    override fun onWebSocketClosed(serverCloseFrame: WebSocketFrame,
                                   clientCloseFrame: WebSocketFrame, closedByServer: Boolean) {
        ThreadUtils.runOnUiThread { handleWebSocketClosed(interactor, login, serverCloseFrame, clientCloseFrame) }
    }

    override fun onWebSocketFailed(exception: WebSocketException) {
        ThreadUtils.runOnUiThread { handleWebSocketFailed(interactor, login, exception) }
    }



    override fun onWebSocketOkHttpClosed(code: Int, reason: String) {
        ThreadUtils.runOnUiThread { handleWebSocketOkHttpClosed(interactor, login, code, reason) }
    }

    override fun onWebSocketOkHttpFailed(t: Throwable, response: Response?) {
        ThreadUtils.runOnUiThread { handleWebSocketOkHttpFailed(interactor, login, t) }
    }

    override fun onWebSocketSuccess(data: String) {
        ThreadUtils.runOnUiThread { handleWebSocketSuccess(interactor, data, login) }
    }

    companion object {

        fun handleWebSocketClientError(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            exception: Exception) {
            interactor.increaseReloginTime()
            interactor.messagingState.isInReconnectingToLobbyState = false
            interactor.messagingState.isConnectedToChatServer =  false
            if (login != null) {
                // If reading the message or the handler's own call throws, the handler is called
                // once more with an empty message. An exception from that second call is not
                // caught here.
                try {
                    login.onUserLoginFail(exception.message, interactor.socialLoginSate)
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        fun handleWebSocketClosed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            serverCloseFrame: WebSocketFrame,
            clientCloseFrame: WebSocketFrame) {
            interactor.increaseReloginTime()
            interactor.messagingState.isInReconnectingToLobbyState = false
            interactor.messagingState.isConnectedToChatServer =  false
            // isIgnoreError is set by the success branches that show the login view, so the close
            // that follows reports nothing. The flag is cleared afterwards either way, so only one
            // close is silenced.
            if (!interactor.messagingState.isIgnoreError && login != null){
                try {
                    // The server close code comes first, then the client code, joined by a space.
                    // For example, 1000 and 1006 give "1000 1006".
                    login.onUserLoginFail(
                        serverCloseFrame.closeCode.toString() + " " + clientCloseFrame.closeCode,
                        interactor.socialLoginSate
                    )
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
            interactor.messagingState.isIgnoreError = false
        }

        /**
         * Unlike the two close handlers, this handler and the error handler ignore isIgnoreError
         * and leave it unchanged.
         */
        fun handleWebSocketFailed(
            interactor: VideoChatInteractor,
            login: VideoChatInteractor.UserLoginHandler?,
            exception: WebSocketException) {
            interactor.increaseReloginTime()
            interactor.messagingState.isInReconnectingToLobbyState = false
            interactor.messagingState.isConnectedToChatServer =  false
            if (login != null) {
                try {
                    // The message is the name of the library's error enum, not the exception text.
                    login.onUserLoginFail(
                        exception.error.name,
                        interactor.socialLoginSate
                    )
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }


        fun handleWebSocketOkHttpClosed(interactor: VideoChatInteractor,
                                        login: VideoChatInteractor.UserLoginHandler?,
                                        code: Int,
                                        reason: String) {
            interactor.increaseReloginTime()
            interactor.messagingState.isInReconnectingToLobbyState = false
            interactor.messagingState.isConnectedToChatServer =  false
            if (!interactor.messagingState.isIgnoreError && login != null){
                try {
                    // The OkHttp close code and reason are joined by a space. For example, 1001
                    // and "going away" give "1001 going away".
                    login.onUserLoginFail(
                        "$code $reason",
                        interactor.socialLoginSate
                    )
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
            interactor.messagingState.isIgnoreError = false
        }

        fun handleWebSocketOkHttpFailed(interactor: VideoChatInteractor,
                                        login: VideoChatInteractor.UserLoginHandler?,
                                        t: Throwable) {
            interactor.increaseReloginTime()
            interactor.messagingState.isInReconnectingToLobbyState = false
            interactor.messagingState.isConnectedToChatServer =  false
            if (login != null) {
                try {
                    login.onUserLoginFail(
                        t.message,
                        interactor.socialLoginSate
                    )
                } catch (e: Exception) {
                    login.onUserLoginFail("", interactor.socialLoginSate)
                }
            }
        }

        fun handleWebSocketSuccess(interactor: VideoChatInteractor,
                                   data: String,
                                   login: VideoChatInteractor.UserLoginHandler?) {
            // This flag is cleared before parsing, so even a malformed reply ends the reconnecting
            // state.
            interactor.messagingState.isInReconnectingToLobbyState = false
            try {
                // If data is not valid JSON, a timed relogin is scheduled and nothing below runs.
                interactor.originalLoginJson = JSONObject(data)
            } catch (exception: JSONException) {
                interactor.increaseReloginTime()
                interactor.reloginWithTimer()
                return
            }


            // Both originModel and setupUser read the stored JSON, and the update checks below use
            // originModel, so these steps must follow the parse in this order.
            interactor.originModel = OriginModel.specifyOriginInfo(interactor.originalLoginJson)
            interactor.setupUser(interactor.originalLoginJson, true)
            Log.d("ReviewFlow", "startWatchReviewFlow ${interactor.ratingSettings.startWatchReviewFlow}")

            var isIgnoreBan: Boolean
            var online: Long = 0
            if (interactor.originalLoginJson.has("PicWidth")) {
                try {
                    val picWidth = interactor.originalLoginJson.getInt("PicWidth")
                    // Widths from 81 to 1023 inclusive are stored. 80 or 1024 leave bitmapSize as
                    // it was, and a non-integer value is ignored.
                    if (81 <= picWidth && picWidth < 1024) {
                        interactor.bitmapSize = picWidth
                    }
                } catch (ignored: JSONException) {
                }

            }
            if (interactor.originalLoginJson.has("Online")) {
                try {
                    // online stays 0 if the key is missing or unreadable, and that 0 is what the
                    // later onOnline and onUserLoginShowLoginView calls receive. The onOnline call
                    // here fires only when parsing succeeds.
                    online = interactor.originalLoginJson.getLong("Online")
                    interactor.userInteractorHandler?.onOnline(online)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // A missing or non-boolean IB counts as false.
            if (interactor.originalLoginJson.has("IB")) {
                try {
                    isIgnoreBan = interactor.originalLoginJson.getBoolean("IB")
                } catch (e: JSONException) {
                    isIgnoreBan = false
                    e.printStackTrace()
                }
            } else {
                isIgnoreBan = false
            }

            // Branches are tried in this order: ChatAddr, Error, IB, then the rest. A reply
            // carrying both ChatAddr and Error follows only the ChatAddr path.
            if (interactor.originalLoginJson.has("ChatAddr")) {
                // The relogin delay is reset as soon as ChatAddr is present, even when an update
                // screen is then shown instead of chat.
                interactor.resetReloginTime()
                if (interactor.originalLoginJson.has("Settings")) {
                    try {
                        interactor.userActivityFrameModel.parseFromLobbySettings(interactor.originalLoginJson.getJSONArray("Settings"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // The third argument is true here and false in the last branch. When this check
                // passes, the chat server is not started.
                if (UpdateUtils.needUpdate(interactor.originModel.viewPosition,
                        interactor.originModel.minVersionCode,
                        true,
                        interactor.minVersionCodeForUpdate)) {
                    login?.onUserLoginSuccessWithUpdateView()
                } else {
                    try {
                        // If reading ChatAddr throws, the connected flag is cleared and the
                        // exception text is reported as a failure instead of starting.
                        val chatAddr = interactor.originalLoginJson.getString("ChatAddr")
                        interactor.userInteractorHandler?.onOnline(online)
                        interactor.start(chatAddr)
                    } catch (e: JSONException) {
                        interactor.messagingState.isConnectedToChatServer =  false
                        login?.onUserLoginFail(e.toString(), interactor.socialLoginSate)
                    }

                }
            } else if (interactor.originalLoginJson.has("Error")) {
                try {
                    // Each comparison rereads Error. A non-integer Error throws JSONException,
                    // which is only printed, so no callback and no relogin happen for this reply.
                    if (interactor.originalLoginJson.getInt("Error") == 5) {
                        interactor.userInteractorHandler?.onOnline(online)
                        login?.onUserLoginShowLoginView(online)
                        // Setting isIgnoreError makes the next close handler skip its failure
                        // report.
                        interactor.messagingState.isIgnoreError = true
                        interactor.socialLoginSate = VideoChatInteractor.SocialLoginState.RequireLoggedIn.value
                    } else if (interactor.originalLoginJson.getInt("Error") == 0 && interactor.configModel
                            .videochatFeatures.isForceRegisterWhenUserIdBroken) {
                        // The counter is checked before it is raised. Starting from 0, the values
                        // 0, 1 and 2 each trigger one more registration, and once it is 3 the
                        // reply is dropped with no callback or relogin.
                        if(interactor.forceRegistrationAttempt == 3) {
                            return
                        }
                        interactor.forceRegistrationAttempt = interactor.forceRegistrationAttempt + 1
                        // Registration uses the interactor's own userLoginHandler, not the login
                        // handler passed in here.
                        interactor.internalRegister(interactor.userLoginHandler)
                    } else if (interactor.originalLoginJson.getInt("Error") == 4) {
                        // Unlike the Error 5 branch, this one logs out before showing the login
                        // view.
                        interactor.logout(interactor.activityContext)
                        interactor.userInteractorHandler?.onOnline(online)
                        login?.onUserLoginShowLoginView(online)
                        interactor.messagingState.isIgnoreError = true
                        interactor.socialLoginSate = VideoChatInteractor.SocialLoginState.RequireLoggedIn.value
                    } else  {
                        // Any other Error value waits and logs in again. This includes 0 when
                        // forced registration is off.
                        interactor.increaseReloginTime()
                        interactor.reloginWithTimer()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (isIgnoreBan) {
                // With IB true, the user goes to the login view without the update or ban checks
                // below.
                interactor.messagingState.isConnectedToChatServer =  false
                login?.onUserLoginShowLoginView(online)
                interactor.messagingState.isIgnoreError = true
                interactor.socialLoginSate = VideoChatInteractor.SocialLoginState.RequireLoggedIn.value
            } else {
                val needUpdate = UpdateUtils.needUpdate(
                    interactor.originModel.viewPosition,
                    interactor.originModel.minVersionCode,
                    false,
                    interactor.minVersionCodeForUpdate)
                // An update takes priority over a ban: when needUpdate is true, the ban fields are
                // not parsed at all.
                if (!needUpdate) {
                    if (interactor.originalLoginJson.has("BanId")) {
                        interactor.banModel = BanModel()
                        val gson = GsonBuilder().disableHtmlEscaping().create()
                        // The whole login reply, not a nested object, is mapped onto BanData, so
                        // its fields are read from the top level of the reply.
                        interactor.banModel?.banData = gson.fromJson(interactor.originalLoginJson.toString(), BanData::class.java)
                        // On the ban path the connected flag is set true. Reported images and the
                        // are-you-there state are cleared before the ban screen is shown.
                        interactor.messagingState.isConnectedToChatServer = true
                        interactor.reportedImages.clear()
                        interactor.clearShowAreYouThereState()
                        var icon: ByteArray?
                        try {
                            // If decoding the picture string throws, icon stays null and the
                            // bitmap fields keep their defaults.
                            icon = Base64.decode(interactor.banModel?.banData?.picture, Base64.DEFAULT)
                        } catch (e: Exception) {
                            icon = null
                        }

                        if (icon != null) {
                            val bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.size)
                            interactor.banModel?.bitmap = bitmap
                            // The ban screen counts as large only above 160 pixels wide: 161 is
                            // large, 160 is not. Bytes that are no picture give no bitmap.
                            interactor.banModel?.isLargeScreen = bitmap != null && bitmap.width > 160

                        }
                        interactor.banModel?.unbanForKidsDisabled = interactor
                                .configModel.unbanConditions.unbanForKidsDisabled
                        login?.onUserLoginSuccessWithBan(interactor.banModel)

                    } else {
                        // This branch runs when the reply has no ChatAddr, Error, IB or BanId. The
                        // reply and the stored registration JSON go to an analytics check, then
                        // the user is logged out and sent to the login view. Unlike the other
                        // login-view branches, it does not set isIgnoreError.
                        FirebaseAnalitycsUtils.maybeDetectLoginBrokenState(data, interactor.originalUserRegistrationJson)
                        interactor.logout(interactor.activityContext)
                        interactor.messagingState.isConnectedToChatServer = false
                        login?.onUserLoginShowLoginView(online)
                        interactor.socialLoginSate = VideoChatInteractor.SocialLoginState.RequireLoggedIn.value
                    }

                } else {
                    login?.onUserLoginSuccessWithUpdateView()
                }
            }
        }

    }
}
