package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the kit server's conversations and pushes. A test (or the start example) makes
 * conversations between the server's users and sends messages in them: the server keeps each
 * message for every other member, numbered by that member's own sequence (seq), and publishes it
 * through the push server (StandInBroker) to the member's topic, "u/" and the user's id. The app
 * reads what it missed with /api/v1/conversations/messages/sync (messages after last_seq and
 * those of missing_seqs, with the user's conversations and the server's time) and one
 * conversation with /api/v1/conversations/{id}. Devices register their vendor push token with
 * /api/v1/push/registry (POST, DELETE). Everything is kept in memory; all members are in network
 * 1, where each user's identity id is the user's id.
 */
public class PushRoutes {
    private final StandInServer server;
    private StandInBroker broker;
    private final Map<Integer, Conversation> conversations = new LinkedHashMap<Integer, Conversation>();
    /** The messages of each user (by the user's id), in order. */
    private final Map<Integer, List<JSONObject>> messages = new HashMap<Integer, List<JSONObject>>();
    private final Map<Integer, Map<String, String>> registrations = new HashMap<Integer, Map<String, String>>();
    private int lastMessageId = 1000;

    private static class Conversation {
        final int id;
        final String name;
        final int creator;
        final List<Integer> members;

        Conversation(int id, String name, int creator, List<Integer> members) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            this.members = members;
        }

