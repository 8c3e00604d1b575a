package constants

import config.ColorPalette

/**
 * Values the HTTP layer sends and the response codes it treats specially.
 */
object AppConstants {
    /** Sent as X-Origin-id: the platform the request comes from. */
    val origin = Origin(ColorPalette.platformId)

    val responseCodes = ResponseCodes()

    class Origin(val id: Int)

    class ResponseCodes {
        /** Reported when the host cannot be reached. */
        val noConnectionCode = -1
        /** Reported once, never retried (unauthorized). */
        val immediateErrorCode = 401
        /** Reported, not retried (no such resource). */
        val noRetryCode = 404
    }
}
