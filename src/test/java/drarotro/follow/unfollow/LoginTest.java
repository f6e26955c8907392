/*
 * Checks MainActivity's log-in against InstagramServer: what a successful log-in stores and opens,
 * what an empty field or wrong password leaves behind, and how a saved account logs in again at
 * start unless it was marked logged out.
 */
package drarotro.follow.unfollow;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.activity.ActivityHome;
import drarotro.follow.unfollow.util.MyPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 log in, J1b auto log-in. */
public class LoginTest extends JobsBase {

    @Test
    public void logInStoresTheAccountAndOpensHome() throws Exception {
        MainActivity main = logIn("alice", "alice-pass");
        MyPreferences prefs = MyPreferences.getInstance(main);
        assertEquals("Alice Example", prefs.getUserFullName());
        assertEquals("alice-pass", prefs.getPassword());
        assertFalse(prefs.isLoggedOut());
        assertEquals(1L, AnalyticsApplication.getLogged_in_user().pk);
        assertEquals("alice", prefs.getAccList().getMyAccounts().get(0).getMyUserName());
        // After a successful log-in MainActivity finishes, so back does not return to the form.
        assertTrue(main.isFinishing());
        assertEquals("1 2 2 0", counts(scanned(main)));

        // Logging out and in again with the same account must keep a single saved account.
        prefs.setLoggedOut(true);
        logIn("alice", "alice-pass");
        assertEquals(1, prefs.getAccList().getMyAccounts().size());
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsTheForm() throws Exception {
        // An empty password is caught before any request: the toast is empty_fields and no user
        // name is stored.
        MainActivity main = logIn("alice", "");
        assertEquals(string(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        assertNull(MyPreferences.getInstance(main).getUserName());

        main = logIn("alice", "wrong");
        // The toast shows the message of the server's failed reply unchanged, and the form stays
        // open.
        assertEquals("The user name or password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savedAccountLogsInAgainAtStart() throws Exception {
        MyPreferences prefs = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserName("bob");
        prefs.setPassword("bob-pass");
        // With a saved user name and password, setup alone starts ActivityHome with loginagain
        // true, with no click on the form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertTrue(started.getBooleanExtra("loginagain", false));
        ActivityHome home = scanned(main);
        // bob follows alice and carol; alice, dave and erin follow bob
        assertEquals("1 1 2 0", counts(home));
        assertEquals("Bob Example", prefs.getUserFullName());

        // The logged-out flag overrides the saved credentials: no activity starts and the log-in
        // button stays visible.
        prefs.setLoggedOut(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
    }
}
