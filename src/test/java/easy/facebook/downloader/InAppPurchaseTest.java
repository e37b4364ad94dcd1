/*
 * Robolectric tests of the purchase screen and of the ad switch that the application sets at
 * start. They build InAppPurchase activities, read prices and visibility from its views, click its
 * buttons and check toasts and started intents. Some tests call the application's onCreate again
 * after changing AppPreferences. Within a test, AppPreferences values and HQApplication.isShowAds
 * carry from one step to the next, so the order of steps matters.
 */
package easy.facebook.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import easy.facebook.downloader.utils.AppPreferences;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(InAppPurchase screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pricesWithAndWithoutPromotion() {
        // Built with no promotion stored, so only the normal prices are shown and the sale views
        // stay hidden.
        InAppPurchase screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.tvSaleOff).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvOrigin12Months).getVisibility());
        assertEquals("$2.99", text(screen, R.id.tv12Months));
        assertEquals("$4.99", text(screen, R.id.tvLifetime));

        AppPreferences.setHasPromotion(true);
        // Sets the expiry two days and one minute ahead, so the whole-day count stays at 2 even
        // after the milliseconds spent building the screen.
        AppPreferences.setExpirePromotion(Calendar.getInstance().getTimeInMillis() + 2 * 86400000L + 60000);
        // A new screen is built so it reads the promotion just stored.
        screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSaleOff).getVisibility());
        assertTrue(text(screen, R.id.tvSaleOff).startsWith("ONLY 2 days LEFT"));
        TextView origin = screen.findViewById(R.id.tvOrigin12Months);
        assertEquals("$2.99", origin.getText().toString());
        // The original price must carry the strike-through paint flag bit.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$4.99", text(screen, R.id.tvOriginLifetime));
        assertEquals("$1.99", text(screen, R.id.tv12Months));
        assertEquals("$2.99", text(screen, R.id.tvLifetime));
    }

    @Test
    public void buyingOrRestoringWithoutStoreLeavesAdsOn() throws Exception {
        InAppPurchase screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        // The toast record is reset before each click so a toast from an earlier button cannot
        // satisfy the check.
        for (int id : new int[]{R.id.btnOneMonth, R.id.btnOneYear, R.id.btnLifeTime}) {
            ShadowToast.reset();
            screen.findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Billing is not available"));
        }
        screen.findViewById(R.id.btnRestore).performClick();
        // The restore answer arrives later, so the test waits for the toast before asserting.
        TestSite.waitFor(() -> "No purchase was found for this account.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No purchase was found for this account.", ShadowToast.getTextOfLatestToast());
        // A restore that finds nothing must leave ads on and the app not upgraded.
        assertTrue(HQApplication.isShowAds);
        assertFalse(AppPreferences.isUpgraded());
    }

    @Test
    public void contactUsMailsFeedbackAndShareNeedsSession() {
        // With showShare false, the Share button is expected to be hidden.
        MainActivity.showShare = false;
        InAppPurchase screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btnShare).getVisibility());

        screen.findViewById(R.id.btnContactUs).performClick();
        // The contact button starts a chooser that wraps a mail intent; the recipient is read from
        // that intent's data URI.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());

        // With checkActivities(true), the shadow only starts activities that resolve, and none
        // handle mail here, so the second click must fall back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btnContactUs).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsStateAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        long day = 86400000L;
        // With fresh preferences, ads are shown.
        assertTrue(HQApplication.isShowAds);

        // After an upgrade is stored, the application's onCreate turns ads off.
        AppPreferences.setUpgradedRemovedAds();
        app.onCreate();
        assertFalse(HQApplication.isShowAds);

        // Preferences are cleared so the upgrade flag from the previous step does not decide the
        // next checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        AppPreferences.setShowAds(false);
        app.onCreate();
        assertFalse(HQApplication.isShowAds);

        AppPreferences.setShowAds(true);
        // A share four days ago keeps ads off, and one six days ago turns them back on, so the
        // cutoff lies between four and six days.
        AppPreferences.setShareAppUnixTimeStamp(Calendar.getInstance().getTimeInMillis() - 4 * day);
        app.onCreate();
        assertFalse(HQApplication.isShowAds);

        AppPreferences.setShareAppUnixTimeStamp(Calendar.getInstance().getTimeInMillis() - 6 * day);
        app.onCreate();
        assertTrue(HQApplication.isShowAds);
    }
}
