/*
 * Stores the user's id, type, name, email, picture URL, token, cookie id, account type and
 * redirect URL under keys from Constants. Generic typed getters and setters also work with any
 * key. Every call looks up the default preferences again through the application context, so
 * nothing is cached here. SplashActivity reads the stored id to choose between MainActivity and
 * onboarding.
 */
package solroro.sg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import solroro.sg.SolroRoApplication;

/**
 * Static access to the default SharedPreferences of the application context. It needs
 * SolroRoApplication's instance to exist. Writes use apply(), so they are visible in memory at
 * once and saved to disk later.
 */
@SuppressWarnings("unused")
public class PrefManager {

    /**
     * Removes every key, the user id included, so getUid returns 0 afterwards and the splash
     * screen routes to onboarding.
     */
    public static void clearPrefs() {
        getPreferences().edit().clear().apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * The key is a string resource id, resolved to that resource's text, so it shares entries with
     * the String overload when the texts match.
     */
    public static boolean getBoolean(int key, boolean defaultValue) {
        return getPreferences().getBoolean(getContext().getString(key),
                defaultValue);
    }

    public static void putBoolean(int key, boolean value) {
        getPreferences().edit().putBoolean(getContext().getString(key), value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Fetched on each call; the framework keeps one SharedPreferences instance per file, so edits
     * made through one call are seen by the next.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public static void clearToken() {
        getPreferences().edit().apply();
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putLong.
     */
    public static void setUid(Long uid) {
        getPreferences().edit().putLong(Constants.userId, uid).apply();
    }

    /**
     * Returns 0 when no id is stored, never null, since the primitive result is boxed.
     */
    public static Long getUid() {
        return getLong(Constants.userId, 0L);
    }

    private static Context getContext() {
        return SolroRoApplication.getInstance().getApplicationContext();
    }

    public static void setUserType(String usertype) {
        getPreferences().edit().putString(Constants.userType, usertype).apply();
    }

    /**
     * Returns null when unset, as the token, cookie id, account type and redirect URL getters also
     * do; name and email fall back to an empty string.
     */
    public static String getUserType() {
        return getString(Constants.userType,null);
    }

    public static void setUserName(String name) {
        getPreferences().edit().putString(Constants.userName, name).apply();
    }

    public static String getUserName() {
        return getString(Constants.userName,"");
    }

    /**
     * Falls back to a fixed non-empty string rather than null or empty, so callers can't use an
     * emptiness check to detect a missing picture.
     */
    public static String getUserPicUrl() {
        return getString(Constants.pictureUrl,"abc");
    }

    public static void setUserPicUrl(String url) {
        getPreferences().edit().putString(Constants.pictureUrl, url).apply();
    }
    public static void setEmail(String email) {
        getPreferences().edit().putString(Constants.email, email).apply();
    }
    public static String getEmail() {
        return getString(Constants.email,"");
    }

    public static String getToken() {
        return getString(Constants.token,null);
    }

    public static void setToken(String token) {
        getPreferences().edit().putString(Constants.token, token).apply();
    }

    public static String getCookieId() {
        return getString(Constants.cookieId,null);
    }

    public static void setCookieId(String cookieId) {
        getPreferences().edit().putString(Constants.cookieId, cookieId).apply();
    }

    public static void setAccountType(String accountType) {
        getPreferences().edit().putString(Constants.accountType, accountType).apply();
    }
    public static String getAccountType() {
        return getString(Constants.accountType,null);
    }

    public static String getRedirectURL() {
        return getString(Constants.redirectURL,null);
    }

    public static void setRedirectURL(String redirectURL) {
        getPreferences().edit().putString(Constants.redirectURL,redirectURL).apply();
    }
}
