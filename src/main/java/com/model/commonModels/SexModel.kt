package com.model.commonModels

import androidx.annotation.DrawableRes

/**
 * A gender with the avatar that shows it (sex as the server counts it, 0 when unknown).
 */
data class SexModel(val sex: Int, @DrawableRes val image: Int)
