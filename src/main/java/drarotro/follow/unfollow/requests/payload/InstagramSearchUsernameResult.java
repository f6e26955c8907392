/*
 * user is null for an unknown user name, and CopyFollowers reports that as not found.
 */
package drarotro.follow.unfollow.requests.payload;

public class InstagramSearchUsernameResult extends InstagramStatusResult {
    public InstagramUserSummary user;
}
