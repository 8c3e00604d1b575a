/*
 * Reads values from Firebase Remote Config into one shared FirebaseConfigModel, then passes that
 * model to a Handler callback. fetchConfig either fetches and activates first or goes straight to
 * updateFirebaseSettings. That method reads each key in turn, parses it as a number, a comma list
 * or Gson JSON, and overwrites only the matching part of the model. Empty keys leave the current
 * values alone, so the model keeps its own defaults and earlier results across calls.
 */
package com.services

import config.ColorPalette
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.utils.WebRTCSignalingConfiguration

object FirebaseRemoteConfigService {
    /**
     * One instance shared by all callers and changed in place; handlers receive this same object
     * each time.
     */
    var firebaseRemoteConfigModel = FirebaseConfigModel()
    
    interface Handler {
        fun onFetched(model: FirebaseConfigModel)
    }
    
    /**
     * With skipFetch true there is no network call, and the values already active are read at
     * once.
     */
    fun fetchConfig(handler: Handler, skipFetch: Boolean) {
        if (!skipFetch) {
            val config = FirebaseRemoteConfig.getInstance()
            val builder = FirebaseRemoteConfigSettings.Builder()
            
            builder
                .setMinimumFetchIntervalInSeconds(3600)
            
            config.setConfigSettingsAsync(builder.build())
            // addOnCompleteListener fires on failure as well as success, so the handler still runs
            // when the fetch fails, using the values that were active before.
            config.fetchAndActivate().addOnCompleteListener {
                config.fetchAndActivate()
                updateFirebaseSettings(handler)
            }
        } else {
            updateFirebaseSettings(handler)
        }
    }
    
    
    fun updateFirebaseSettings(handler: Handler) {

        try {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            
            val bandwidthLimit = firebaseRemoteConfig.getString("bandwidth_limit")
            
            // A non-numeric value throws here, and the catch then skips every later key. For
            // example, "800" turns limiting on at 800, while "0" turns it off and leaves the old
            // limitedBitrate in place.
            val limitedBitrate = if (bandwidthLimit.isNotEmpty()) bandwidthLimit.toInt() else null
            
            if (limitedBitrate != null) {
                if (limitedBitrate != 0) {
                    firebaseRemoteConfigModel.bitrate.isLimitBandwidth = true
                    firebaseRemoteConfigModel.bitrate.limitedBitrate = limitedBitrate
                } else {
                    firebaseRemoteConfigModel.bitrate.isLimitBandwidth = false
                }
            }
            
            
            val disabledCountriesForTranslate =
                firebaseRemoteConfig.getString("disabledCountriesForTranslate")
            
            // Split on commas without trimming, so any spaces stay part of each entry.
            if (disabledCountriesForTranslate != "") {
                firebaseRemoteConfigModel.translation.disabledCountriesForTranslate =
                    disabledCountriesForTranslate.split(",")
            }
            
            
            val translationLimit = firebaseRemoteConfig.getString("translationLimit")
            
            if (translationLimit != "") {
                // Expects two integers. For example, "300,40" gives maxLenStrToTrans 300 and
                // maxWordsToTrans 40. A single value sets the first field and then throws on
                // limits[1], so the remaining keys are skipped.
                val limits = translationLimit.split(",").toTypedArray()
                firebaseRemoteConfigModel.translation.maxLenStrToTrans = limits[0].toInt()
                firebaseRemoteConfigModel.translation.maxWordsToTrans = limits[1].toInt()
            }
            
            
            val turnServerForAdmin = firebaseRemoteConfig.getString("admin_turn_server")
            
            if (turnServerForAdmin != "") {
                firebaseRemoteConfigModel.servers.adminTurn = turnServerForAdmin
                WebRTCSignalingConfiguration.setDefaultTurnServerForAdmin(turnServerForAdmin)
            }
            
            val ignoreFilter = firebaseRemoteConfig.getString("badFilterForGoodUser")
            
            if (ignoreFilter.isNotEmpty()) {
                // Each Gson block replaces the whole sub-object, so a field missing from the JSON
                // does not keep its earlier model value.
                firebaseRemoteConfigModel.videochatUserIgnoreFilter =
                    Gson().fromJson(ignoreFilter, VideochatUserIgnoreFilterModel::class.java)
            }
            
            
            val urlConfig = firebaseRemoteConfig.getString("API_URLS")
            if (urlConfig.isNotEmpty()) {
                firebaseRemoteConfigModel.urlConfig =
                    Gson().fromJson(urlConfig, URLConfigModel::class.java)
            }
            
            val rating = firebaseRemoteConfig.getString("rating_review")
            
            if (rating.isNotEmpty()) {
                firebaseRemoteConfigModel.ratingModel =
                    Gson().fromJson(rating, RatingModel::class.java)
            }
            
            val unbanCon = firebaseRemoteConfig.getString("unban_conditions")
            if (unbanCon.isNotEmpty()) {
                firebaseRemoteConfigModel.unbanConditions =
                    Gson().fromJson(unbanCon, UnbanConditionsModel::class.java)
            }
            
            val videochatFeatures =
                firebaseRemoteConfig.getString("videochat_features")
            
            if (videochatFeatures.isNotEmpty()) {
                firebaseRemoteConfigModel.videochatFeatures =
                    Gson().fromJson(videochatFeatures, VideochatFeaturesModel::class.java)
                
                // A non-null test override beats the fetched planB. It only applies when
                // videochat_features is non-empty, because it sits inside this branch.
                firebaseRemoteConfigModel.testOptions.isPlanB?.let {
                    firebaseRemoteConfigModel.videochatFeatures.planB = it
                }
            }
            
            
            val fbPermissions = firebaseRemoteConfig.getString("soc_permissions")
            if (fbPermissions != "") {
                // The JSON is keyed by ColorPalette.platformId as a string, and each entry holds
                // an "fb" list. A missing key or list leaves the permissions unchanged, while a
                // wrongly shaped value throws a cast exception that the catch absorbs.
                val permissions = Gson().fromJson(fbPermissions, Map::class.java)
                val permissionsOnAndroid =
                    permissions[ColorPalette.platformId.toString()] as Map<*, *>?
                val fb = permissionsOnAndroid?.get("fb") as List<String>?
                
                if (fb != null) {
                    // Clearing and refilling keeps the same list object but replaces all its
                    // entries.
                    firebaseRemoteConfigModel.socialPermissions.fb.clear()
                    for (p in fb) firebaseRemoteConfigModel.socialPermissions.fb.add(p)
                }
            }
            
            
            val socLoginSettings =
                firebaseRemoteConfig.getString("soc_login_settings")
            if (socLoginSettings != "") {
                val settingsMap = Gson().fromJson(socLoginSettings, Map::class.java)
                val socSettings = settingsMap[ColorPalette.platformId.toString()] as Map<*, *>?
                val fbSettings = socSettings?.get("fb") as Map<*, *>?
                val loginDisabled = fbSettings?.get("login_disabled")
                
                // Any value that is not a JSON boolean, including a missing one, leaves the flag
                // unchanged.
                if (loginDisabled is Boolean) {
                    // This writes into videochatFeatures after that object may have been replaced
                    // above. Parsing the features after this line would discard the flag.
                    firebaseRemoteConfigModel.videochatFeatures.forceDisableSocialLoginFor10Android =
                        loginDisabled
                }
            }
            
            val socialSettings = firebaseRemoteConfig.getString("soc_settings")
            val reconnectionTimeouts =
                firebaseRemoteConfig.getString("connection_params")
            
            if (socialSettings != "")
                firebaseRemoteConfigModel.socialSettings =
                    Gson().fromJson(socialSettings, SocialSettingsModel::class.java)
            if (reconnectionTimeouts != "")
                firebaseRemoteConfigModel.reconnection =
                    Gson().fromJson(reconnectionTimeouts, ReconnectionModel::class.java)
            
        } catch (e: Exception) {
            // malformed values leave the rest of the model as it was
        }

        // This sits outside the try, so the handler is called even when parsing stopped early, and
        // it receives the partly updated model.
        handler.onFetched(firebaseRemoteConfigModel)
    }
}
