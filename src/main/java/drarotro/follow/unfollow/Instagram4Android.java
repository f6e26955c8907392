/*
 * Sends form-encoded or bodiless HTTP requests and reads each JSON answer into a result class with
 * Gson. The client is built with a user name and password. setup() must run first because it sets
 * the base URL, which every request is built on. login() then posts the credentials, and the
 * session cookie from that answer goes out on every later sendRequest call. Both paths run through
 * one private send method, which also replaces the stored cookie whenever an answer sets a new
 * one.
 */
package drarotro.follow.unfollow;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import drarotro.follow.unfollow.requests.InstagramRequest;
import drarotro.follow.unfollow.requests.payload.InstagramLoginResult;

/**
 * The app's client of Instagram's private API. It sends each request to the base URL of the system
 * property instagram.api, keeps the session cookie that the log-in sets, and reads the JSON
 * answers, refusals included, into the request's result class.
 */
public class Instagram4Android {
    /**
     * The credentials are read only by login(), so one client is tied to one account.
     */
    private final String username;
    private final String password;
    /**
     * This is null until setup() runs; a request made before then would build its URL from the
     * string "null".
     */
    private String baseUrl;
    /**
     * The cookie is the name=value pair taken from the last Set-Cookie header. It is resent on
     * each request.
     */
    private String cookie;

    private Instagram4Android(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads the base URL and starts without a session.
     */
    public void setup() {
        // The property lets the base URL be pointed elsewhere, for example at a local test server.
        // Each path is appended to it directly, so the base URL must end with a slash.
        baseUrl = System.getProperty("instagram.api", "https://i.instagram.com/api/v1/");
        // Clearing the cookie means that calling setup() again starts a fresh session.
        cookie = null;
    }

    public InstagramLoginResult login() throws IOException {
        // Both values are URL-encoded, so characters such as & or = in a password cannot split the
        // form.
        String form = "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        return send("POST", "accounts/login/", form, InstagramLoginResult.class);
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        return send(request.method, request.path, null, request.resultClass);
    }

    /**
     * Only login() passes a form, so every InstagramRequest is sent without a body.
     */
    private <T> T send(String method, String path, String form, Class<T> resultClass) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        // Answers with status 400 or above are read from the error stream. This way a refusal is
        // still parsed, and its status and message reach the caller instead of causing an
        // exception.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String setCookie = connection.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Only the part before the first semicolon is kept; for example, "sid=abc; Path=/" is
            // stored as "sid=abc".
            cookie = setCookie.split(";")[0];
        }
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            // The finally block closes the reader and disconnects even when Gson throws, so no
            // connection is left open.
            return new Gson().fromJson(reader, resultClass);
        } finally {
            reader.close();
            connection.disconnect();
        }
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            return new Instagram4Android(username, password);
        }
    }
}
