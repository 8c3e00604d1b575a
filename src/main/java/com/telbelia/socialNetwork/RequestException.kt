/*
 * A NetworkException subtype with no added members, so it can be caught separately by type.
 */
package com.telbelia.socialNetwork

class RequestException constructor(message: String, code: Int? = null): NetworkException(message, code)
