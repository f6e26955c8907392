/*
 * Keeps the state that the app's screens share for as long as the process lives. It holds the
 * logged-in client and user, and the last scan's followers and following, each mapped by user
 * name, plus sets of names derived from them. MainActivity stores the client and user after a
 * successful log-in, and ActivityNonFollowers reads the client to send its requests.
 * ActivityNonFollowers also turns a name set into list rows by looking each name up in one of the
 * maps.
 */
package drarotro.follow.unfollow;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.Set;

import drarotro.follow.unfollow.requests.payload.InstagramUserSummary;

/**
 * Holds what the screens share: the logged-in client and user, and the last scan's maps of
 * followers and following by user name, and name sets.
 */
public class AnalyticsApplication extends Application {
    /**
     * This field is static, so the getter works without an Application instance, while the setter
     * is an instance method.
     */
    private static InstagramUserSummary logged_in_user;
    private Instagram4Android instagram4Android;
    /**
     * Both maps are keyed by user name. ActivityNonFollowers looks up each name from a set here,
     * so a set must only hold names that its paired map contains.
     */
    private Map<String, InstagramUserSummary> followersMap, followingMap;
    /**
     * The non-followers screen pairs retained_copy_following with the following map, the mutual
     * screen pairs mutual_following with the following map, and the remaining list screen pairs
     * retained_copy_followed with the followers map. All of these fields are null until set, and
     * ActivityNonFollowers iterates them without checking.
     */
    private Set<String> mutual_following, retained_copy_following, retained_copy_followed;

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static InstagramUserSummary getLogged_in_user() {
        return logged_in_user;
    }

    public void setLogged_in_user(InstagramUserSummary user) {
        logged_in_user = user;
    }

    public Instagram4Android getInstagram4Android() {
        return instagram4Android;
    }

    public void setInstagram4Android(Instagram4Android instagram4Android) {
        this.instagram4Android = instagram4Android;
    }

    public Map<String, InstagramUserSummary> getFollowersMap() {
        return followersMap;
    }

    public void setFollowersMap(Map<String, InstagramUserSummary> followersMap) {
        this.followersMap = followersMap;
    }

    public Map<String, InstagramUserSummary> getFollowingMap() {
        return followingMap;
    }

    public void setFollowingMap(Map<String, InstagramUserSummary> followingMap) {
        this.followingMap = followingMap;
    }

    public Set<String> getMutual_following() {
        return mutual_following;
    }

    public void setMutual_following(Set<String> mutual_following) {
        this.mutual_following = mutual_following;
    }

    public Set<String> getRetained_copy_following() {
        return retained_copy_following;
    }

    public void setRetained_copy_following(Set<String> retained_copy_following) {
        this.retained_copy_following = retained_copy_following;
    }

    public Set<String> getRetained_copy_followed() {
        return retained_copy_followed;
    }

    public void setRetained_copy_followed(Set<String> retained_copy_followed) {
        this.retained_copy_followed = retained_copy_followed;
    }
}
