package easy.facebook.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide helpers: the application context and main-looper handler, string checks and the
 * AsyncTask runner that every screen uses.
 */
public class Utils {

    public static final String NEW_CHROME_WEBVIEW = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.136 Mobile Safari/537.36";

    public static Context applicationContext;
    public static Handler applicationHandler;

    public static void setContext(Context context) {
        applicationContext = context.getApplicationContext();
        applicationHandler = new Handler(Looper.getMainLooper());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * True for a non-empty string of digits only, such as a page's numeric id.
     */
    public static boolean isNumeric(String s) {
        return !isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the task on the thread pool, so tasks don't wait for each other.
     */
    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Lets the content draw under a transparent status bar, with dark icons when lightStatusBar.
     */
    public static void enableSystemTranslucentStatusBar(Activity activity, boolean lightStatusBar) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Whole days left in millis, at least one: 172,800,000 gives "2 days", 86,400,000 "1 day".
     */
    public static String getExpireDays(long millis) {
        long days = Math.max(1, TimeUnit.MILLISECONDS.toDays(millis));
        return days + (days == 1 ? " day" : " days");
    }

    public static String getDeviceInfo(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version: " + version;
    }
}
