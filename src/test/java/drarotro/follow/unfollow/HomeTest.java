/*
 * Tests the home screen after a logged-in scan, using helpers and a test server from JobsBase.
 * Before each test, a fixture account logs in and a scan runs. The tests then check the scanned
 * counts and profile, the return to log-in when any stage of the scan fails, the rescan after a
 * follow, the confirmation before log-out, the menu links and the warning on the first Back press.
 */
package drarotro.follow.unfollow;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.requests.InstagramFollowRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 scan, J3 refresh, J9 log out, J10 links, J11 exit. */
public class HomeTest extends JobsBase {
    private ActivityHome home;

    @Before
    public void logInAsAlice() throws Exception {
        // Every test starts from a home screen whose scan has already finished, so its counts are
        // the fixture's starting counts.
        home = scanned(logIn("alice", "alice-pass"));
    }

    @Test
    public void scanShowsCountsAndProfile() {
        // alice follows bob, carol, dave and unfollow_app; bob, carol, erin and frank follow her
        assertEquals("4 following scanned", text(root(home), R.id.scanning_following));
        assertEquals("4 followers scanned", text(root(home), R.id.scanning_followers));
        // The four counts follow from the fixture's following and followers listed above, and the
        // last one is the whitelist, which starts empty.
        assertEquals("1 2 2 0", counts(home));
        assertEquals("Alice Example", text(root(home), R.id.tvUserEmail));
        assertEquals("alice", text(root(home), R.id.tvUserName));
        assertNotNull(((ImageView) home.findViewById(R.id.ivUser)).getDrawable());
    }

    @Test
    public void failedScanGoesBackToLogIn() throws Exception {
        // a later following page, a later followers page, the first followers page
        for (String down : new String[] {"following/?", "followers/?", "followers/"}) {
            // Each case builds a new ActivityHome with one stage failing, and each must lead to an
            // activity started with isLogout. MainActivity reads that extra to show the form
            // instead of going home.
            server.down = down;
            ActivityHome failing = Robolectric.buildActivity(ActivityHome.class).setup().get();
            waitFor(() -> shadowOf(failing).peekNextStartedActivity() != null);
            assertTrue(shadowOf(failing).getNextStartedActivity().getBooleanExtra("isLogout", false));
        }
    }

    @Test
    public void refreshScansAgain() throws Exception {
        ((AnalyticsApplication) home.getApplication()).getInstagram4Android().sendRequest(new InstagramFollowRequest(5));
        shadowOf(home).clickMenuItem(R.id.menuRefresh);
        // While the rescan runs, the first three counts show placeholders and the whitelist count
        // stays at 0. The new counts appear once the progress bar is hidden.
        assertEquals("-- -- -- 0", counts(home));
        waitFor(() -> home.findViewById(R.id.pBar).getVisibility() == View.GONE);
        assertEquals("1 3 1 0", counts(home));
    }

    @Test
    public void logOutAsksFirst() throws Exception {
        select(home, R.id.nav_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without starting any activity; only OK logs out.
        dialog.findViewById(R.id.btnDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).peekNextStartedActivity());

        select(home, R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOK).performClick();
        assertEquals(string(R.string.logged_out_message), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(home).peekNextStartedActivity().getBooleanExtra("isLogout", false));
        // The login button exists only when MainActivity shows its form, so this confirms that the
        // isLogout extra stopped it from skipping back to home.
        assertNotNull(next(home, MainActivity.class).findViewById(R.id.btnLogin));
    }

    @Test
    public void linksFireTheirIntents() {
        int[] items = {R.id.nav_twitter, R.id.nav_hashtags, R.id.nav_rate, R.id.nav_follow};
        String[] targets = {"market://details?id=follow.unfollow.twitterfollow", "https://goo.gl/gUhPXh",
                "market://details?id=drarotro.follow.unfollow", "https://www.instagram.com/sample_app_account/"};
        // Each menu item must start an intent whose data is the target at the same index.
        for (int i = 0; i < items.length; i++) {
            select(home, items[i]);
            assertEquals(targets[i], shadowOf(home).getNextStartedActivity().getDataString());
        }
        select(home, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        // The rate-us view must open the same target as the rate menu item.
        home.findViewById(R.id.rate_us).performClick();
        assertEquals(targets[2], shadowOf(home).getNextStartedActivity().getDataString());
        select(home, R.id.nav_home);
        // Choosing the home item on the home screen must start nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void firstBackOnlyWarns() {
        home.onBackPressed();
        assertEquals(string(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        // The first Back press only shows the warning toast; the activity must stay open.
        assertFalse(home.isFinishing());
    }
}
