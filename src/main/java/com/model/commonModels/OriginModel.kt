package com.model.commonModels

import com.chat.ruletka.PublicHeaderDef
import org.json.JSONObject

/**
 * Where the login reply asks for an app update (PublicHeaderDef.AppUpdatePosition) and the least
 * version it accepts.
 */
class OriginModel {
    var viewPosition: Int = PublicHeaderDef.AppUpdatePosition.NO_UPDATE
    var minVersionCode: Int = 0

    companion object {
        @JvmStatic
        fun specifyOriginInfo(json: JSONObject): OriginModel {
            val model = OriginModel()
            model.viewPosition = json.optInt("ViewPosition", PublicHeaderDef.AppUpdatePosition.NO_UPDATE)
            model.minVersionCode = json.optInt("MinVersionCode", 0)
            return model
        }
    }
}
