package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramStatusResult;

/**
 * The logged-in account follows the user with this pk.
 */
public class InstagramFollowRequest extends InstagramRequest<InstagramStatusResult> {
    public InstagramFollowRequest(long userId) {
        super("POST", "friendships/create/" + userId + "/", InstagramStatusResult.class);
    }
}
