package drarotro.follow.unfollow.requests;

/**
 * One call to the server: its HTTP method, its path under the base URL, and the class its JSON
 * answer is read into.
 */
public abstract class InstagramRequest<T> {
    public final String method;
    public final String path;
    public final Class<T> resultClass;

    protected InstagramRequest(String method, String path, Class<T> resultClass) {
        this.method = method;
        this.path = path;
        this.resultClass = resultClass;
    }
}
