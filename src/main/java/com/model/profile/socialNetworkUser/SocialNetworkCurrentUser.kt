package com.model.profile.socialNetworkUser

import android.app.Activity
import com.lanritia.VideoChatData
import com.model.session.SessionUser

/**
 * The current user's session, shared by the API handlers.
 */
object SocialNetworkCurrentUser {
    var session: SessionUser = SessionUser()

    /** Takes the last saved session answer again, then calls back. */
    fun updateSession(activity: Activity, callback: () -> Unit) {
        VideoChatData.INSTANCE.restoreVideoChatData(activity)
        callback()
    }
}
