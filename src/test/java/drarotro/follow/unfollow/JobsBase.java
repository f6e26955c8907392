package drarotro.follow.unfollow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

    /** The home screen's card at this place: non-followers, mutual, fans, whitelist, copy. */
    protected static View card(Activity home, int index) {
        return ((LinearLayout) home.findViewById(R.id.parentList)).getChildAt(index);
    }

    protected static String count(Activity home, int index) {
        return ((TextView) card(home, index).findViewById(R.id.count)).getText().toString();
    }

    /** The user names of a list screen's rows. */
    protected static String rows(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.listUser);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.tvUserName)).getText());
        }
        return names.toString();
    }

    /** Taps the button of a list screen's row. */
    protected static void tapRow(View root, int index) {
        rows(root);
        ((RecyclerView) root.findViewById(R.id.listUser)).getChildAt(index).findViewById(R.id.btnAction).performClick();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
