/*
 * Keeps messages in an insertion-ordered map under ids from a counter, so walking the key list
 * backwards gives newest first. The list handler applies the older_than and newer_than bounds and
 * the sender filter during that walk, and stops once limit items are found. Each message gets an
 * empty praise set when it is kept. forViewer adds the viewer's liked flag and the praise count to
 * clones of the message and its item. Uploads are stored through server.files and recorded under
 * the numeric id taken from the returned path, which a later posted form names as
 * uploaded_file:<id>. The handlers return without sending anything here when server.signedIn gives
 * null.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the kit server's circle and health praises: a person's circle messages page by
 * page (/api/v1/circle/users/{id}/messages, newest first, older_than and limit), posting one with
 * files sent before (/api/v1/uploads, multipart; the files are then served by FileRoutes),
 * deleting one (its sender only) and praising one (/api/v1/circle/messages/{id}/like), and the
 * praises of the signed-in user's walking (/api/v1/health/praises), which a test gives it. Every
 * message is in the network's one group (id 1), which each user has joined.
 */
public class CircleRoutes {
    private static final int GROUP_ID = 1;
    private final StandInServer server;
    private final Map<Integer, JSONObject> messages = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, JSONObject> uploads = new HashMap<Integer, JSONObject>();
    private final Map<String, List<JSONObject>> healthPraises = new HashMap<String, List<JSONObject>>();
    private int lastId;

