/*
 * Application subclass that sets up app-wide static state at startup and hands out one shared
 * downloader built from the WebView's Facebook session cookie. onCreate stores the context for
 * static access, creates the analytics instance and computes isShowAds once per process start, and
 * other screens read that flag. getDownloader serializes callers, reads the current cookie, and
 * reuses a cached downloader until it is fifteen minutes old.
 */
package easy.facebook.downloader;

import android.app.Application;
import android.content.Context;
import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.webkit.CookieManager;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;

import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class HQApplication extends Application {

    public static boolean isUIUp;

    public static final String GET_PHOTO_SUCCESS = "get_PhotoPhoto_success";
    public static String FOLDER_VIDEOS =  "Video Downloader";

    public static int NOADS_PREVIEW_TIME;
    public static final String UPGRAGE_REMOVE_ADS_KEY = "com.fbdownloader.video.upgrade";
    public static final String UPGRADE_REMOVE_ADS_SKU_ID = "upgrade_remove_ads2";
    public static final String UPGRADE_REMOVE_ADS_SKU_ID_SALE = "upgrade_remove_ads2_sale";

    public static final String UPGRADE_REMOVE_ADS_SKU_ID_1 = "upgrade_remove_ads1";
    public static final String UPGRADE_REMOVE_ADS_SKU_ID_12 = "upgrade_remove_ads12";
    public static final String UPGRADE_REMOVE_ADS_SKU_ID_12_SALE = "upgrade_remove_ads12_sale";
    public static boolean isShowAds = true;

    /**
     * Counted in days: onCreate turns five days into 5*24*60*60*1000L = 432,000,000 ms, and the
     * 1000L factor makes the final multiplication run in long.
     */
    public static final int REMOVED_DAYS = 5;
    public static final String PRIVACY = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/terms_conditions.html?alt=media";
    public static final String FB_TOP_STORY = "https://m.facebook.com/home.php?sk=h_nor&refid=8";
    public static final String FB_RECENT_STORY = "https://m.facebook.com/home.php?sk=h_chr";
    public static final String FB_TOP_VIDEOS_URL = "https://m.facebook.com/watch/";
    public static final String FB_SAVED_VIDEOS_URL = "https://www.facebook.com/saved/?cref=28&dashboard_section=VIDEOS";
    public static final String FB_SAVED_PHOTOS_URL = "https://www.facebook.com/saved/?cref=28&dashboard_section=PHOTOS";
    public static final String FB_WATCHED_HISTORY_ID = "https://www.facebook.com/USER_ID/allactivity?privacy_source=activity_log&log_filter=videowatch";
    public static final String FB_NEWSFEED_URL = "https://m.facebook.com/";

    /**
     * Set in onCreate, so it is null until the Application has been created, and static readers
     * must run after that.
     */
    public static Context context;


    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Time in ms when the cached downloader was last built; it starts at 0, but the null check on
     * downloader already covers the first call.
     */
    private static long lastRenewDownloader;

    static CountDownLatch latch ;

    private static FacebookPhotoDownloader downloader;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded,
        // so it comes right after the base context is attached.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Utils.setContext(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Ads are off after a purchase, when the remote config turns them off, or for REMOVED_DAYS
        // days after a share or invite.
        long sinceShare = Calendar.getInstance().getTimeInMillis() - AppPreferences.getLastTimeShareApp();
        isShowAds = !AppPreferences.isUpgraded() && AppPreferences.getShowAds()
                && sinceShare > REMOVED_DAYS * 24 * 60 * 60 * 1000L;
    }

    /**
     * Synchronized on the class, so only one thread builds or returns the downloader at a time,
     * and callers share the same instance until it expires.
     */
    public synchronized static FacebookPhotoDownloader getDownloader() throws IOException, InterruptedException {
        if (latch == null || latch.getCount() == 0) {
            latch = new CountDownLatch(1);
        } else {
            latch.await();//wait until other thread finish
        }

        try {

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = cookieManager.getCookie("https://m.facebook.com");
            // The mobile host's cookie is tried first, and the desktop host is read only when that
            // is empty, so a login on either host is picked up.
            if (Utils.isEmpty(cookie)) {
                cookie = cookieManager.getCookie("https://www.facebook.com");
            }
            long now = Calendar.getInstance().getTimeInMillis();
            // 15*60*1000 = 900,000 ms; a downloader built at time T is reused for calls up to T +
            // 900,000, so cookie changes inside that window are not seen.
            if(downloader == null || lastRenewDownloader < now - 15*60*1000) {//refresh after 15 mins
                downloader = new FacebookPhotoDownloader(cookie, false, AppPreferences.getUserAgent(),
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36");
                lastRenewDownloader = now;
            }
            return downloader;
        } finally {
            // Counting down in finally releases the latch even when building the downloader
            // throws.
            latch.countDown();
        }

    }

    public final static String NOTIFICATION_FRIEND_ACTION = "NOTIFICATION_FRIEND_ACTION";
    public final static String NOTIFICATION_NEWSFEED_ACTION = "NOTIFICATION_NEWSFEED_ACTION";
    public final static String NOTIFICATION_DOWNLOADED_ACTION = "NOTIFICATION_DOWNLOADED_ACTION";
    public final static String NOTIFICATION_FRIEND_JSON = "NOTIFICATION_FRIEND_JSON";
}