        /** The conversation as the user sees it: a group names all its members, a chat the other one. */
        JSONObject toJson(int user) {
            StringBuilder others = new StringBuilder();
            for (int member : members) {
                if (member != user || members.size() > 2) {
                    others.append(others.length() > 0 ? "," : "").append(member);
                }
            }
            JSONObject json = new JSONObject();
            json.put("conversation_id", id);
            json.put("conversation_name", name);
            json.put("creator_id", creator);
            json.put("interlocutor_user_ids", others.toString());
            json.put("multi_user", String.valueOf(members.size() > 2));
            return json;
        }
    }

    PushRoutes(StandInServer server) {
        this.server = server;
        server.route("/api/v1/conversations/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                conversations(request);
            }
        });
        server.route("/api/v1/push/registry", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                registry(request);
            }
        });
    }

    /** The push server the messages go out through (none: they are only kept). */
    public synchronized void setBroker(StandInBroker broker) {
        this.broker = broker;
    }

    /** A conversation of the users (login names); a name of null makes it a chat without one. */
    public synchronized void conversation(int id, String name, String creator, String... members) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String member : members) {
            ids.add(server.user(member).id);
        }
        conversations.put(id, new Conversation(id, name, server.user(creator).id, ids));
    }

    /** Sends a text message in the conversation: kept and pushed to every other member. */
    public int send(int conversationId, String from, String text) {
        return message(conversationId, from, text, true);
    }

    /** A message whose push got lost on the way: the server keeps it, nobody is sent it. */
    public int lose(int conversationId, String from, String text) {
        return message(conversationId, from, text, false);
    }

    private synchronized int message(int conversationId, String from, String text, boolean push) {
        Conversation conversation = conversations.get(conversationId);
        int sender = server.user(from).id;
        int id = ++lastMessageId;
        for (int member : conversation.members) {
            if (member == sender) {
                continue;
            }
            List<JSONObject> list = messages.get(member);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                messages.put(member, list);
            }
            JSONObject message = new JSONObject();
            message.put("id", id);
            message.put("conversation_id", conversationId);
            message.put("network_id", 1);
            message.put("sender_id", sender);
            message.put("message_type", "text_message");
            message.put("body_text", text);
            message.put("created_at", String.valueOf(System.currentTimeMillis()));
            message.put("seq", list.size() + 1);
            list.add(message);
            if (push) {
                JSONObject body = new JSONObject();
                body.put("type", "private_message");
                body.put("data", message);
                publish(member, body);
            }
        }
        return id;
    }

    /** The user (login name) revokes the message: every member is told. */
    public synchronized void revoke(int messageId, int conversationId, String by) {
        JSONObject record = new JSONObject();
        record.put("message_id", messageId);
        record.put("conversation_id", conversationId);
        record.put("network_id", 1);
        record.put("revoker_id", server.user(by).id);
        JSONObject body = new JSONObject();
        body.put("type", "revoke_message");
        body.put("data", new JSONArray(Arrays.<Object>asList(record)));
        for (int member : conversations.get(conversationId).members) {
            publish(member, body);
        }
    }

    /**
     * An app's notice for the user (pushed "from outside": the notice is the message's data, in
     * Base64), made at the time given (s).
     */
    public synchronized void notice(String to, String title, String text, String url, long timestamp) {
        JSONObject notice = new JSONObject();
        notice.put("type", "MX_THIRDPART_APP_NOTIFICATION");
        notice.put("title", title);
        notice.put("body", text);
        notice.put("url", url);
        JSONObject body = new JSONObject();
        body.put("type", "push");
        body.put("timestamp", String.valueOf(timestamp));
        body.put("data", Base64.getEncoder().encodeToString(notice.toJSONString().getBytes(StandardCharsets.UTF_8)));
        publish(server.user(to).id, body);
    }

    /** What the user's device registered (device_token, push_app_id, android_type), or null. */
    public synchronized Map<String, String> registration(String loginName) {
        return registrations.get(server.user(loginName).id);
    }

    private void publish(int user, JSONObject body) {
        if (broker != null) {
            broker.publish("u/" + user, body.toJSONString());
        }
    }

    private synchronized void conversations(StandInServer.Request request) throws IOException {
        StandInServer.User user = server.signedIn(request);
        if (user == null) {
            return;
        }
        String rest = request.path().substring("/api/v1/conversations/".length());
        if ("messages/sync".equals(rest)) {
            sync(request, user);
            return;
        }
        if (!rest.matches("\\d+")) {
            // Sending and making conversations is ConversationRoutes' part of the same path.
            server.conversations.conversation(request);
            return;
        }
        Conversation conversation = conversations.get(Integer.parseInt(rest));
        if (conversation == null || !conversation.members.contains(user.id)) {
            request.send(404, StandInServer.error("会话不存在"));
            return;
        }
        request.send(200, conversation.toJson(user.id).toJSONString());
    }

    private void sync(StandInServer.Request request, StandInServer.User user) throws IOException {
        Map<String, String> query = request.query();
        int lastSeq = Integer.parseInt(query.get("last_seq"));
        Set<Integer> missing = new HashSet<Integer>();
        String missingSeqs = query.get("missing_seqs");
        if (missingSeqs != null && !missingSeqs.isEmpty()) {
            for (String seq : missingSeqs.split(",")) {
                missing.add(Integer.parseInt(seq));
            }
        }
        JSONArray found = new JSONArray();
        List<JSONObject> list = messages.get(user.id);
        for (int i = 0; list != null && i < list.size(); i++) {
            int seq = list.get(i).getIntValue("seq");
            if (seq > lastSeq || missing.contains(seq)) {
                found.add(list.get(i));
            }
        }
        JSONArray mine = new JSONArray();
        for (Conversation conversation : conversations.values()) {
            if (conversation.members.contains(user.id)) {
                mine.add(conversation.toJson(user.id));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("server_time", System.currentTimeMillis() / 1000);
        reply.put("conversations", mine);
        reply.put("messages", found);
        request.send(200, reply.toJSONString());
    }

    private synchronized void registry(StandInServer.Request request) throws IOException {
        StandInServer.User user = server.signedIn(request);
        if (user == null) {
            return;
        }
        if ("DELETE".equals(request.method())) {
            registrations.remove(user.id);
        } else {
            registrations.put(user.id, new LinkedHashMap<String, String>(request.form()));
        }
        request.send(200, "{}");
    }
}
