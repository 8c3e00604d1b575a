package com.telbelia.socialNetwork.apiWorkers

import com.telbelia.socialNetwork.ApiHandler
import com.telbelia.socialNetwork.RequestMethod

/**
 * Requests of the social API.
 */
open class SocialNetworkApi : ApiHandler() {

    /**
     * Tells the service that the user went through the store's rating; sent with the session's
     * key when signed in, and without it otherwise.
     */
    fun sendRating(response: (String?, Exception?, Boolean) -> Unit) {
        makeRequest(RequestMethod.POST, "rating", response, includeToken = false)
    }
}
