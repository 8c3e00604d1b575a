// Stand-in for the Facebook SDK's login types (the Facebook sign-in service is not rebuilt here):
// the callback manager, the login callback, its error and the access token.
package com.facebook

interface CallbackManager {
    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {}
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

open class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String)
