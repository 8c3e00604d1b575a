package com.utils;

import com.chat.ruletka.PublicHeaderDef;

/**
 * Whether the service requires a newer app: the login reply's view position says where the update
 * is asked for (at start or at the unban window) and whether the version matters.
 */
public final class UpdateUtils {
    private UpdateUtils() {
    }

    public static boolean needUpdate(int viewPosition, int minVersionCode, boolean atStart, int versionCode) {
        switch (viewPosition) {
            case PublicHeaderDef.AppUpdatePosition.UPDATE_AT_START_WITH_VERSION:
                return atStart && versionCode < minVersionCode;
            case PublicHeaderDef.AppUpdatePosition.UPDATE_AT_UNBAN_WITH_VERSION:
                return !atStart && versionCode < minVersionCode;
            case PublicHeaderDef.AppUpdatePosition.UPDATE_AT_START_IGNORE_VERSION:
                return atStart;
            case PublicHeaderDef.AppUpdatePosition.UPDATE_AT_UNBAN_IGNORE_VERSION:
                return !atStart;
            default:
                return false;
        }
    }
}
