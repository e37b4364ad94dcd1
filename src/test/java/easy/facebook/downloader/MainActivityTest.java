/*
 * Checks the home screen after a signed-in start. Its WebView loads the news feed address and the
 * share flag is set, and the menu's own-photos and upgrade entries each start the expected
 * activity.
 */
package easy.facebook.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeLoadsNewsFeedAndMenuOpensScreens() throws Exception {
        // Signs in before the activity is built, so the home screen starts with a session.
        TestSite.signIn("");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = home.findViewById(R.id.webView);
        assertEquals(HQApplication.FB_NEWSFEED_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(MainActivity.showShare);

        shadowOf(home).clickMenuItem(R.id.your_photos);
        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(UserVideoPhotoTabActivity.class.getName(), photos.getComponent().getClassName());
        // The own-photos entry starts the tab screen with no extras at all.
        assertNull(photos.getExtras());

        shadowOf(home).clickMenuItem(R.id.upgrade);
        assertEquals(InAppPurchase.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
