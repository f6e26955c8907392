package drarotro.follow.unfollow;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import drarotro.follow.unfollow.activity.ActivityHome;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, outside the default test run: logs in through MainActivity's form against
 * the replacement server and prints the home screen after the scan.
 * mvn -q test -Dtest=StartApp [-Dusername=alice -Dpassword=alice-pass]
 */
public class StartApp extends JobsBase {
    @Test
    public void start() throws Exception {
        MainActivity main = logIn(System.getProperty("username", "alice"), System.getProperty("password", "alice-pass"));
        if (shadowOf(main).peekNextStartedActivity() == null) {
            System.out.println("Log-in refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        ActivityHome home = scanned(main);
        System.out.println(text(root(home), R.id.tvUserEmail) + " (" + text(root(home), R.id.tvUserName) + ")");
        for (int i = 0; i < 5; i++) {
            View card = card(home, i);
            boolean counted = card.findViewById(R.id.count).getVisibility() == View.VISIBLE;
            System.out.println(text(card, R.id.text1) + ": " + text(card, R.id.text2) + (counted ? ": " + text(card, R.id.count) : ""));
        }
    }
}
