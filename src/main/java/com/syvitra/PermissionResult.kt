/*
 * Holds a device permission state together with an optional denial string.
 */
package com.syvitra

import com.syvitra.PermissionDeviceState as DeviceState

data class PermissionResult(
    val deviceState: DeviceState = DeviceState(),
    var deniedString: String? = null
)
