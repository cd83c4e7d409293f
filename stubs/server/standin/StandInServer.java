package standin;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.garvanix.office.common.Config;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the kit's server (sign-in
 * with OAuth2 tokens, the signed-in user) and the office server (OfficeRoutes, under /office). It
 * keeps what it is given in memory and answers from it; it serves only the paths the app calls.
 * Sign-in is a plain stand-in: it accepts the users a test or the start example gives it.
 *
 * It listens on 127.0.0.1 at the port of the app's own setting (mx_server_host).
 */
public class StandInServer {
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> accessTokens = new HashMap<String, User>();
    private final Map<String, User> refreshTokens = new HashMap<String, User>();
    private final AtomicInteger counter = new AtomicInteger();
    /** The office server's part. */
    public final OfficeRoutes office;
    /** The office server's account part (password) and the files it serves. */
    public final AccountRoutes account;
    /** Registration and password reset. */
    public final RegisterRoutes register;
    /** The office server's appointments, leaders' outings and plans. */
    public final AppointmentRoutes appointments;
    /** The kit server's files. */
    public final FileRoutes files;
    /** The assessment server's part. */
    public final AssessmentRoutes assessment;
    /** The home tab's lists (office server) and the kit server's news. */
    public final NewsRoutes news;
    /** The office server's messages, departments and notices saved by the app. */
    public final MessageRoutes messages;
    /** The kit server's schedules. */
    public final ScheduleRoutes schedules;
    /** The attendance server's part. */
    public final ClockRoutes clock;
    /** The kit server's conversations and pushes. */
    public final PushRoutes push;
    /** The kit server's conversations: messages sent, groups made, uploads, users. */
    public final ConversationRoutes conversations;
    /** The kit server's circle and health praises. */
    public final CircleRoutes circle;
    /** The kit server's web pages. */
    public final WebRoutes web;

    static class User {
        final int id;
        final String loginName;
        final String password;
        final String name;

        User(int id, String loginName, String password, String name) {
            this.id = id;
            this.loginName = loginName;
            this.password = password;
            this.name = name;
        }
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/oauth2/token", new Route() {
            public void handle(Request request) throws IOException {
                token(request);
            }
        });
        route("/api/v1/users/identify", new Route() {
            public void handle(Request request) throws IOException {
                User user = signedIn(request);
                if (user != null) {
                    request.send(200, account(user).toJSONString());
                }
            }
        });
        office = new OfficeRoutes(this, Config.LOGIN_MIYAO);
        account = new AccountRoutes(this);
        register = new RegisterRoutes(this);
        appointments = new AppointmentRoutes(this);
        files = new FileRoutes(this);
        assessment = new AssessmentRoutes(this);
        news = new NewsRoutes(this);
        messages = new MessageRoutes(this);
        schedules = new ScheduleRoutes(this);
        clock = new ClockRoutes(this);
        push = new PushRoutes(this);
        conversations = new ConversationRoutes(this);
        circle = new CircleRoutes(this);
        web = new WebRoutes(this);
        server.start();
    }

    /** Starts the server at the port the app's kit server setting names. */
    public static StandInServer start(Context context) throws IOException {
        return new StandInServer(Uri.parse(ResourceUtil.getConfString(context, "mx_server_host")).getPort());
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String loginName, String password, String name) {
        users.put(loginName, new User(users.size() + 1, loginName, password, name));
    }

    synchronized boolean hasUser(String loginName) {
        return users.containsKey(loginName);
    }

    synchronized boolean hasPassword(String loginName, String password) {
        return users.containsKey(loginName) && users.get(loginName).password.equals(password);
    }

    /** The user's new password, for the kit sign-in as well. */
    synchronized void setPassword(String loginName, String password) {
        User user = users.get(loginName);
        users.put(loginName, new User(user.id, loginName, password, user.name));
    }

    synchronized User user(String loginName) {
        return users.get(loginName);
    }

    synchronized String nameOf(String loginName) {
        return users.get(loginName).name;
    }

    /** Every access token given out stops being accepted (they expired); refresh tokens stay. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Every token given out stops being accepted, so the user has to sign in again. */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    private synchronized void token(Request request) throws IOException {
        Map<String, String> form = request.form();
        User user = null;
        if ("password".equals(form.get("grant_type"))) {
            User candidate = users.get(form.get("username"));
            if (candidate != null && candidate.password.equals(form.get("password"))) {
                user = candidate;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.remove(form.get("refresh_token"));
        }
        if (user == null) {
            request.send(400, error("用户名或密码错误"));
            return;
        }
        int n = counter.incrementAndGet();
        String access = "access-" + n;
        String refresh = "refresh-" + n;
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JSONObject reply = new JSONObject();
        reply.put("access_token", access);
        reply.put("token_type", "bearer");
        reply.put("expires_in", 7200);
        reply.put("refresh_token", refresh);
        reply.put("mqtt_password", "mqtt-" + n);
        request.send(200, reply.toJSONString());
    }

    /** The user the request's Bearer token belongs to; a request without a valid one gets 401. */
    synchronized User signedIn(Request request) throws IOException {
        String authorization = request.exchange.getRequestHeaders().getFirst("Authorization");
        User user = authorization == null ? null : accessTokens.get(authorization.replace("Bearer ", ""));
        if (user == null) {
            request.send(401, error("token is invalid"));
        }
        return user;
    }

    private static JSONObject account(User user) {
        JSONObject identity = new JSONObject();
        identity.put("id", user.id);
        identity.put("network_id", 1);
        identity.put("name", user.name);
        identity.put("joined_groups", java.util.Collections.singletonList("1"));
        JSONObject account = new JSONObject();
        account.put("account_id", user.id);
        account.put("login_name", user.loginName);
        account.put("name", user.name);
        account.put("avatar_url", "");
        account.put("current_identity", identity);
        return account;
    }

    static String error(String message) {
        JSONObject errors = new JSONObject();
        errors.put("message", message);
        JSONObject body = new JSONObject();
        body.put("errors", errors);
        return body.toJSONString();
    }

    interface Route {
        void handle(Request request) throws IOException;
    }

    void route(String path, final Route route) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange);
                try {
                    route.handle(request);
                } catch (RuntimeException e) {
                    request.send(500, error(String.valueOf(e)));
                }
            }
        });
    }

    /** One request: its query and form parameters, and the reply. */
    static class Request {
        final HttpExchange exchange;
        private Map<String, String> form;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String method() {
            return exchange.getRequestMethod();
        }

        String path() {
            return exchange.getRequestURI().getPath();
        }

        Map<String, String> query() {
            return decode(exchange.getRequestURI().getRawQuery());
        }

        Map<String, String> form() throws IOException {
            if (form == null) {
                form = decode(new String(body(), StandardCharsets.UTF_8));
            }
            return form;
        }

        byte[] body() throws IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        void sendHtml(int status, String body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            write(status, body);
        }

        void send(int status, String body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            write(status, body);
        }

        private void write(int status, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accepted != null && accepted.contains("gzip") && bytes.length > 0) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(bytes);
                gzip.close();
                bytes = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static Map<String, String> decode(String encoded) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            if (encoded == null || encoded.isEmpty()) {
                return values;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return values;
        }
    }

    /** The user with the id (as the kit knows them), or null. */
    synchronized User userWithId(int id) {
        for (User user : users.values()) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }
}
