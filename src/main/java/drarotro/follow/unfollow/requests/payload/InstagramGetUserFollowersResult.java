package drarotro.follow.unfollow.requests.payload;

import java.util.List;

/**
 * One page of followers or following. While big_list is set, next_max_id asks for the next page.
 */
public class InstagramGetUserFollowersResult extends InstagramStatusResult {
    public List<InstagramUserSummary> users;
    public boolean big_list;
    public String next_max_id;
}
