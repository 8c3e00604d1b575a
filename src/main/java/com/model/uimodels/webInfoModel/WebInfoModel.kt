package com.model.uimodels.webInfoModel

import android.os.Parcel
import android.os.Parcelable

/**
 * What the web-page screen shows: its header title and the page name (a NetworkURLPrefix value).
 */
class WebInfoModel() : Parcelable {
    @JvmField
    var headerTtitle: String = ""

    @JvmField
    var requestPage: String = ""

    constructor(parcel: Parcel) : this() {
        headerTtitle = parcel.readString() ?: ""
        requestPage = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(headerTtitle)
        parcel.writeString(requestPage)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WebInfoModel> {
        override fun createFromParcel(parcel: Parcel): WebInfoModel = WebInfoModel(parcel)

        override fun newArray(size: Int): Array<WebInfoModel?> = arrayOfNulls(size)
    }
}
