package com.utils

import com.google.gson.GsonBuilder

/**
 * Writes request parameters as JSON, leaving HTML characters as they are.
 */
object JsonDecoder {
    fun decodeWithoutHTMLEscaping(params: Map<String, *>): String =
        GsonBuilder().disableHtmlEscaping().create().toJson(params)
}
