/*
 * Wraps the app's default SharedPreferences in static getters and setters, so session values,
 * cached script strings, ad and update settings, counters and timestamps live in one persistent
 * key-value file. Each method fetches that store through Utils.applicationContext, so the context
 * must be set before any call. Getters return a fixed default when a key is absent. Several
 * counters read the stored value and then write it plus one. Setters persist in one of two ways:
 * apply() updates memory at once and writes to disk in the background, while commit() blocks the
 * calling thread until the disk write finishes.
 */
package easy.facebook.downloader.utils;

import android.content.SharedPreferences;
import android.facebook.downloader.apidownload.models.Friend;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no instance state: its fields are key constants, and all data lives in the preferences
 * store. Values therefore survive process restarts and are visible to any code that reads the same
 * keys.
 */
public class AppPreferences {

    /**
     * Private keys are reachable only through this class's accessors. Public ones, such as
     * LAST_TIME_SET_PROFILE_PHOTO, can also be used directly with the store by other code, so
     * renaming them changes where existing values are found.
     */
    private static final String USER_ID_KEY = "downloader.user_id_key";
    private static final String PROFILE_PHOTO_KEY = "downloader.profile_photo";
    public static final String LAST_TIME_SET_PROFILE_PHOTO = "downloader.last_time_profile";
    public final static String fb_dtsg_key = "fb_dtsg_key";
    public static final String fb_dtsg_ag_key = "fb_dtsg_ag_key";
    public final static String privacy_key = "privacy_key";
    public final static String ajax_key = "ajax_key";
    public final static String rev_key = "rev_key";
    public final static String cookie_key = "cookie_key";
    public final static String userAgent_key = "userAgent_key";
    public final static String lastTimeGetUploadParams = "lastTimeGetUploadParams";
    public final static String lastTimeAccessApp = "lastTimeAccessAppParams";
    public final static String REFRESHING_JS_KEY = "refreshing_js";
    public final static String HANDLE_VIDEO_JS_KEY = "handle_videos";
    public final static String PHOTO_COLLECTION_EXPAND_JS_KEY = "photo_collection_expand";
    public final static String PHTO_COLLECTION_ONCLICK_JS_KEY = "photo_collections_onclick";
    public static final String PHOTO_SINGLE_EXPAND_JS_KEY = "single_photo_expand";
    public static final String LAST_TIME_CACHE_FRIENDS_KEY = "last_time_cache_friends";
    private static final String NUMBER_BACK_COUNT = "number_user_back";
    private static final String USER_RATED_KEY = "user_already_rate";
    public static final String DOWNLOAD_PRIVACY_POLICY = "download_privacy_policy";
    private static final String LAST_TIME_SYNC_REMOTE_CFG = "last_time_sync_remote_cfg";
    public static final String JS_OBSERVER = "JS_OBSERVER";
    private static final String FIRST_TIME_TIME_KEY = "this_is_when_the_first_time";
    private static final String LAST_TIME_SHARE_INVITE_KEY = "last_time_share_invite";
    /**
     * Used as a prefix: increaseOpenApps and getCountOpenApps append a package string to it,
     * giving one counter key per package.
     */
    private static final String OPEN_APP = "download.count.open.apps";
    public static final String THEME_KEY = "theme_pref";
    public static final String USER_CLICK_COUNT_KEY = "USER_CLICK_COUNT_KEY";
    public static final String USER_CLICK_DOWNLOAD_VID_KEY = "USER_CLICK_DOWNLOAD_VID_KEY";
    private static final String USER_GLOBAL_ID_KEY = "global_user_id_key";
    public static final String PROFILE_PHOTO_CSS_SELECTOR = "downloader.PROFILE_PHOTO_CSS_SELECTOR";
    public static final String MAIN = ".main";
    public static final String SEARCH = ".search";
    public static final String PAGE = ".page";
    public static final String WEBVIEW = ".webview";
    public static final String SPLASH = ".splashnew";
    public static final String USERPROFILE = ".userprofile";
    public static final String FRIEND = ".friends";
    public static final String ALBUMFOLDER = ".albumfolder";
    public static final String PLAY_VIDEO = ".playvideo";
    public static final String VIEWER_PHOTO = ".viewerphoto";
    public static final String SHOW_ADS = "show_ads";
    public static final String ZONE_BANNER = "zones_banner";
    public static final String ZONE_INTERS = "zones_inters";
    public static final String HAS_PROMOTION = "promotion";
    public static final String EXPIRE_PROMOTION = "expire_promotion_days";
    public static final String VERSION_CODE = "version_code_update";
    public static final String FORCE_UPDATE = "version_code_force_update";

