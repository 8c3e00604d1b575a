// Stand-in for the VK SDK's login answer (the VK sign-in service is not rebuilt here).
package com.vk.api.sdk.auth

interface VKAuthCallback {
    fun onLogin(token: VKAccessToken)
}

class VKAccessToken(val accessToken: String)
