package easy.facebook.downloader.utils;

import android.app.Activity;

import easy.facebook.downloader.R;

/**
 * Applies the app's theme; called before super.onCreate so the window is built with it.
 */
public class ThemeHelper {

    /**
     * color is the status bar colour; -1 keeps the theme's own.
     */
    public static void setTheme(Activity activity, int color) {
        activity.setTheme(R.style.AppTheme);
        if (color != -1) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
