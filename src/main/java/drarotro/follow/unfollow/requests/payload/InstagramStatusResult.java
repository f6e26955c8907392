package drarotro.follow.unfollow.requests.payload;

/**
 * What every answer of the server carries: status "ok" or "fail", and a message when it fails.
 */
public class InstagramStatusResult {
    public String status;
    public String message;
}