    /**
     * Returns null rather than an empty string when no id has been stored, so callers must handle
     * null.
     */
    public static String getUSerID() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(USER_ID_KEY, null);
    }

    // Writes asynchronously on the main thread, synchronously elsewhere.
    public static void setUserId(String id) {
        SharedPreferences shareAppPref = PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext);
        // Choosing apply() on the main thread keeps the UI thread from waiting on the disk write.
        // Off the main thread, commit() finishes the write before returning; its boolean result is
        // not checked.
        if (Utils.isOnMainThread()) {
            shareAppPref.edit()
                .putString(USER_ID_KEY, id).apply();
        } else {
            shareAppPref.edit()
                    .putString(USER_ID_KEY, id).commit();
        }
    }

    public static String getGlobalId() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(USER_GLOBAL_ID_KEY, null);
    }

    /**
     * Uses apply() on any thread, unlike setUserId. The new value is visible to getGlobalId in
     * this process at once, though the disk write may still be pending.
     */
    public static void setGlobalUserId(String id) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(USER_GLOBAL_ID_KEY, id).apply();
    }

    /**
     * Same thread split as setUserId: apply() on the main thread and a blocking commit()
     * elsewhere.
     */
    public static void setCookie(String cookie) {
        SharedPreferences shareAppPref = PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext);
        if (Utils.isOnMainThread()) {
            shareAppPref.edit()
                    .putString(cookie_key, cookie).apply();
        } else {
            shareAppPref.edit()
                    .putString(cookie_key, cookie).commit();
        }

    }

    /**
     * Null when no cookie has been saved.
     */
    public static String getCookie() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(cookie_key, null);
    }

    public static void setFbdtsg(String fb_dtsg) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(fb_dtsg_key, fb_dtsg).apply();
    }

    /**
     * Defaults to an empty string rather than null, unlike getPrivacy or getAjax. Callers
     * therefore cannot tell an absent token from a stored empty one.
     */
    public static String getFbdtsg() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(fb_dtsg_key, "");
    }

    public static void setFbdtsg_ag(String fb_dtsg) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(fb_dtsg_ag_key, fb_dtsg).apply();
    }

    /**
     * Same empty-string default as getFbdtsg. The two tokens are kept under separate keys, so
     * setting one never changes the other.
     */
    public static String getFbdtsg_ag() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(fb_dtsg_ag_key, "");
    }

    /**
     * Stores the value as given. SharedPreferences treats putString with null as removing the key,
     * so a null here makes getPrivacy return its null default again.
     */
    public static void setPrvacy(String privacy) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(privacy_key, privacy).apply();
    }

    public static String getPrivacy() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(privacy_key, null);
    }

    public static void setAjax(String ajax) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(ajax_key, ajax).apply();
    }

    public static String getAjax() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(ajax_key, null);
    }

    /**
     * Empty input is ignored. When Utils.isEmpty reports rev as empty, nothing is written and the
     * previously stored value stays, so this setter cannot clear the key.
     */
    public static void setRev(String rev) {
        SharedPreferences shareAppPref = PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext);
        if (!Utils.isEmpty(rev)){
            shareAppPref.edit()
                    .putString(rev_key, rev).apply();
        }
    }

    public static String getRev() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(rev_key, null);
    }

    /**
     * Commits synchronously on whatever thread calls it, so a main-thread caller waits for the
     * disk write.
     */
    public static void setUserAgent(String userAgent) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(userAgent_key, userAgent).commit();
    }

    /**
     * Falls back to Utils.NEW_CHROME_WEBVIEW when no agent has been stored. A null can never be
     * stored, because putString with null removes the key.
     */
    public static String getUserAgent() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(userAgent_key, Utils.NEW_CHROME_WEBVIEW);
    }

    /**
     * Returns 0 when never set, which is earlier than any real timestamp, so a freshness check
     * against it sees the longest possible gap.
     */
    public static long getLastTimeGetUploadParams() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(lastTimeGetUploadParams, 0);
    }

    public static void setLastTimeGetUploadParams(long time) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putLong(lastTimeGetUploadParams, time).apply();
    }

    /**
     * Stores whatever time the caller passes. Unlike setLastTimeSyncRemoteCfg, it does not read
     * the clock itself.
     */
    public static void setLastTimeCacheFriends(long time) {

        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putLong(LAST_TIME_CACHE_FRIENDS_KEY, time).apply();
    }

    public static long getLastTimeCacheFriends() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(LAST_TIME_CACHE_FRIENDS_KEY, 0);
    }

    /**
     * Like most script setters here, this uses commit(), so the string is on disk before the
     * method returns, and the caller blocks until then.
     */
    public static void setRefreshingJs(String js) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(REFRESHING_JS_KEY, js).commit();
    }

    /**
     * Null until a script has been stored; there is no built-in fallback script.
     */
    public static String getRefreshingJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(REFRESHING_JS_KEY, null);
    }

    public static void setHandleVideoJs(String js) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(HANDLE_VIDEO_JS_KEY, js).commit();
    }

    public static String getHandleVideoJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(HANDLE_VIDEO_JS_KEY, null);
    }

    /**
     * Reads the same key that setPhtoCollectionExpandJs writes; null when nothing is stored.
     */
    public static String getPhtoCollectionExpandJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHOTO_COLLECTION_EXPAND_JS_KEY, null);
    }

    public static void setPhtoCollectionExpandJs(String js) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(PHOTO_COLLECTION_EXPAND_JS_KEY, js).commit();
    }

    public static String getPhtoCollectionOnclickJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHTO_COLLECTION_ONCLICK_JS_KEY, null);
    }

    public static void setPhtoCollectionOnclickJs(String js) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(PHTO_COLLECTION_ONCLICK_JS_KEY, js).commit();
    }

    /**
     * Commits synchronously, like the other photo script setters.
     */
    public static void setPhotoSingleExpandJs(String photo_single_expand) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putString(PHOTO_SINGLE_EXPAND_JS_KEY, photo_single_expand).commit();
    }

    public static String getPhotoSingleExpandJs() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(PHOTO_SINGLE_EXPAND_JS_KEY, null);
    }

    /**
     * Reads the current count through getNumberBackCount and writes it plus one with apply(). With
     * no stored value the count starts at 0, so the first call stores 1 and the third stores 3.
     */
    public static void increaseBackCount() {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int countBack = getNumberBackCount();
        shareAppPref.edit().putInt(NUMBER_BACK_COUNT, countBack + 1).apply();
    }

    public static int getNumberBackCount() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt(NUMBER_BACK_COUNT, 0);
    }

    /**
     * False until setUserAlreadyRated runs. No method in this class sets the flag back to false.
     */
    public static boolean isRated() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(USER_RATED_KEY, false);
    }

    public static void setUserAlreadyRated() {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putBoolean(USER_RATED_KEY, true).apply();
    }

    /**
     * The key is a string literal rather than a constant, shared only with isUpgraded; both must
     * keep exactly the same text. Nothing in this class clears the flag once set.
     */
    public static void setUpgradedRemovedAds() {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putBoolean("com.fbdownloader.video.upgrade", true).apply();
    }

    public static boolean isUpgraded() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("com.fbdownloader.video.upgrade", false);
    }

    /**
     * Committed synchronously, so getPrivacyPolicy sees the new address on disk as soon as this
     * returns.
     */
    public static void setPrivacyPolicy(String url) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putString(DOWNLOAD_PRIVACY_POLICY, url).commit();
    }

    /**
     * Returns the built-in default address until setPrivacyPolicy stores another one.
     */
    public static String getPrivacyPolicy() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(DOWNLOAD_PRIVACY_POLICY, "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT_ID.appspot.com/o/terms_conditions.html?alt=media");
    }

    /**
     * Reads the clock itself. Calendar.getInstance().getTimeInMillis() gives milliseconds since
     * the epoch, so getLastTimeSyncRemoteCfg returns a millisecond timestamp, or 0 if no sync was
     * recorded.
     */
    public static void setLastTimeSyncRemoteCfg() {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        long current = Calendar.getInstance().getTimeInMillis();
        shareAppPref.edit().putLong(LAST_TIME_SYNC_REMOTE_CFG, current).apply();
    }

    public static long getLastTimeSyncRemoteCfg() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(LAST_TIME_SYNC_REMOTE_CFG, 0);
    }

    /**
     * Uses apply(), unlike the other script setters, so the write reaches disk asynchronously.
     */
    public static void setJsObserver(String js) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putString(JS_OBSERVER, js).apply();
    }

    public static String getJsObserver() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(JS_OBSERVER, null);
    }

    /**
     * Stores the caller's value unchanged, and a later call overwrites it. Keeping the earliest
     * time is up to the caller.
     */
    public static void setWhenFirstTime(long cal) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putLong(FIRST_TIME_TIME_KEY, cal).apply();
    }

    public static long getWhenFirstTime() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(FIRST_TIME_TIME_KEY, 0);
    }

    /**
     * Kept under LAST_TIME_SHARE_INVITE_KEY; getLastTimeShareApp returns 0 until this is called.
     */
    public static void setShareAppUnixTimeStamp(long timestamp) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putLong(LAST_TIME_SHARE_INVITE_KEY, timestamp).apply();
    }

    public static long getLastTimeShareApp() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(LAST_TIME_SHARE_INVITE_KEY, 0);
    }

    /**
     * Same read-then-add-one pattern as increaseBackCount, but persisted with commit(). The
     * literal key "share_count" is shared with getShareCount and must match it exactly.
     */
    public static void increaseShareCount() {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int count = getShareCount();
        shareAppPref.edit().putInt("share_count", count + 1).commit();
    }

    public static int getShareCount() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt("share_count", 0);
    }

    /**
     * The counter key is OPEN_APP followed by pkg, so each distinct pkg string keeps its own
     * count, starting from 0. A null pkg becomes the suffix "null" through string concatenation.
     */
    public static void increaseOpenApps(String pkg) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        int count = getCountOpenApps(pkg);
        shareAppPref.edit().putInt(OPEN_APP + pkg, count + 1).commit();
    }

    public static int getCountOpenApps(String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt(OPEN_APP + pkg, 0);
    }

    /**
     * The theme is stored as a string. With nothing stored the result is "0", not an empty string
     * or null.
     */
    public static String getTheme() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(THEME_KEY, "0");
    }

    public static void setTheme(String theme) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        shareAppPref.edit().putString(THEME_KEY, theme).apply();
    }

    /**
     * Keeps a per-user click tally as a JSON array of Friend objects under USER_CLICK_COUNT_KEY,
     * rewriting the whole array on every call. Example: if the stored list holds a Friend with id
     * "a" and click count 2, passing "a" raises it to 3. Passing "b" instead appends a new Friend
     * for "b" with count 1.
     */
    public static void increaseUserClickCount(String userID, String userName, String avatar) {
        SharedPreferences shareAppPref = PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext);
        String friendClick = shareAppPref.getString(USER_CLICK_COUNT_KEY, null);

        Gson gson = new Gson();
        ArrayList<Friend> friends;
        // TextUtils.isEmpty covers both a missing key (null) and an empty string. Either case
        // starts a fresh list holding only this user with a count of 1.
        if (TextUtils.isEmpty(friendClick)) {
            friends = new ArrayList<>();
            friends.add(new Friend(userName, avatar, userID, 1));
        } else {
            // The anonymous TypeToken subclass captures the generic type ArrayList<Friend>, so
            // Gson builds Friend objects rather than generic maps.
            friends = gson.fromJson(friendClick, new TypeToken<ArrayList<Friend>>() {}.getType());

            boolean isFound = false;
            // The loop does not stop at the first match. If the stored list holds the same id more
            // than once, every matching entry is incremented. The name and avatar of an existing
            // entry are left unchanged.
            for (Friend friend : friends) {
                if (friend.id.equals(userID) ) {
                    friend.clickCount++;
                    isFound = true;
                }
            }

            if (!isFound) {
                friends.add(new Friend(userName, avatar, userID, 1));
            }
        }

        // Serialising the full list and writing it back with apply() replaces the previous JSON.
        // The list gains one entry per new user id, and this method never removes entries.
        String json = gson.toJson(friends);
        shareAppPref.edit().putString(USER_CLICK_COUNT_KEY, json).apply();
    }

    /**
     * Returns a built-in CSS selector until setProfilePhotoCssSelector commits a replacement.
     */
    public static String getProfilePhotoCssSelector() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getString(PROFILE_PHOTO_CSS_SELECTOR, "#m-timeline-cover-section [data-sigil=timeline-cover] a[href*=photo] i.profpic");
    }

    public static void setProfilePhotoCssSelector(String selector) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PROFILE_PHOTO_CSS_SELECTOR, selector).commit();
    }

    /**
     * Uses apply(), while setLastTimeProfilePhoto uses commit(), so the photo and its timestamp
     * can reach disk at different moments.
     */
    public static void setProfilePhoto(String url) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putString(PROFILE_PHOTO_KEY, url).apply();
    }

    /**
     * Null until setProfilePhoto has stored a value.
     */
    public static String getProfilePhoto() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getString(PROFILE_PHOTO_KEY, null);
    }
    public static void setLastTimeProfilePhoto(long time) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putLong(LAST_TIME_SET_PROFILE_PHOTO, time).commit();
    }

    /**
     * Returns 0 when no time has been recorded.
     */
    public static long getLastTimeProfilePhoto() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .getLong(LAST_TIME_SET_PROFILE_PHOTO, 0);
    }
    /**
     * Returns 0 when setLastTimeAccessAppParams has never run.
     */
    public static long getLastTimeAccessAppParams() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(lastTimeAccessApp, 0);
    }
    public static void setLastTimeAccessAppParams(long time) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext)
                .edit()
                .putLong(lastTimeAccessApp, time).apply();
    }
    /**
     * Persisted with apply(); getShowAds sees the new value at once in this process.
     */
    public static void setShowAds(boolean showAds) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(SHOW_ADS, showAds).apply();
    }

    /**
     * Ads default to shown: true is returned until a false value is stored.
     */
    public static boolean getShowAds() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getBoolean(SHOW_ADS, true);
    }
    public static void setZoneBanner(String zoneBanner) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putString(ZONE_BANNER, zoneBanner).apply();
    }

    /**
     * Returns the built-in banner unit id until setZoneBanner stores another one.
     */
    public static String getZoneBanner() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getString(ZONE_BANNER, "YOUR_BANNER_AD_UNIT_ID");
    }
    public static void setZoneInters(String zoneInters) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putString(ZONE_INTERS, zoneInters).apply();
    }

    /**
     * Returns the built-in interstitial unit id until setZoneInters stores another one.
     */
    public static String getZoneInters() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getString(ZONE_INTERS, "YOUR_INTERSTITIAL_AD_UNIT_ID");
    }
    public static void setHasPromotion(boolean showPromotion) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(HAS_PROMOTION, showPromotion).apply();
    }

    /**
     * Defaults to false, so no promotion applies until setHasPromotion(true) is stored.
     */
    public static boolean getHasPromotion() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getBoolean(HAS_PROMOTION, false);
    }
    /**
     * Stored as a long with apply(); getExpirePromotion returns 0 when nothing was set.
     */
    public static void setExpirePromotion(long expireTime) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(EXPIRE_PROMOTION, expireTime).apply();
    }

    public static long getExpirePromotion() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getLong(EXPIRE_PROMOTION, 0);
    }
    /**
     * Kept under FORCE_UPDATE, separate from the VERSION_CODE key, so the two numbers are set and
     * read independently.
     */
    public static void setForceUpdate(long versionCode) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(FORCE_UPDATE, versionCode).apply();
    }

    /**
     * Returns 0 when no value has been stored.
     */
    public static long getForceUpdate() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getLong(FORCE_UPDATE, 0);
    }
    public static void setVersionCode(long versionCode) {
        PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(VERSION_CODE, versionCode).apply();
    }

    /**
     * Returns 0 when setVersionCode has never run.
     */
    public static long getVersionCode() {
        return PreferenceManager
                .getDefaultSharedPreferences(Utils.applicationContext).getLong(VERSION_CODE, 0);
    }
}
