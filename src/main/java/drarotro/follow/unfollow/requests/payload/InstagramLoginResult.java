/*
 * The answer to the log-in request. logged_in_user is absent when the server refuses, and
 * MainActivity then shows the inherited message instead.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramLoginResult extends InstagramStatusResult {
    private InstagramUserSummary logged_in_user;

    public InstagramUserSummary getLogged_in_user() {
        return logged_in_user;
    }
}
