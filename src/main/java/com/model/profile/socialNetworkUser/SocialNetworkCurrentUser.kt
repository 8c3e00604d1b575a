package com.model.profile.socialNetworkUser

import android.content.Context
import com.lanritia.VideoChatData
import com.model.session.SessionUser

/**
 * The current user's session, shared by the API handlers.
 */
object SocialNetworkCurrentUser {
    var session: SessionUser = SessionUser()

    /** Reloads the session from the stored sign-in reply. */
    fun updateSession(context: Context, completion: () -> Unit) {
        VideoChatData.INSTANCE.restoreVideoChatData(context)
        completion()
    }
}
