package com.services

/**
 * Switches of the remote config's videochat_features.
 */
data class VideochatFeaturesModel(
    var planB: Boolean = false,
    var forceDisableSocialLoginFor10Android: Boolean = false,
    var isForceRegisterWhenUserIdBroken: Boolean = false
)
