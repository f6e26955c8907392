/*
 * Reads and writes the current account's profile fields, the logged-out flag, the saved accounts
 * and each account's whitelist in one private SharedPreferences file. Strings and flags are stored
 * directly, while the account list and the whitelists go through Gson as JSON strings. Writes use
 * apply(), which updates memory at once and saves to disk in the background.
 */
package drarotro.follow.unfollow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import drarotro.follow.unfollow.Pojo.AccountList;
import drarotro.follow.unfollow.Pojo.WhiteList;

/**
 * The saved account and its lists, in SharedPreferences; the account list and each whitelist are
 * kept as JSON.
 */
public class MyPreferences {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private MyPreferences(Context context) {
        // Each instance opens the same named file, so the separate instances that getInstance
        // returns all see the same values.
        prefs = context.getSharedPreferences("follow_unfollow", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper is built on every call. There is no cached instance, but all wrappers share
     * the same stored data.
     */
    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getUserName() {
        return prefs.getString("user_name", null);
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getUserFullName() {
        return prefs.getString("full_name", null);
    }

    public void setUserFullName(String fullName) {
        put("full_name", fullName);
    }

    public String getUserProfileImg() {
        return prefs.getString("profile_img", null);
    }

    public void setUserProfileImg(String url) {
        put("profile_img", url);
    }

    public void setUserId(long userId) {
        prefs.edit().putLong("user_id", userId).apply();
    }

    /**
     * This is false until something sets it, so an account that was saved but never logged out
     * counts as still logged in.
     */
    public boolean isLoggedOut() {
        return prefs.getBoolean("logged_out", false);
    }

    public void setLoggedOut(boolean loggedOut) {
        prefs.edit().putBoolean("logged_out", loggedOut).apply();
    }

    public void setLastAdTime(String time) {
        put("last_ad_time", time);
    }

    public AccountList getAccList() {
        // A missing key gives a null string, which Gson turns into a null result, so callers must
        // create the list on first use.
        return gson.fromJson(prefs.getString("accounts", null), AccountList.class);
    }

    public void setAccList(AccountList accounts) {
        put("accounts", gson.toJson(accounts));
    }

    public WhiteList getWhiteList(String fullName) {
        // The key is built from the full name, so two saved accounts with the same full name share
        // one whitelist.
        return gson.fromJson(prefs.getString("whitelist_" + fullName, null), WhiteList.class);
    }

    public void setWhiteList(WhiteList whiteList, String fullName) {
        put("whitelist_" + fullName, gson.toJson(whiteList));
    }
}
