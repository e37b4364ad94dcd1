/*
 * Robolectric tests of the share sheet opened from the purchase screen: posting to the signed-in
 * account's wall, and inviting friends, which needs at least five picks. The tests sign in and
 * drive the sheet's fields and buttons. They then read back from TestSite what was stored under
 * account 100 to check messages, links and uploads. openSheet is the shared entry point, and each
 * test calls TestSite.signIn before it.
 */
package easy.facebook.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import easy.facebook.downloader.utils.AppPreferences;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    static final String LINK = "https://play.google.com/store/apps/details?id=easy.facebook.downloader";

    /**
     * The sheet as InAppPurchase's Share button opens it, once its friends have loaded.
     */
    static ShareActivity openSheet() throws Exception {
        // The Share button is hidden unless this flag is true.
        MainActivity.showShare = true;
        InAppPurchase screen = Robolectric.buildActivity(InAppPurchase.class).setup().get();
        screen.findViewById(R.id.btnShare).performClick();
        // Runs pending main-looper tasks so the sheet fragment is committed before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ShareActivity sheet = (ShareActivity) screen.getSupportFragmentManager().findFragmentByTag(ShareActivity.class.getName());
        // Callers use the friend list only after isLoading is false.
        TestSite.waitFor(() -> !sheet.isLoading);
        return sheet;
    }

    static JsonObject account() throws Exception {
        // Reads TestSite again on each call, so the result includes writes made since any earlier
        // read.
        return TestSite.read().getAsJsonObject("accounts").getAsJsonObject("100");
    }

    @Test
    public void postToWall() throws Exception {
        TestSite.signIn("");
        ShareActivity sheet = openSheet();
        // A field of spaces only counts as empty: no wall entry is written and a toast asks for
        // content.
        sheet.shareField.setText("   ");
        sheet.getDialog().findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter content field.", ShadowToast.getTextOfLatestToast());
        assertNull(account().get("wall"));

        // The surrounding spaces must be trimmed from the stored message.
        sheet.shareField.setText(" Great app ");
        sheet.getDialog().findViewById(R.id.btnPost).performClick();
        // The post completes later; the share count reaching 1 marks it done.
        TestSite.waitFor(() -> AppPreferences.getShareCount() == 1);
        JsonObject post = account().getAsJsonArray("wall").get(0).getAsJsonObject();
        assertEquals("Great app", post.get("message").getAsString());
        assertEquals(LINK, post.get("link").getAsString());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thank_support_message), message.getText().toString());
        // A successful post also turns ads off and records when the share happened.
        assertFalse(HQApplication.isShowAds);
        assertTrue(AppPreferences.getLastTimeShareApp() > 0);
    }

    @Test
    public void inviteFiveOrMoreFriends() throws Exception {
        TestSite.signIn("");
        openSheet();
        // The second sheet reads the fresh cache file, with the site out of reach.
        System.setProperty("facebook.site", new File(TestSite.dir, "missing.json").getPath());
        ShareActivity sheet = openSheet();
        // The site property is restored at once so later reads of the site work.
        System.setProperty("facebook.site", TestSite.doc.getPath());
        RecyclerView list = sheet.recyclerView;
        // Six friends come from the cache.
        assertEquals(6, list.getAdapter().getItemCount());

        sheet.getDialog().findViewById(R.id.lnTitleInvite).performClick();
        sheet.searchField.setText("A");
        // Searching for A leaves three rows, and an empty query shows all six again.
        assertEquals(3, list.getAdapter().getItemCount());
        sheet.searchField.setText("");
        assertEquals(6, list.getAdapter().getItemCount());

        // The list is measured and laid out by hand so holders exist for positions 0 to 4 to
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < 4; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        sheet.btnInvite.performClick();
        // Four picks are below the minimum of five, so the invite only toasts.
        assertEquals("You must invite at least 5 your friends", ShadowToast.getTextOfLatestToast());

        // The fifth pick reaches the minimum.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        sheet.btnInvite.performClick();
        TestSite.waitFor(() -> AppPreferences.getShareCount() == 1);
        JsonObject account = account();
        // The invite stores one upload, named in the account's uploads and non-empty on disk.
        String upload = account.getAsJsonArray("uploads").get(0).getAsString();
        assertTrue(new File(TestSite.dir, upload).length() > 0);
        // The expected opening of each message for the five picked friends, in list order.
        String[] expected = {"Hey Bob! Try this app, it saves photos and videos in one tap.",
                "Hey Carla! Carla Diaz, I use this app to download whole albums. Have a look!",
                "Hey Dan! This app keeps my favourite videos offline, you may like it too.", "Hey Eve! ", "Hey Finn! "};
        JsonArray friends = account.getAsJsonArray("friends");
        for (int i = 0; i < 5; i++) {
            JsonObject sent = friends.get(i).getAsJsonObject().getAsJsonArray("inbox").get(0).getAsJsonObject();
            assertTrue(sent.get("message").getAsString().startsWith(expected[i]));
            assertEquals(LINK, sent.get("link").getAsString());
            assertEquals(upload, sent.get("file").getAsString());
        }
        // The sixth friend was not picked, so nothing was sent to them.
        assertNull(friends.get(5).getAsJsonObject().get("inbox"));
    }
}
