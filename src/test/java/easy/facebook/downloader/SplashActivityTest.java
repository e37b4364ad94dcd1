/*
 * Starts the app's launcher activity under Robolectric with a remote-config JSON file named by the
 * system property firebase.remoteconfig. It checks that the config values reach AppPreferences,
 * and that after the splash delay MainActivity starts and the launcher finishes. A second launch
 * made soon afterwards must not pick up a changed file.
 */
package easy.facebook.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import easy.facebook.downloader.utils.AppPreferences;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensMainActivityAndSyncsConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The temporary file stands for the remote config; it is rewritten later in the test to
        // detect a second fetch.
        File config = File.createTempFile("config", ".json");
        TestSite.write(config, "{\"download_privacy_policy\":\"https://example.org/privacy\",\"JS_OBSERVER\":\"\","
                + "\"handle_videos\":\"videos()\",\"version_code_update\":12,\"version_code_force_update\":3,\"show_ads\":false}");
        System.setProperty("firebase.remoteconfig", config.getPath());
        // The observer stored beforehand must survive the sync, as the assertion after the launch
        // expects.
        AppPreferences.setJsObserver("kept()");

        // The activity is resolved from the package's launch intent, so the test follows whichever
        // activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        // Idling runs the posted sync work so that the preference assertions below see its result.
        shadowOf(getMainLooper()).idle();
        assertEquals("https://example.org/privacy", AppPreferences.getPrivacyPolicy());
        assertEquals("kept()", AppPreferences.getJsObserver());
        assertEquals("videos()", AppPreferences.getHandleVideoJs());
        assertEquals(12, AppPreferences.getVersionCode());
        assertEquals(3, AppPreferences.getForceUpdate());
        assertFalse(AppPreferences.getShowAds());

        // Moving the looper clock 2500 ms lets the delayed start of the next activity fire; a
        // shorter wait leaves getNextStartedActivity null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        System.out.println("Launcher " + splash.get().getClass().getSimpleName() + " reached "
                + next.getComponent().getShortClassName().substring(1));

        // Within 4 h of the sync, a second start fetches nothing.
        TestSite.write(config, "{\"download_privacy_policy\":\"https://example.org/other\"}");
        // This second launch builds SplashActivity by class, with the same launch intent as
        // before.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(getMainLooper()).idle();
        // The earlier URL is still stored, which shows that the rewritten file was not read.
        assertEquals("https://example.org/privacy", AppPreferences.getPrivacyPolicy());
    }
}
