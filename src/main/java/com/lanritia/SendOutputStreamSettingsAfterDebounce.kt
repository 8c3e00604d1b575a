/*
 * Waits three seconds, then puts the size's x and y as width and height into a JSON object, merges
 * it into extra user data and sends it through sendText prefixed with UED.
 */
package com.lanritia

import android.graphics.Point
import android.util.Log
import com.user.UserJsonUtils
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

suspend fun VideoChatInteractor.sendOutputStreamSettingsAfterDebounce(size: Point) {
    // Debounce before sending the settings
    delay(3000)
    // If the coroutine is cancelled during the delay above, nothing is built or sent.
    val jsonObject = JSONObject()
    try {
        jsonObject.put("width", size.x)
        jsonObject.put("height", size.y)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    val extraData =
        UserJsonUtils.putToExtraUserDataWithJsonObjectValue("outputStreamSettings", jsonObject, this, true)
    Log.d(tag, "sendOutputStreamSettings after debounce")
    sendText(String.format("UED%s", extraData))
}
