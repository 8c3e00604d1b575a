/*
 * Base exception for network failures, carrying a message and an optional, mutable numeric code.
 */
package com.telbelia.socialNetwork

open class NetworkException(message: String, var code: Int? = null): Exception(message)
