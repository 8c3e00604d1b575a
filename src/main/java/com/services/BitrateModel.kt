/*
 * Holds a mutable bandwidth flag and an integer bitrate, defaulting to false and 0.
 */
package com.services

data class BitrateModel(
    var isLimitBandwidth: Boolean = false,
    var limitedBitrate: Int = 0
)
