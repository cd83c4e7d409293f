package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the kit server's conversations, for the signed-in user: a message sent to a
 * conversation (POST /api/v1/conversations/{id}/messages) or to people with no conversation yet
 * (POST /api/v1/conversations/messages with user_ids, which makes their conversation), a group
 * conversation made (POST /api/v1/conversations with user_ids), a file uploaded to send
 * (POST /api/v1/uploaded_files, the kit's multipart fields; the file is then served as FileRoutes
 * serves files) and a user (GET /api/v1/users/{id}). It keeps the messages by conversation and
 * answers with them as the kit reads messages and conversations (the beans' field names). A file
 * message names its file as "uploaded_file:<id>" (or voice_file, original_image).
 */
public class ConversationRoutes {
    private final StandInServer server;
    private final Map<Integer, JSONObject> conversations = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, List<JSONObject>> messages = new LinkedHashMap<Integer, List<JSONObject>>();
    private int nextConversationID = 9001;
    private int nextMessageID = 70001;

    ConversationRoutes(StandInServer server) {
        this.server = server;
        server.route("/api/v1/conversations", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                conversation(request);
            }
        });
        server.route("/api/v1/uploaded_files", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                upload(request);
            }
        });
        server.route("/api/v1/users/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                user(request);
            }
        });
    }

    /** The messages the conversation got, oldest first. */
    public synchronized List<JSONObject> messages(int conversationID) {
        List<JSONObject> list = messages.get(conversationID);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** The conversations made here (groups, and those of messages sent to people). */
    public synchronized List<JSONObject> conversations() {
        return new ArrayList<JSONObject>(conversations.values());
    }

    void conversation(StandInServer.Request request) throws IOException {
        StandInServer.User user = server.signedIn(request);
        if (user == null) {
            return;
        }
        String path = request.path();
        Map<String, String> form = request.form();
        synchronized (this) {
            if ("/api/v1/conversations".equals(path)) {
                request.send(200, create(user, form.get("user_ids"), true).toJSONString());
            } else if ("/api/v1/conversations/messages".equals(path)) {
                JSONObject conversation = create(user, form.get("user_ids"), false);
                JSONObject reply = new JSONObject();
                reply.put("references", new JSONArray(Arrays.<Object>asList(conversation)));
                reply.put("items", new JSONArray(Arrays.<Object>asList(store(user, conversation.getIntValue("conversation_id"), form))));
                request.send(200, reply.toJSONString());
            } else if (path.matches("/api/v1/conversations/-?\\d+/messages")) {
                int id = Integer.parseInt(path.split("/")[4]);
                request.send(200, store(user, id, form).toJSONString());
            } else {
                request.send(404, StandInServer.error("not found"));
            }
        }
    }

    /** A conversation of the user and the people (their ids joined with commas). */
    private JSONObject create(StandInServer.User user, String userIDs, boolean group) {
        List<String> members = new ArrayList<String>();
        members.add(String.valueOf(user.id));
        for (String id : userIDs.split(",")) {
            if (id.trim().length() > 0 && !members.contains(id.trim())) {
                members.add(id.trim());
            }
        }
        JSONObject conversation = new JSONObject();
        conversation.put("conversation_id", nextConversationID++);
        conversation.put("creator_id", user.id);
        conversation.put("interlocutor_user_ids", join(members));
        conversation.put("multi_user", String.valueOf(group || members.size() > 2));
        conversation.put("update_at", String.valueOf(System.currentTimeMillis()));
        conversations.put(conversation.getIntValue("conversation_id"), conversation);
        return conversation;
    }

    private JSONObject store(StandInServer.User user, int conversationID, Map<String, String> form) {
        JSONObject message = new JSONObject();
        message.put("message_id", nextMessageID++);
        message.put("conversation_id", conversationID);
        message.put("sender_id", user.id);
        message.put("message_type", form.get("message_type"));
        message.put("created_at", String.valueOf(System.currentTimeMillis()));
        message.put("local_id", form.get("local_id"));
        if (form.containsKey("body")) {
            message.put("body_text", form.get("body"));
        }
        if (form.containsKey("graph")) {
            message.put("graph_json", form.get("graph"));
        }
        String attached = form.get("attached");
        if (attached != null && attached.contains(":")) {
            int fileID = Integer.parseInt(attached.substring(attached.indexOf(':') + 1));
            message.put("file_id", fileID);
            JSONObject file = server.files.describe(fileID);
            if (file != null) {
                message.put("name", file.getString("name"));
                message.put("size", file.getIntValue("size"));
                message.put("content_type", file.getString("content_type"));
                message.put("download_url", file.getString("download_url"));
            }
        }
        List<JSONObject> list = messages.get(conversationID);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            messages.put(conversationID, list);
        }
        list.add(message);
        return message;
    }

    private void upload(StandInServer.Request request) throws IOException {
        if (server.signedIn(request) == null) {
            return;
        }
        String contentType = request.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
        Map<String, byte[]> parts = multipart(request.body(), boundary);
        byte[] content = parts.get("[uploading][]data");
        byte[] name = parts.get("[uploading][]data_file_name");
        if (content == null) {
            request.send(400, StandInServer.error("no file"));
            return;
        }
        String fileName = name == null ? "file" : new String(name, StandardCharsets.UTF_8);
        String path = server.files.put(fileName, "application/octet-stream", content);
        int id = Integer.parseInt(path.split("/")[4]);
        request.send(200, server.files.describe(id).toJSONString());
    }

    private void user(StandInServer.Request request) throws IOException {
        if (server.signedIn(request) == null) {
            return;
        }
        StandInServer.User user = server.userWithId(Integer.parseInt(request.path().substring("/api/v1/users/".length())));
        if (user == null) {
            request.send(404, StandInServer.error("用户不存在"));
            return;
        }
        JSONObject json = new JSONObject();
        json.put("id", user.id);
        json.put("name", user.name);
        json.put("login_name", user.loginName);
        json.put("avatar_url", "");
        json.put("pinyin", user.loginName);
        request.send(200, json.toJSONString());
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** The parts of a multipart body by their field names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
            parts.put(name, content.toByteArray());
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
