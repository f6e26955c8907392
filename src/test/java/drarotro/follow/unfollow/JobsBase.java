package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;
import java.util.concurrent.Callable;

import drarotro.follow.unfollow.activity.ActivityHome;
import stub.InstagramServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server for each test and drives the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobsBase {
    protected InstagramServer server;

    @Before
    public void startServer() throws Exception {
        server = new InstagramServer("stubs/instagram/accounts.json");
        System.setProperty("instagram.api", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Fills in and sends MainActivity's form, and waits for the activity it starts or a toast. */
    protected static MainActivity logIn(String userName, String password) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) main.findViewById(R.id.etPassword)).setText(password);
        ShadowToast.reset();
        main.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return main;
    }

    /** Starts the activity of the intent that this one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the home screen that the activity started and waits until its scan is shown. */
    protected static ActivityHome scanned(Activity from) throws Exception {
        final ActivityHome home = next(from, ActivityHome.class);
        waitFor(() -> home.findViewById(R.id.pBar).getVisibility() == View.GONE);
        return home;
    }

    /** Chooses a drawer item of the home screen. */
    protected static void select(ActivityHome home, int item) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /** The home screen's card at this place: non-followers, mutual, fans, whitelist, copy. */
    protected static View card(Activity home, int index) {
        return ((LinearLayout) home.findViewById(R.id.parentList)).getChildAt(index);
    }

    /** The counts of non-followers, mutual followers, fans and the whitelist. */
    protected static String counts(Activity home) {
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            counts.append(i == 0 ? "" : " ").append(((TextView) card(home, i).findViewById(R.id.count)).getText());
        }
        return counts.toString();
    }

    /** The list of a screen or fragment, laid out. */
    private static RecyclerView list(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.listUser);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String userName(View row) {
        return ((TextView) row.findViewById(R.id.tvUserName)).getText().toString();
    }

    /** The user names of a list's rows, sorted. */
    protected static String rows(View root) {
        RecyclerView list = list(root);
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(userName(list.getChildAt(i)));
        }
        return String.join(",", names);
    }

    /** Taps the button of the row of this user. */
    protected static void tapRow(View root, String userName) {
        RecyclerView list = list(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (userName(list.getChildAt(i)).equals(userName)) {
                list.getChildAt(i).findViewById(R.id.btnAction).performClick();
                return;
            }
        }
        fail("no row " + userName);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
