package com.services

/**
 * Data class for translation settings
 * @property maxWordsToTrans - max amount of words to translate
 * @property maxLenStrToTrans - max amount of symbols to translate
 * @property disabledCountriesForTranslate - list of countries with translation disabled
 * */

data class TranslationSettingsModel(
    var maxWordsToTrans: Int = 8,
    var maxLenStrToTrans: Int = 40,
    var disabledCountriesForTranslate: List<String>? = null
)
