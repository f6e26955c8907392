/*
 * Serves a JSON API from memory over the JDK's HTTP server: a POST to accounts/login checks the
 * password and sets a sessionid cookie, and every other request needs that cookie. It then pages a
 * user's following or followers, where max_id is the offset of the next page, looks a user up by
 * name, or adds a follow. handle is synchronized, so a test holding the server's monitor holds
 * every request until it lets go.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for Instagram's private API, for the tests and the start example: the JDK's HTTP
 * server on a free loopback port, the accounts of a JSON file, the state in memory, and pages of
 * PAGE_SIZE users.
 */
public class InstagramServer {
    static final int PAGE_SIZE = 2;

    static class Account {
        long pk;
        String username, password, full_name, profile_pic_url;
        List<String> follows;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    /** Requests whose path and query contain this text get their connection closed unanswered. */
    public volatile String down;

    public InstagramServer(String accountsFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(accountsFile))) {
            for (Account account : gson.fromJson(reader, Account[].class)) {
                accounts.put(account.username, account);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the system property instagram.api. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean follows(String username, String other) {
        return accounts.get(username).follows.contains(other);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (down != null && exchange.getRequestURI().toString().contains(down)) {
            exchange.close();
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String query = exchange.getRequestURI().getQuery();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post && path[0].equals("accounts") && path[1].equals("login")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            Account account = accounts.get(form.get("username"));
            if (account == null || !account.password.equals(form.get("password"))) {
                reply(exchange, 400, fail("The user name or password you entered is incorrect."));
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, account);
            exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
            Map<String, Object> answer = ok();
            answer.put("logged_in_user", summary(account));
            reply(exchange, 200, answer);
            return;
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Account self = cookie == null ? null : sessions.get(cookie.replaceFirst("^sessionid=", ""));
        if (self == null) {
            reply(exchange, 403, fail("login_required"));
        } else if (!post && path.length == 3 && path[0].equals("friendships")
                && (path[2].equals("following") || path[2].equals("followers"))) {
            Account account = byPk(path[1]);
            if (account == null) {
                reply(exchange, 404, fail("User not found"));
                return;
            }
            List<Account> all = new ArrayList<>();
            for (Account other : accounts.values()) {
                if (path[2].equals("following") ? account.follows.contains(other.username)
                        : other.follows.contains(account.username)) {
                    all.add(other);
                }
            }
            int start = query != null && query.startsWith("max_id=") ? Integer.parseInt(query.substring(7)) : 0;
            int end = Math.min(start + PAGE_SIZE, all.size());
            List<Map<String, Object>> users = new ArrayList<>();
            for (Account other : all.subList(start, end)) {
                users.add(summary(other));
            }
            Map<String, Object> answer = ok();
            answer.put("users", users);
            answer.put("big_list", end < all.size());
            if (end < all.size()) {
                answer.put("next_max_id", String.valueOf(end));
            }
            reply(exchange, 200, answer);
        } else if (!post && path.length == 3 && path[0].equals("users") && path[2].equals("usernameinfo")) {
            Account account = accounts.get(path[1]);
            if (account == null) {
                reply(exchange, 404, fail("User not found"));
                return;
            }
            Map<String, Object> answer = ok();
            answer.put("user", summary(account));
            reply(exchange, 200, answer);
        } else if (post && path.length == 3 && path[0].equals("friendships") && path[1].equals("create")) {
            Account account = byPk(path[2]);
            if (account == null) {
                reply(exchange, 404, fail("User not found"));
                return;
            }
            if (!self.follows.contains(account.username)) {
                self.follows.add(account.username);
            }
            reply(exchange, 200, ok());
        } else {
            reply(exchange, 404, fail("Unknown request"));
        }
    }

    private Account byPk(String pk) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.pk).equals(pk)) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> summary(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("pk", account.pk);
        user.put("username", account.username);
        user.put("full_name", account.full_name);
        user.put("profile_pic_url", account.profile_pic_url);
        return user;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        return answer;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "fail");
        answer.put("message", message);
        return answer;
    }

    private void reply(HttpExchange exchange, int code, Map<String, Object> answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
