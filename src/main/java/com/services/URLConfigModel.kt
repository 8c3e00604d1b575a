package com.services

import com.google.gson.annotations.SerializedName

/**
 * Data class for config urls
 * */
data class URLConfigModel(
    /**
     * Unban API url
     * */
    @SerializedName("API_URL_UNBAN_API_V2")
    var unbanURL: String = "https://service-a.example/api/v2",

    /**
     * Bad words
     * */
    @SerializedName("API_URL_REGULAR_BAD_WORDS")
    val badWordsURL: String = "https://service-a.example/9iZF8CzgS8jC7SkBRfrCcA",

    /**
     * Bad words v2
     * */
    @SerializedName("API_URL_REGULAR_BAD_WORDS_V2")
    val badWordsURLv2: String = "https://service-b.example/i18n/common.json",

    /**
     * Register WebSocket url
     * */
    @SerializedName("API_CHAT_URL_REGISTER")
    val registerWSURL: String = "wss://service-c.example/ws",

    /**
     * Login WebSocket url
     * */
    @SerializedName("API_CHAT_URL_LOGIN")
    val loginWSURL: String = "wss://service-c.example/ws",

    /**
     * Pages
     * */
    @SerializedName("API_URL_PAGES")
    val pagesURL: String = "https://service-d.example/",

    /**
     * VPN
     * */
    @SerializedName("VPN_URL")
    val vpnURL: String = "https://service-b.example",

    /**
     * Translation
     * */
    @SerializedName("TRANSLATION_URL")
    val translationURL: String = "https://api.cognitive.microsofttranslator.com/translate?api-version=3.0",

    /**
     * Social url
     * */
    @SerializedName("API_URL_CHATRULEZ_SOCIAL")
    val socialURL: String = "https://service-e.example/api/v1/",

    /**
     * Social backdoor url
     * */
    @SerializedName("API_URL_CHATRULEZ_SOCIAL_BACKDOOR")
    val socialBackdoorURL: String = "https://service-f.example/api/v1/",

    /**
     * Compression dictionaries url
     * */
    @SerializedName("API_COMPRESSION_DICTIONARIES_URL")
    val dictionariesURL: String = "https://service-b.example/dis/",

    /**
     * Social chat ws url
     * */
    @SerializedName("API_URL_WS_LOC")
    val chatSocialURL: String = "wss://service-e.example/cable"
)
