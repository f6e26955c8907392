package drarotro.follow.unfollow.requests;

import drarotro.follow.unfollow.requests.payload.InstagramGetUserFollowersResult;

/**
 * The first page of a user's following, or with maxId the page that starts there.
 */
public class InstagramGetUserFollowingRequest extends InstagramRequest<InstagramGetUserFollowersResult> {
    public InstagramGetUserFollowingRequest(Long userId) {
        this(userId, null);
    }

    public InstagramGetUserFollowingRequest(Long userId, String maxId) {
        super("GET", "friendships/" + userId + "/following/" + (maxId == null ? "" : "?max_id=" + maxId),
                InstagramGetUserFollowersResult.class);
    }
}
