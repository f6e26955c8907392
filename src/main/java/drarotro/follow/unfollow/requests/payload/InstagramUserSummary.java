package drarotro.follow.unfollow.requests.payload;

/**
 * One account as the server lists it; the logged-in user comes in the same form.
 */
public class InstagramUserSummary {
    public long pk;
    public String username;
    public String full_name;
    public String profile_pic_url;
}
