/*
 * Mutable holder of four boolean flags, all true until reassigned.
 */
package com.syvitra

class PermissionDeviceState {
    var cameraDenied = true
    var microphoneDenied = true
    var externalStorageDenied = true
    var readPhoneStateDenied = true
}
