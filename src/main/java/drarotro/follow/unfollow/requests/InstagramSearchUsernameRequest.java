package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramSearchUsernameResult;

/**
 * Looks an account up by its user name.
 */
public class InstagramSearchUsernameRequest extends InstagramRequest<InstagramSearchUsernameResult> {
    public InstagramSearchUsernameRequest(String username) {
        super("GET", "users/" + username + "/usernameinfo/", InstagramSearchUsernameResult.class);
    }
}
