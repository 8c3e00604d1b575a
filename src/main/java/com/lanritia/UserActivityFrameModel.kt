package com.lanritia

import org.json.JSONArray

/**
 * The lobby's "Settings" of the current session, as sent.
 */
class UserActivityFrameModel {
    var settings = JSONArray()
        private set

    fun parseFromLobbySettings(settings: JSONArray) {
        this.settings = settings
    }
}
