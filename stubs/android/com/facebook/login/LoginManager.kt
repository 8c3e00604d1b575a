// Stand-in for the Facebook SDK's login manager (the Facebook sign-in service is not rebuilt here):
// a login answers on the main thread with a token made from the app and the permissions asked for,
// unless a test's own call made the next one fail.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null
    private var nextError: String? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val callback = callback ?: return
        val error = nextError
        nextError = null
        val token = "fb-" + activity.packageName + "-" + permissions.joinToString("+")
        Handler(Looper.getMainLooper()).post {
            if (error != null) callback.onError(FacebookException(error)) else callback.onSuccess(LoginResult(AccessToken(token)))
        }
    }

    /** For tests: the next login fails with this message. */
    fun failNextLogIn(message: String) {
        nextError = message
    }

    companion object {
        private val instance = LoginManager()

        fun getInstance(): LoginManager = instance
    }
}
