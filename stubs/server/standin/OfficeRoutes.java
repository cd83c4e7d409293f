package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The office server's part of the stand-in (paths under /office): its sign-in, which checks
 * secretKey = MD5(loginName + the app's shared key) for a user of the kit server's list and opens
 * a session (a cookie); the user's roles; tasks and their counts; notices. It holds what a test or
 * the start example gives it.
 */
public class OfficeRoutes {
    static final String BASE = "/office";
    private final StandInServer server;
    private final String sharedKey;
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, List<String>> roles = new HashMap<String, List<String>>();
    private final List<JSONObject> tasks = new ArrayList<JSONObject>();
    private final List<JSONObject> notices = new ArrayList<JSONObject>();
    private int lastNoticeId;

    OfficeRoutes(StandInServer server, String sharedKey) {
        this.server = server;
        this.sharedKey = sharedKey;
        server.route(BASE + "/app/login", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                login(request);
            }
        });
        server.route(BASE + "/app/user/roles", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    List<String> granted = roles.get(user);
                    request.send(200, JSONArray.toJSONString(granted != null ? granted : new ArrayList<String>()));
                }
            }
        });
        server.route(BASE + "/app/user/info", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    JSONObject info = new JSONObject();
                    info.put("userId", user);
                    info.put("userName", server.nameOf(user));
                    info.put("personName", server.nameOf(user));
                    info.put("departmentPost", posts.get(user));
                    request.send(200, info.toJSONString());
                }
            }
        });
        server.route(BASE + "/app/task/counts", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    Map<String, Integer> counts = taskCounts();
                    int newNotices = 0;
                    for (JSONObject notice : notices) {
                        newNotices += notice.getIntValue("isNew");
                    }
                    counts.put("通知", newNotices);
                    request.send(200, JSONObject.toJSONString(counts));
                }
            }
        });
        server.route(BASE + "/app/task/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) == null) {
                    return;
                }
                String type = request.path().substring((BASE + "/app/task/list").length());
                if (type.isEmpty()) {
                    request.send(200, JSONObject.toJSONString(taskCounts()));
                    return;
                }
                JSONArray list = new JSONArray();
                for (JSONObject task : tasks) {
                    if (type.substring(1).equals(task.getString("sourceType"))) {
                        list.add(task);
                    }
                }
                request.send(200, list.toJSONString());
            }
        });
        server.route(BASE + "/app/task/detail/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) == null) {
                    return;
                }
                String id = request.path().substring((BASE + "/app/task/detail/").length());
                for (JSONObject task : tasks) {
                    if (id.equals(task.getString("id"))) {
                        request.send(200, task.toJSONString());
                        return;
                    }
                }
                request.send(404, StandInServer.error("no such task"));
            }
        });
        server.route(BASE + "/app/notice/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    request.send(200, JSONArray.toJSONString(notices));
                }
            }
        });
        server.route(BASE + "/app/notice/view/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String id = request.path().substring((BASE + "/app/notice/view/").length());
                for (JSONObject notice : notices) {
                    if (id.equals(notice.getString("noticeId"))) {
                        request.sendHtml(200, "<html><head><title>" + notice.getString("noticeName")
                                + "</title></head><body>" + notice.getString("noticeContent") + "</body></html>");
                        return;
                    }
                }
                request.send(404, StandInServer.error("no such notice"));
            }
        });
    }

    /** Gives the user (a login name of the kit server's users) these role codes. */
    public synchronized void grantRoles(String loginName, String... codes) {
        List<String> list = new ArrayList<String>();
        for (String code : codes) {
            list.add(code);
        }
        roles.put(loginName, list);
    }

    /** Adds a task of a category (its source type, e.g. "公文"); returns its id. */
    public synchronized String addTask(String category, String name, String type, String created,
                                       String deadline, String auditCode) {
        JSONObject task = new JSONObject();
        String id = String.valueOf(tasks.size() + 1);
        task.put("id", id);
        task.put("sourceType", category);
        task.put("taskName", name);
        task.put("taskType", type);
        task.put("createDate", created);
        task.put("deadlineDate", deadline);
        task.put("auditCode", auditCode);
        tasks.add(task);
        return id;
    }

    /** Adds a notice; isNew 1 for one the user has not read. Returns its id. */
    public synchronized String addNotice(String name, String content, String created, int isNew) {
        JSONObject notice = new JSONObject();
        String id = String.valueOf(++lastNoticeId);
        notice.put("noticeId", id);
        notice.put("noticeName", name);
        notice.put("noticeContent", content);
        notice.put("createtime", created);
        notice.put("isNew", isNew);
        notices.add(notice);
        return id;
    }

    /** The notice list itself, for MessageRoutes, which saves, changes and removes notices (lock this). */
    List<JSONObject> notices() {
        return notices;
    }

    private synchronized Map<String, Integer> taskCounts() {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JSONObject task : tasks) {
            String category = task.getString("sourceType");
            counts.put(category, counts.containsKey(category) ? counts.get(category) + 1 : 1);
        }
        return counts;
    }

    private synchronized void login(StandInServer.Request request) throws IOException {
        Map<String, String> form = request.form();
        String loginName = form.get("username");
        JSONObject reply = new JSONObject();
        if (loginName != null && server.hasUser(loginName) && md5(loginName + sharedKey).equals(form.get("secretKey"))) {
            String session = UUID.randomUUID().toString();
            sessions.put(session, loginName);
            request.exchange.getResponseHeaders().add("Set-Cookie", "OFFICE_SESSION=" + session + "; Path=/");
            reply.put("success", true);
            reply.put("userName", server.nameOf(loginName));
        } else {
            reply.put("success", false);
            reply.put("message", "登录失败");
        }
        request.send(200, reply.toJSONString());
    }

    /** The signed-in user of the request's session; a request without one gets 401. */
    synchronized String user(StandInServer.Request request) throws IOException {
        String cookies = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("OFFICE_SESSION") && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        request.send(401, StandInServer.error("not signed in"));
        return null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<String, String> posts = new HashMap<String, String>();

    /** Gives the user (a login name of the kit server's users) a post, which the user's info carries. */
    public synchronized void setPost(String loginName, String post) {
        posts.put(loginName, post);
    }
}
