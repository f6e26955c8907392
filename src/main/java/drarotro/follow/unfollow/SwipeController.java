package drarotro.follow.unfollow;

/**
 * FragmentWhiteList declares a field of this type and never uses it.
 */
public class SwipeController {
}
