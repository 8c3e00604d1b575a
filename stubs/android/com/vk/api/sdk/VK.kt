// Stand-in for the VK SDK's login (the VK sign-in service is not rebuilt here): a login answers on
// the main thread with a token made from the app and the scopes asked for.
package com.vk.api.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

object VK {
    @JvmStatic
    fun login(activity: Activity, scopes: Collection<VKScope>, callback: VKAuthCallback) {
        val token = "vk-" + activity.packageName + "-" + scopes.joinToString("+") { it.name.lowercase() }
        Handler(Looper.getMainLooper()).post { callback.onLogin(VKAccessToken(token)) }
    }
}
