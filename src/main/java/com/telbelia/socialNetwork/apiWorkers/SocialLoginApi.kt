/*
 * Encodes login parameters as JSON without HTML escaping and sends that body to the route's domain
 * through the token-free initial login request.
 */
package com.telbelia.socialNetwork.apiWorkers

import com.telbelia.socialNetwork.ApiHandler
import com.utils.JsonDecoder

open class SocialLoginApi : ApiHandler() {

    fun loginViaSocial(
        parametersMap: Map<String, Any?>?,
        route: SocialURL,
        response: (String?, Exception?, Boolean) -> Unit
    ) {
        val body = JsonDecoder.decodeWithoutHTMLEscaping(parametersMap as Map<String, Any>)
        makeInitialLoginRequestWithoutToken(route.domain, response, body)
    }

}
