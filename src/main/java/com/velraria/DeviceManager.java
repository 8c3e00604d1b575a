/*
 * Picks a WebRTC camera device name from a CameraEnumerator, scanning the names in the order the
 * enumerator lists them. A front-facing request returns the first front camera, or else the first
 * non-front one. A back request returns only the first non-front camera. The result is null when
 * no name matches, including when the device list is empty.
 */
package com.velraria;

import kotlin.jvm.internal.Intrinsics;

import org.webrtc.CameraEnumerator;

public final class DeviceManager {
    public static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceManager() {
    }

    /**
     * Example: names "0" and "1" where only "1" is front-facing. A front request returns "1" and a
     * back request returns "0"; if only "1" existed, a back request would return null.
     */
    public static final String getDeviceName(boolean isFrontFacing, CameraEnumerator cameraEnumerator) {
        Intrinsics.checkNotNullParameter(cameraEnumerator, "enumerator");
        String[] deviceNames = cameraEnumerator.getDeviceNames();
        int i = 0;
        if (isFrontFacing) {
            Intrinsics.checkNotNullExpressionValue(deviceNames, "deviceNames");
            int length = deviceNames.length;
            while (i < length) {
                String deviceName = deviceNames[i];
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    return deviceName;
                }
                i++;
            }
            // No front camera found: fall back to the first back-facing one
            i = 0;
            while (i < length) {
                String deviceName = deviceNames[i];
                if (!cameraEnumerator.isFrontFacing(deviceName)) {
                    return deviceName;
                }
                i++;
            }
            return null;
        }
        // A back-facing request never falls back to a front camera.
        Intrinsics.checkNotNullExpressionValue(deviceNames, "deviceNames");
        int length = deviceNames.length;
        while (i < length) {
            String deviceName = deviceNames[i];
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                return deviceName;
            }
            i++;
        }
        return null;
    }
}
