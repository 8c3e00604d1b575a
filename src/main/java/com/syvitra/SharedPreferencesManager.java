/*
 * Typed store and fetch helpers over two private SharedPreferences files. The main file holds
 * country, translation settings, sex, safe mode, an HTTP client flag, JSON lists of fast countries
 * and blocked users, a Base64 image and the social login JSON. The second file holds a dialog
 * state and two timer values. Each store writes one key and saves with apply, and each fetch
 * returns the caller's default when the key is missing. Instances cache no values, so several
 * instances over one context read and write the same data.
 */
package com.syvitra;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPreferencesManager {
    private final Context context;
    private final SharedPreferences sharedPreferences;
    /**
     * The dialog state and both timers live here, but the matching Base64 image is kept in the
     * main file, so clear removes the image and keeps the state.
     */
    private final SharedPreferences sharedPreferencesTimer;

    public SharedPreferencesManager(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("omeTv", Context.MODE_PRIVATE);
        this.sharedPreferencesTimer = this.context.getSharedPreferences("areYouThereState", Context.MODE_PRIVATE);
    }

    public final Context getContext() {
        return context;
    }

    public final void storeSelectedCountry(String code) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("countryCode", code);
        // apply updates memory at once and disk in the background, so a fetch right after sees the
        // new value even before it is written.
        edit.apply();
    }

    public final String fetchSelectedCountry(String defaultValue) {
        String string = sharedPreferences.getString("countryCode", defaultValue);
        // Returns the stored code or defaultValue; storing null removes the key, so the default
        // comes back afterwards.
        return string == null ? defaultValue : string;
    }

    public final void storeTranslateFrom(String code) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("translateFrom", code);
        edit.apply();
    }

    public final String fetchTranslateFrom(String defaultValue) {
        String string = sharedPreferences.getString("translateFrom", defaultValue);
        return string == null ? defaultValue : string;
    }

    public final void storeIsTranslateMessages(boolean enabled) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("translateMessages", enabled);
        edit.apply();
    }

    public final boolean fetchIsTranslateMessages(boolean defaultValue) {
        // getBoolean returns defaultValue for a missing key and throws ClassCastException if the
        // key holds another type.
        return sharedPreferences.getBoolean("translateMessages", defaultValue);
    }

    public final String fetchSavedShowAreYouThereDialogStateBase64image(String defaultValue) {
        String string = sharedPreferences.getString("saveShowAreYouThereDialogStateBase64image", defaultValue);
        return string == null ? defaultValue : string;
    }

    public final void storeShowAreYouThereDialogStateBase64image(String value) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("saveShowAreYouThereDialogStateBase64image", value);
        edit.apply();
    }

    public final int fetchShowAreYouThereDialogState(int defaultValue) {
        return sharedPreferencesTimer.getInt("saveShowAreYouThereDialogState", defaultValue);
    }

    public final void storeShowAreYouThereDialogState(int state) {
        SharedPreferences.Editor edit = sharedPreferencesTimer.edit();
        edit.putInt("saveShowAreYouThereDialogState", state);
        edit.apply();
    }

    public final void storeIsUseOkHttp(boolean enabled) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("useOkHttp", enabled);
        edit.apply();
    }

    public final boolean fetchIsUseOkHttp(boolean defaultValue) {
        return sharedPreferences.getBoolean("useOkHttp", defaultValue);
    }

    public final String fetchFastCountryCodes(String defaultValue) {
        String string = sharedPreferences.getString("fastCountriesListKey", defaultValue);
        return string == null ? defaultValue : string;
    }

    /**
     * Takes JSON already serialized by the caller; nothing is parsed or checked here.
     */
    public final void storeFastCountryCodes(String json) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("fastCountriesListKey", json);
        edit.apply();
    }

    public final String fetchBlockedUsers(String defaultValue) {
        String string = sharedPreferences.getString("blockedUsersKey", defaultValue);
        return string == null ? defaultValue : string;
    }

    public final void storeBlockedUsers(String json) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("blockedUsersKey", json);
        edit.apply();
    }

    public final void storeIsSafeModeEnabled(boolean enabled) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("safeMode", enabled);
        edit.apply();
    }

    public final boolean fetchIsSafeModeEnabled(boolean defaultValue) {
        return sharedPreferences.getBoolean("safeMode", defaultValue);
    }

    /**
     * Sex is kept as a raw int; no range is checked on store or fetch.
     */
    public final void storeSelectedSex(int sex) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("selectedSex", sex);
        edit.apply();
    }

    public final int fetchSelectedSex(int defaultValue) {
        return sharedPreferences.getInt("selectedSex", defaultValue);
    }

    public final void storeAreYouThereAdminTimer(int timer) {
        SharedPreferences.Editor edit = sharedPreferencesTimer.edit();
        edit.putInt("areYouThereAdminTimer", timer);
        edit.apply();
    }

    /**
     * Saved with putLong, so it must be read with getLong, as fetchAreYouThereResetLongTimer does;
     * getInt on this key throws ClassCastException.
     */
    public final void storeAreYouThereResetLongTimer(long timer) {
        SharedPreferences.Editor edit = sharedPreferencesTimer.edit();
        edit.putLong("areYouThereResetLongTimer", timer);
        edit.apply();
    }

    public final int fetchAreYouThereAdminTimer(int defaultValue) {
        return sharedPreferencesTimer.getInt("areYouThereAdminTimer", defaultValue);
    }

    public final long fetchAreYouThereResetLongTimer(long defaultValue) {
        return sharedPreferencesTimer.getLong("areYouThereResetLongTimer", defaultValue);
    }

    /**
     * Empties the main file; the timer file stays.
     */
    public final void clear() {
        // This also removes socialLoginString, so restoreVideoChatData finds nothing afterwards;
        // the clear is applied asynchronously.
        sharedPreferences.edit().clear().apply();
    }

    public final void storeSocialLoginString(String json) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("socialLoginString", json);
        edit.apply();
    }

    public final String fetchSocialLoginString() {
        // There is no caller default here: a missing key gives null, which restoreVideoChatData
        // checks before parsing.
        return sharedPreferences.getString("socialLoginString", null);
    }
}
