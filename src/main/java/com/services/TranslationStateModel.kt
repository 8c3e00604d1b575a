package com.services

// ************* НАЧАЛО МОДЕЛЕЙ ДЛЯ ПЕРЕВОДА *****************

data class TranslationStateModel (
    var requireTranslateMessages: Boolean = false,
    var requireTranslateMessagesFromOtherSide: Boolean = false,
    var disableTrans: Boolean = false,
    var translateFrom: String = "",
    var translateTo: String = "",
)

// ************* КОНЕЦ МОДЕЛЕЙ ДЛЯ ПЕРЕВОДА *****************
