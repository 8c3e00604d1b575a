package com.model.profile.socialNetworkUser

import com.model.session.SessionUser

/**
 * The current user's session, shared by the API handlers.
 */
object SocialNetworkCurrentUser {
    var session: SessionUser = SessionUser()
}