    CircleRoutes(StandInServer server) {
        this.server = server;
        server.route("/api/v1/circle/users/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                list(request);
            }
        });
        server.route("/api/v1/circle/messages", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                message(request);
            }
        });
        server.route("/api/v1/uploads", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                upload(request);
            }
        });
        server.route("/api/v1/health/praises", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                StandInServer.User user = server.signedIn(request);
                if (user != null) {
                    request.send(200, items(healthPraises(user.loginName)));
                }
            }
        });
    }

    /** Keeps a message the user posted, with pictures of the given names; returns its id. */
    public synchronized int post(String loginName, String body, String... pictureNames) {
        JSONArray attachments = new JSONArray();
        for (String name : pictureNames) {
            attachments.add(keep(name, "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        }
        return keepMessage(server.user(loginName), body, attachments).getJSONObject("message").getIntValue("id");
    }

    /** The user's messages as kept, newest first. */
    public synchronized List<JSONObject> messagesOf(String loginName) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        int id = server.user(loginName).id;
        for (JSONObject message : messages.values()) {
            if (message.getJSONObject("message").getIntValue("sender_id") == id) {
                found.add(0, message);
            }
        }
        return found;
    }

    /** Someone praised the user's walking at the time ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized void praiseWalking(String loginName, String name, String time) {
        JSONObject praise = new JSONObject();
        praise.put("name", name);
        praise.put("image_url", "");
        praise.put("time", time);
        healthPraises(loginName).add(praise);
    }

    private List<JSONObject> healthPraises(String loginName) {
        if (!healthPraises.containsKey(loginName)) {
            healthPraises.put(loginName, new ArrayList<JSONObject>());
        }
        return healthPraises.get(loginName);
    }

    private synchronized void list(StandInServer.Request request) throws IOException {
        StandInServer.User user = server.signedIn(request);
        if (user == null) {
            return;
        }
        String[] parts = request.path().substring("/api/v1/circle/users/".length()).split("/");
        Map<String, String> query = request.query();
        int personId = Integer.parseInt(parts[0]);
        int olderThan = query.containsKey("older_than") ? Integer.parseInt(query.get("older_than")) : Integer.MAX_VALUE;
        int newerThan = query.containsKey("newer_than") ? Integer.parseInt(query.get("newer_than")) : -1;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
        List<JSONObject> page = new ArrayList<JSONObject>();
        List<Integer> ids = new ArrayList<Integer>(messages.keySet());
        for (int i = ids.size() - 1; i >= 0 && page.size() < limit; i--) {
            int id = ids.get(i);
            JSONObject message = messages.get(id);
            if (id < olderThan && id > newerThan && message.getJSONObject("message").getIntValue("sender_id") == personId) {
                page.add(forViewer(message, user.id));
            }
        }
        request.send(200, items(page));
    }

    private synchronized void message(StandInServer.Request request) throws IOException {
        StandInServer.User user = server.signedIn(request);
        if (user == null) {
            return;
        }
        String[] parts = request.path().substring("/api/v1/circle/messages".length()).split("/");
        if (parts.length <= 1 && "POST".equals(request.method())) {
            Map<String, List<String>> form = formValues(new String(request.body(), StandardCharsets.UTF_8));
            JSONArray attachments = new JSONArray();
            for (String key : values(form, "attachments[]")) {
                attachments.add(uploads.get(Integer.parseInt(key.substring("uploaded_file:".length()))));
            }
            List<String> body = values(form, "body");
            request.send(200, forViewer(keepMessage(user, body.isEmpty() ? "" : body.get(0), attachments), user.id).toJSONString());
            return;
        }
        JSONObject message = parts.length > 1 ? messages.get(Integer.parseInt(parts[1])) : null;
        if (message == null) {
            request.send(404, StandInServer.error("动态不存在"));
            return;
        }
        int id = message.getJSONObject("message").getIntValue("id");
        if (parts.length == 3 && "like".equals(parts[2])) {
            if ("POST".equals(request.method())) {
                likes.get(id).add(user.id);
            } else {
                likes.get(id).remove(user.id);
            }
            JSONObject reply = new JSONObject();
            reply.put("likes", likes.get(id).size());
            request.send(200, reply.toJSONString());
        } else if ("DELETE".equals(request.method())) {
            if (message.getJSONObject("message").getIntValue("sender_id") != user.id) {
                request.send(403, StandInServer.error("只能删除自己的动态"));
                return;
            }
            messages.remove(id);
            request.send(200, "{}");
        } else {
            request.send(405, StandInServer.error("不支持的请求"));
        }
    }

    private synchronized void upload(StandInServer.Request request) throws IOException {
        if (server.signedIn(request) == null) {
            return;
        }
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
        Map<String, byte[]> parts = Multipart.parse(request.body(), boundary);
        String name = new String(parts.get("[uploading][]data_file_name"), StandardCharsets.UTF_8);
        String lower = name.toLowerCase(Locale.ROOT);
        String contentType = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        request.send(200, keep(name, contentType, parts.get("[uploading][]data")).toJSONString());
    }

    /** Keeps a file (served by FileRoutes) and returns it as a message names its files. */
    private JSONObject keep(String name, String contentType, byte[] content) {
        String path = server.files.put(name, contentType, content);
        int id = Integer.parseInt(path.split("/")[4]);
        JSONObject file = new JSONObject();
        file.put("id", id);
        file.put("name", name);
        file.put("content_type", contentType);
        file.put("download_url", path);
        file.put("thumbnail_url", path);
        uploads.put(id, file);
        return file;
    }

    private JSONObject keepMessage(StandInServer.User sender, String body, JSONArray attachments) {
        int id = ++lastId;
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("body", body);
        item.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date()));
        item.put("sender_id", sender.id);
        item.put("sender_name", sender.name);
        item.put("sender_avatar_url", "");
        item.put("attachments", attachments);
        JSONObject group = new JSONObject();
        group.put("id", GROUP_ID);
        group.put("name", "全体同事");
        JSONObject message = new JSONObject();
        message.put("message", item);
        message.put("group", group);
        message.put("replies", new JSONArray());
        messages.put(id, message);
        likes.put(id, new HashSet<Integer>());
        return message;
    }

    /** The message as the viewer sees it: its praises and whether the viewer gave one. */
    private JSONObject forViewer(JSONObject message, int viewerId) {
        JSONObject copy = (JSONObject) message.clone();
        JSONObject item = (JSONObject) message.getJSONObject("message").clone();
        int id = item.getIntValue("id");
        item.put("liked", likes.get(id).contains(viewerId));
        JSONObject stats = new JSONObject();
        stats.put("updates", 0);
        stats.put("likes", likes.get(id).size());
        JSONObject thread = new JSONObject();
        thread.put("stats", stats);
        copy.put("message", item);
        copy.put("thread", thread);
        return copy;
    }

    private static String items(List<JSONObject> list) {
        JSONObject reply = new JSONObject();
        reply.put("items", list);
        return reply.toJSONString();
    }

    private static List<String> values(Map<String, List<String>> form, String name) {
        return form.containsKey(name) ? form.get(name) : new ArrayList<String>();
    }

    /** A form body whose names may repeat. */
    private static Map<String, List<String>> formValues(String body) throws IOException {
        Map<String, List<String>> form = new HashMap<String, List<String>>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!form.containsKey(key)) {
                form.put(key, new ArrayList<String>());
            }
            form.get(key).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** A multipart/form-data body's parts by name. */
    static class Multipart {
        static Map<String, byte[]> parse(byte[] body, String boundary) {
            Map<String, byte[]> parts = new HashMap<String, byte[]>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
