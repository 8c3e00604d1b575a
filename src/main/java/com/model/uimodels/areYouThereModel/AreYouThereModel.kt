package com.model.uimodels.areYouThereModel

/**
 * The "are you there" popup over a black screen: the picture shown (base64) and its state.
 */
data class AreYouThereModel(val base64Image: String = "", val state: Int = 0)
