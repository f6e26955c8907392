package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;

/**
 * The first page of a user's followers, or with maxId the page that starts there.
 */
public class InstagramGetUserFollowersRequest extends InstagramRequest<InstagramGetUserFollowersResult> {
    public InstagramGetUserFollowersRequest(Long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowersRequest(Long userId, String maxId) {
        super("GET", "friendships/" + userId + "/followers/" + (maxId == null ? "" : "?max_id=" + maxId),
                InstagramGetUserFollowersResult.class);
    }
}
