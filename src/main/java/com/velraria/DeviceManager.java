package com.velraria;

import kotlin.jvm.internal.Intrinsics;

import org.webrtc.CameraEnumerator;

public final class DeviceManager {
    public static final DeviceManager INSTANCE = new DeviceManager();

    private DeviceManager() {
    }

    /**
     * Returns the first camera that matches the requested facing. It returns null when the
     * enumerator lists no matching device, including when the list is empty.
     */
    public static final String getDeviceName(boolean isFrontFacing, CameraEnumerator cameraEnumerator) {
        Intrinsics.checkNotNullParameter(cameraEnumerator, "enumerator");
        String[] deviceNames = cameraEnumerator.getDeviceNames();
        int i = 0;
        if (isFrontFacing) {
            Intrinsics.checkNotNullExpressionValue(deviceNames, "deviceNames");
            int length = deviceNames.length;
            while (i < length) {
                String str = deviceNames[i];
                if (cameraEnumerator.isFrontFacing(str)) {
                    return str;
                }
                i++;
            }
            // No front camera found: fall back to the first back-facing one
            i = 0;
            int length2 = deviceNames.length;
            while (i < length2) {
                String str2 = deviceNames[i];
                if (!cameraEnumerator.isFrontFacing(str2)) {
                    return str2;
                }
                i++;
            }
            return null;
        }
        // A back camera request never falls back to a front camera, unlike the front-facing
        // branch.
        Intrinsics.checkNotNullExpressionValue(deviceNames, "deviceNames");
        int length3 = deviceNames.length;
        while (i < length3) {
            String str3 = deviceNames[i];
            if (!cameraEnumerator.isFrontFacing(str3)) {
                return str3;
            }
            i++;
        }
        return null;
    }
}
