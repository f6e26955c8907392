package drarotro.follow.unfollow.requests.payload;

/**
 * Named by ActivityHome as a field's type only; nothing reads or fills it.
 */
public class InstagramCurrentUserResult extends InstagramStatusResult {
}
