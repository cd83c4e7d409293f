package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The office server's messages (paths under /office): departments and the user's own ones, the
 * receive groups (roles), push messages (added, edited, in a batch from meeting codes, opened as
 * a page), sending to a group, people's names by their numbers (login names of the kit server's
 * users), and saving, changing and removing notices, which go into the notice list OfficeRoutes
 * serves; a notice saved with pushFlag is also pushed as a message that carries its noticeId.
 * It holds what a test gives it and what the app sends.
 */
public class MessageRoutes {
    private static final String BASE = OfficeRoutes.BASE;
    private final StandInServer server;
    private final Map<String, String> departments = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> members = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> groups = new LinkedHashMap<String, String>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final List<JSONObject> groupSendings = new ArrayList<JSONObject>();
    private int lastMessageId;

    MessageRoutes(StandInServer server) {
        this.server = server;
        server.route(BASE + "/app/department/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    request.send(200, departments(null).toJSONString());
                }
            }
        });
        server.route(BASE + "/app/department/current", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    request.send(200, departments(user).toJSONString());
                }
            }
        });
        server.route(BASE + "/app/message/groups", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    request.send(200, groups().toJSONString());
                }
            }
        });
        server.route(BASE + "/app/user/names/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) == null) {
                    return;
                }
                JSONArray names = new JSONArray();
                for (String number : request.path().substring((BASE + "/app/user/names/").length()).split(",")) {
                    if (server.hasUser(number)) {
                        JSONObject person = new JSONObject();
                        person.put("userNo", number);
                        person.put("personName", server.nameOf(number));
                        names.add(person);
                    }
                }
                request.send(200, names.toJSONString());
            }
        });
        server.route(BASE + "/app/message/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    request.send(200, JSONArray.toJSONString(messages()));
                }
            }
        });
        server.route(BASE + "/app/message/view/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                JSONObject message = message(request.path().substring((BASE + "/app/message/view/").length()));
                if (message == null) {
                    request.send(404, StandInServer.error("no such message"));
                    return;
                }
                request.sendHtml(200, "<html><head><title>" + message.getString("messageName")
                        + "</title></head><body>" + message.getString("messageContent") + "</body></html>");
            }
        });
        server.route(BASE + "/app/message/add", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    addMessage(user, JSON.parseObject(body(request)));
                    request.send(200, result(true, "提交成功"));
                }
            }
        });
        server.route(BASE + "/app/message/edit", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    boolean edited = editMessage(JSON.parseObject(body(request)));
                    request.send(200, result(edited, edited ? "提交成功" : "没有这条消息"));
                }
            }
        });
        server.route(BASE + "/app/message/batch", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    JSONArray batch = JSON.parseArray(body(request));
                    for (int i = 0; i < batch.size(); i++) {
                        addMessage(user, batch.getJSONObject(i));
                    }
                    request.send(200, result(true, "已提交" + batch.size() + "条消息"));
                }
            }
        });
        server.route(BASE + "/app/message/role", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    boolean sent = sendToGroup(user, JSON.parseObject(body(request)));
                    request.send(200, result(sent, sent ? "发送成功" : "没有这个群组"));
                }
            }
        });
        server.route(BASE + "/app/notice/save", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = user(request);
                if (user != null) {
                    saveNotice(user, JSON.parseObject(body(request)));
                    request.send(200, result(true, "提交成功"));
                }
            }
        });
        server.route(BASE + "/app/notice/update", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    boolean updated = updateNotice(JSON.parseObject(body(request)));
                    request.send(200, result(updated, updated ? "提交成功" : "没有这条通知"));
                }
            }
        });
        server.route(BASE + "/app/notice/remove", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (user(request) != null) {
                    boolean removed = removeNotice(request.form().get("noticeId"));
                    request.send(200, result(removed, removed ? "删除成功" : "没有这条通知"));
                }
            }
        });
    }

    /** Adds a department; the users named (login names) belong to it. */
    public synchronized void addDepartment(String id, String name, String... loginNames) {
        departments.put(id, name);
        for (String loginName : loginNames) {
            if (!members.containsKey(loginName)) {
                members.put(loginName, new ArrayList<String>());
            }
            members.get(loginName).add(id);
        }
    }

    /** Adds a receive group (a role). */
    public synchronized void addGroup(String roleId, String roleName) {
        groups.put(roleId, roleName);
    }

    /** Adds a push message of a department, as if its administrator had sent it. */
    public synchronized void addMessage(String departmentId, String name, String content) {
        JSONObject message = new JSONObject();
        message.put("departmentId", departmentId);
        message.put("messageName", name);
        message.put("messageContent", content);
        message.put("pushState", "2");
        addMessage("", message);
    }

    /** The push messages stored, in the order they came. */
    public synchronized List<JSONObject> messages() {
        return new ArrayList<JSONObject>(messages);
    }

    /** What was sent to groups: roleId, messageContent, sender. */
    public synchronized List<JSONObject> groupSendings() {
        return new ArrayList<JSONObject>(groupSendings);
    }

    /** The notices of OfficeRoutes' list. */
    public List<JSONObject> notices() {
        synchronized (server.office) {
            return new ArrayList<JSONObject>(server.office.notices());
        }
    }

    private String user(StandInServer.Request request) throws IOException {
        return server.office.user(request);
    }

    private static String body(StandInServer.Request request) throws IOException {
        return new String(request.body(), StandardCharsets.UTF_8);
    }

    private static String result(boolean result, String message) {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("message", message);
        return reply.toJSONString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** All departments, or those of the user. */
    private synchronized JSONArray departments(String loginName) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> department : departments.entrySet()) {
            if (loginName == null || (members.containsKey(loginName)
                    && members.get(loginName).contains(department.getKey()))) {
                JSONObject item = new JSONObject();
                item.put("departmentId", department.getKey());
                item.put("departmentName", department.getValue());
                list.add(item);
            }
        }
        return list;
    }

    private synchronized JSONArray groups() {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> group : groups.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("roleId", group.getKey());
            item.put("roleName", group.getValue());
            list.add(item);
        }
        return list;
    }

    private synchronized JSONObject message(String id) {
        for (JSONObject message : messages) {
            if (id.equals(message.getString("messageId"))) {
                return message;
            }
        }
        return null;
    }

    private synchronized void addMessage(String sender, JSONObject sent) {
        JSONObject message = new JSONObject();
        message.putAll(sent);
        message.put("messageId", String.valueOf(++lastMessageId));
        message.put("departmentName", departments.get(sent.getString("departmentId")));
        message.put("createtime", now());
        message.put("sender", sender);
        messages.add(message);
    }

    private synchronized boolean editMessage(JSONObject sent) {
        JSONObject message = message(String.valueOf(sent.getString("messageId")));
        if (message == null) {
            return false;
        }
        message.putAll(sent);
        message.put("departmentName", departments.get(sent.getString("departmentId")));
        return true;
    }

    private synchronized boolean sendToGroup(String sender, JSONObject sent) {
        if (!groups.containsKey(sent.getString("roleId"))) {
            return false;
        }
        JSONObject sending = new JSONObject();
        sending.put("roleId", sent.getString("roleId"));
        sending.put("messageContent", sent.getString("messageContent"));
        sending.put("sender", sender);
        groupSendings.add(sending);
        return true;
    }

    private synchronized void saveNotice(String sender, JSONObject sent) {
        String id;
        synchronized (server.office) {
            id = server.office.addNotice(sent.getString("noticeName"), sent.getString("noticeContent"), now(), 1);
            JSONObject notice = server.office.notices().get(server.office.notices().size() - 1);
            notice.put("departmentId", sent.getString("departmentId"));
            notice.put("departmentName", departments.get(sent.getString("departmentId")));
            notice.put("invalidTime", sent.getString("invalidTime"));
            notice.put("pushType", sent.getString("pushType"));
        }
        if (sent.getBooleanValue("pushFlag")) {
            JSONObject pushed = new JSONObject();
            pushed.put("noticeId", id);
            pushed.put("departmentId", sent.getString("departmentId"));
            pushed.put("messageName", sent.getString("noticeName"));
            pushed.put("messageContent", sent.getString("noticeContent"));
            addMessage(sender, pushed);
        }
    }

    private synchronized boolean updateNotice(JSONObject sent) {
        synchronized (server.office) {
            for (JSONObject notice : server.office.notices()) {
                if (notice.getString("noticeId").equals(sent.getString("noticeId"))) {
                    notice.put("noticeName", sent.getString("noticeName"));
                    notice.put("noticeContent", sent.getString("noticeContent"));
                    notice.put("departmentId", sent.getString("departmentId"));
                    notice.put("departmentName", departments.get(sent.getString("departmentId")));
                    notice.put("invalidTime", sent.getString("invalidTime"));
                    return true;
                }
            }
        }
        return false;
    }

    /** Removes the notice and the messages that pushed it. */
    private synchronized boolean removeNotice(String id) {
        boolean removed = false;
        synchronized (server.office) {
            for (Iterator<JSONObject> it = server.office.notices().iterator(); it.hasNext(); ) {
                if (it.next().getString("noticeId").equals(id)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        for (Iterator<JSONObject> it = messages.iterator(); removed && it.hasNext(); ) {
            if (id.equals(it.next().getString("noticeId"))) {
                it.remove();
            }
        }
        return removed;
    }
}
