package com.lanritia

import android.content.Context
import com.services.TranslationStateModel
import com.syvitra.SharedPreferencesManager
import java.util.Locale

/**
 * The video-chat session: login, the chat socket, dialogs and their state, shared by the screens.
 */
class VideoChatInteractor private constructor() {

    /**
     * translateFrom is the UI language, requireTranslateMessages the settings' translate switch;
     * both are saved by SharedPreferencesManager.
     */
    @JvmField
    var translationStateModel = TranslationStateModel()

    fun restoreTranslationState(context: Context) {
        val preferences = SharedPreferencesManager(context)
        translationStateModel.translateFrom = preferences.fetchTranslateFrom(Locale.getDefault().language)
        translationStateModel.requireTranslateMessages = preferences.fetchIsTranslateMessages(false)
    }

    companion object {
        private val instance = VideoChatInteractor()

        @JvmStatic
        fun shared(): VideoChatInteractor = instance
    }
}
