// Stand-in for the Facebook SDK's app-events logger (install and activation analytics), which is
// not rebuilt here: activating does nothing.
package com.facebook.appevents

import android.app.Application

class AppEventsLogger private constructor() {
    companion object {
        fun activateApp(application: Application) {
        }
    }
}
