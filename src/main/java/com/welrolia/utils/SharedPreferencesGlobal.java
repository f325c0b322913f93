/*
 * Stores four HTML strings and two boolean flags in the private preferences file
 * "WELROLIA_GLOBAL", with one key for each getter and setter pair. The getters return an empty
 * string or false for anything never saved. Each setter writes with commit, which writes to disk
 * before returning, so it blocks the calling thread but the value is stored once the call ends.
 */
package com.welrolia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the organization's HTML pages and the first-run flags. They live in a file of their own,
 * so logging out (which clears "WELROLIA") keeps them.
 */
public class SharedPreferencesGlobal {

    private final SharedPreferences preferences;

    private SharedPreferencesGlobal(Context context) {
        // The application context keeps an instance from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("WELROLIA_GLOBAL", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so every instance reads the same values. */
    public static SharedPreferencesGlobal getInstance(Context context) {
        return new SharedPreferencesGlobal(context);
    }

    public String getHomeData() {
        return preferences.getString("homeData", "");
    }

    public void saveHomeData(String data) {
        // Saving null removes the key, after which getHomeData returns the empty string again.
        preferences.edit().putString("homeData", data).commit();
    }

    public String getUserGuidelineData() {
        return preferences.getString("userGuideLine", "");
    }

    public void saveUserGuideLine(String data) {
        preferences.edit().putString("userGuideLine", data).commit();
    }

    public String getAboutUsData() {
        return preferences.getString("aboutUsData", "");
    }

    public void saveAboutUsData(String data) {
        preferences.edit().putString("aboutUsData", data).commit();
    }

    public String getContactUsData() {
        return preferences.getString("contactUsData", "");
    }

    public void saveContactUsData(String data) {
        preferences.edit().putString("contactUsData", data).commit();
    }

    /**
     * Both flags read false on a fresh install or after the app's data is cleared.
     */
    public boolean getIsUserguidelinedataShown() {
        return preferences.getBoolean("isUserguidelinedataShown", false);
    }

    public void setIsUserguidelinedataShown(boolean shown) {
        preferences.edit().putBoolean("isUserguidelinedataShown", shown).commit();
    }

    public boolean getIsUserglocationPermission() {
        return preferences.getBoolean("isUserglocationPermission", false);
    }

    public void setIsUserglocationPermission(boolean allowed) {
        preferences.edit().putBoolean("isUserglocationPermission", allowed).commit();
    }
}
