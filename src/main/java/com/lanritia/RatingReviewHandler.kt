/*
 * Reacts to the review flow finishing by sending a rating through the interactor's social network
 * API.
 */
package com.lanritia

import android.app.Activity
import android.util.Log
import com.syvitra.ReviewManager
import com.model.profile.socialNetworkUser.SocialNetworkCurrentUser

class RatingReviewHandler (
    private val interactor: VideoChatInteractor,
    private val activity: Activity
): ReviewManager.ReviewManagerHandler {
    override fun complete() {
        interactor.socialNetworkApi.sendRating { body, error, _ ->
            SocialNetworkCurrentUser.updateSession(activity) { }
            Log.d("ReviewFlow", "sendRating complete $body $error")
        }
    }
}
