// Stand-in for the VK SDK's permission scopes (the VK sign-in service is not rebuilt here).
package com.vk.api.sdk.auth

enum class VKScope {
    EMAIL, FRIENDS, STATUS, PHOTOS, OFFLINE
}
