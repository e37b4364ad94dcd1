/*
 * Shows a fullscreen splash for 2.5 seconds, then opens MainActivity and finishes. Each start also
 * refreshes Firebase Remote Config when the last successful sync is more than four hours old. The
 * fetched values are copied into AppPreferences for use elsewhere.
 */
package easy.facebook.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.Utils;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the delayed launch so that onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window's content is set, so it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Calls the no-argument startActivity() below after 2500 ms.
        handler.postDelayed(this::startActivity, 2500);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends cancels the pending start of MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    void startActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Calendar calendar = Calendar.getInstance();
        // Fetches only when more than 14,400,000 ms (four hours) have passed since the last
        // successful sync; for example, 3 hours after one, the fetch is skipped.
        if (calendar.getTimeInMillis() - AppPreferences.getLastTimeSyncRemoteCfg() > 14400000) {
            fetchRemoteConfig(this);
        }
    }

    /**
     * Fetches and activates remote config; on success it stores the sync time and the values in
     * AppPreferences. Errors thrown while setting up the fetch are printed and ignored.
     */
    public static void fetchRemoteConfig(final Activity mActivity) {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // The library's minimum fetch interval is 360 seconds, well under the four-hour gate
            // in onStart.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(360)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            Task<Boolean> task = mFirebaseRemoteConfig.fetchAndActivate();
            // The listener is scoped to mActivity, so it is removed when that activity stops, and
            // a result arriving after that is not stored.
            task.addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // The sync time is recorded only on success, so a failed fetch is tried
                        // again on the next start.
                        AppPreferences.setLastTimeSyncRemoteCfg();

                        String privacyPolicy = mFirebaseRemoteConfig.getString("download_privacy_policy");
                        // Each text or script value replaces the stored one only when it is
                        // non-empty; otherwise the earlier value is kept.
                        if (!Utils.isEmpty(privacyPolicy)) {
                            AppPreferences.setPrivacyPolicy(privacyPolicy);
                        }

                        String jsObserver = mFirebaseRemoteConfig.getString("JS_OBSERVER");
                        if (!Utils.isEmpty(jsObserver)) {
                            AppPreferences.setJsObserver(jsObserver);
                        }

                        String photo_single_expand = mFirebaseRemoteConfig.getString("single_photo_expand");
                        if (!Utils.isEmpty(photo_single_expand)) {
                            AppPreferences.setPhotoSingleExpandJs(photo_single_expand);
                        }
                        String photo_collection_expand = mFirebaseRemoteConfig.getString("photo_collection_expand");
                        if (!Utils.isEmpty(photo_collection_expand)) {
                            AppPreferences.setPhtoCollectionExpandJs(photo_collection_expand);
                        }
                        String photo_collections_onclick = mFirebaseRemoteConfig.getString("photo_collections_onclick");
                        if (!Utils.isEmpty(photo_collections_onclick)) {
                            AppPreferences.setPhtoCollectionOnclickJs(photo_collections_onclick);
                        }

                        String handle_videos = mFirebaseRemoteConfig.getString("handle_videos");
                        if (!Utils.isEmpty(handle_videos)) {
                            AppPreferences.setHandleVideoJs(handle_videos);
                        }

                        // The version codes and the ads flag are written on every success, even
                        // when the keys are unset and the library returns its defaults.
                        AppPreferences.setVersionCode(mFirebaseRemoteConfig.getLong("version_code_update"));
                        AppPreferences.setForceUpdate(mFirebaseRemoteConfig.getLong("version_code_force_update"));
                        boolean showAds = mFirebaseRemoteConfig.getBoolean("show_ads");
                        AppPreferences.setShowAds(showAds);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
