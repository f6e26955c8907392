/*
 * Logs in as alice before each test, then drives the home screen's cards and the list screens they
 * open, checking rows, toasts, saved preferences and the server's follow state. With the accounts
 * file, alice's cards count 1 non-follower (dave), 2 mutual (bob, carol), 2 fans (erin, frank) and
 * an empty whitelist, shown as "1 2 2 0".
 */
package drarotro.follow.unfollow;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.activity.ActivityNonFollowers;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 lists, J5 whitelist, J6 back, J7 copy followers, J8 my account. */
public class ListsTest extends JobsBase {
    private ActivityHome home;
    private MyPreferences prefs;

    @Before
    public void logInAsAlice() throws Exception {
        // scanned waits until the progress bar is gone, so every test starts after alice's scan
        // has finished.
        home = scanned(logIn("alice", "alice-pass"));
        prefs = MyPreferences.getInstance(home);
    }

    /**
     * Clicks a card by its place (0 non-followers to 4 copy) and starts the list activity it
     * launched; each list card opens ActivityNonFollowers.
     */
    private ActivityNonFollowers open(int card) {
        card(home, card).performClick();
        return next(home, ActivityNonFollowers.class);
    }

    private void assertToast(String text) throws Exception {
        // Toasts can come after a server reply, so this polls instead of reading the latest toast
        // at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cardsWaitForTheScanThenListAndWhitelist() throws Exception {
        // InstagramServer.handle is synchronized on the server, so holding its monitor blocks
        // every request; this new home screen's scan cannot finish, and a card click must give the
        // still_loading toast and start nothing.
        synchronized (server) {
            ActivityHome scanning = Robolectric.buildActivity(ActivityHome.class).setup().get();
            card(scanning, 0).performClick();
            assertEquals(string(R.string.still_loading), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(scanning).getNextStartedActivity());
        }
        assertEquals("dave", rows(root(open(0))));
        assertEquals("bob,carol", rows(root(open(1))));
        View fans = root(open(2));
        assertEquals("erin,frank", rows(fans));
        // The fans row button adds the user to the whitelist, which is stored under the full name
        // "Alice Example".
        tapRow(fans, "erin");
        assertToast(string(R.string.whitelist_add) + "Erin Example");
        // A second tap on erin must not add a duplicate, so the whitelist still holds one entry.
        tapRow(fans, "erin");
        assertEquals(1, prefs.getWhiteList("Alice Example").getiSummary().size());
    }

    @Test
    public void whitelistRemovesUntilEmpty() throws Exception {
        // With an empty whitelist the whitelist card only shows a toast and opens no screen.
        card(home, 3).performClick();
        assertToast(string(R.string.no_whitelist));
        ActivityNonFollowers fans = open(2);
        tapRow(root(fans), "erin");
        tapRow(root(fans), "frank");
        fans.onBackPressed();
        home = next(fans, ActivityHome.class);
        // Whitelisting both fans raises the whitelist count to 2 but leaves the fans count at 2.
        assertEquals("1 2 2 2", counts(home));
        ActivityNonFollowers whitelist = open(3);
        // The whitelist screen shows its rows inside its first fragment, not in the activity's own
        // layout.
        View rows = whitelist.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("erin,frank", rows(rows));
        tapRow(rows, "erin");
        assertToast(string(R.string.whitelist_remove) + "Erin Example");
        assertEquals(1, prefs.getWhiteList("Alice Example").getiSummary().size());
        tapRow(rows, "frank");
        // Removing the last entry leaves the whitelist screen, starting home with the extra "back"
        // set to "back".
        assertEquals("back", next(whitelist, ActivityHome.class).getIntent().getStringExtra("back"));
    }

    @Test
    public void backRebuildsTheCountsWithoutAScan() {
        ActivityNonFollowers list = open(0);
        list.onBackPressed();
        assertTrue(list.isFinishing());
        ActivityHome back = next(list, ActivityHome.class);
        // No waitFor here: the progress bar is already gone, since coming back rebuilds the counts
        // without a new scan.
        assertEquals(View.GONE, back.findViewById(R.id.pBar).getVisibility());
        assertEquals("1 2 2 0", counts(back));
    }

    @Test
    public void copyFollowersFollowsAUser() throws Exception {
        ActivityNonFollowers copy = open(4);
        copy.findViewById(R.id.btnCopy).performClick();
        assertToast(string(R.string.empty_user_name));
        ((EditText) copy.findViewById(R.id.etUserName)).setText("nobody");
        copy.findViewById(R.id.btnCopy).performClick();
        assertToast(string(R.string.user_not_found));
        ((EditText) copy.findViewById(R.id.etUserName)).setText("bob");
        copy.findViewById(R.id.btnCopy).performClick();
        // bob's followers are alice, dave and erin; they load from the server, so this waits for
        // the rows.
        waitFor(() -> rows(root(copy)).equals("alice,dave,erin"));
        tapRow(root(copy), "erin");
        assertToast(string(R.string.followed) + "Erin Example");
        // Checks that the follow request reached the server, not only the toast.
        assertTrue(server.follows("alice", "erin"));
    }

    @Test
    public void myAccountSwitchesToASavedAccount() throws Exception {
        // Marking alice logged out makes MainActivity show its form instead of logging in again,
        // so bob can be added as a second saved account.
        prefs.setLoggedOut(true);
        logIn("bob", "bob-pass");
        select(home, R.id.nav_myaccount);
        ActivityNonFollowers accounts = next(home, ActivityNonFollowers.class);
        assertEquals("alice,bob", rows(root(accounts)));
        tapRow(root(accounts), "alice");
        assertEquals("alice", prefs.getUserName());
        // Choosing a saved account starts a new home screen that scans again with alice's data.
        assertEquals("1 2 2 0", counts(scanned(accounts)));
        assertEquals("Alice Example", prefs.getUserFullName());
    }
}
