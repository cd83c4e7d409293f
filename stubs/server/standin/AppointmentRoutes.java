package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The office server's appointments with leaders (paths under /office/app/appoint), the leaders'
 * outing reports (/office/app/outing) and the leaders' plans (/office/app/leader/plans). The
 * signed-in user is the session's (OfficeRoutes); what the app sends is kept in memory.
 * An appointment is listed to the user who made it and to its leader; saving one without an id
 * makes it (title, leader and time limit needed), with an id changes the fields sent (state,
 * reply, call); revoking removes it. Outing reports are listed to the user who made them.
 */
public class AppointmentRoutes {
    private final StandInServer server;
    private final List<JSONObject> leaders = new ArrayList<JSONObject>();
    private final List<JSONObject> appointments = new ArrayList<JSONObject>();
    private final List<JSONObject> outings = new ArrayList<JSONObject>();
    private final List<JSONObject> plans = new ArrayList<JSONObject>();
    private final Map<String, String> departments = new HashMap<String, String>();
    private int lastId;

    AppointmentRoutes(final StandInServer server) {
        this.server = server;
        server.route(OfficeRoutes.BASE + "/app/appoint/leaders", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    request.send(200, leaders());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/appoint/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = server.office.user(request);
                if (user != null) {
                    List<String> states = Arrays.asList(json(request).getString("appointStateList").split(","));
                    request.send(200, appointmentsOf(user, states).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/appoint/save", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = server.office.user(request);
                if (user != null) {
                    request.send(200, saveAppointment(user, json(request)).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/appoint/notice", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    JSONObject appointment = appointment(request.form().get("id"));
                    if (appointment != null) {
                        request.send(200, appointment.toJSONString());
                    } else {
                        request.send(404, StandInServer.error("no such appointment"));
                    }
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/appoint/revoke", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    request.send(200, remove(appointments, request.form().get("id")).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/outing/list", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = server.office.user(request);
                if (user != null) {
                    request.send(200, outingsOf(user).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/outing/save", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = server.office.user(request);
                if (user != null) {
                    request.send(200, saveOuting(user, json(request)).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/outing/delete", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    request.send(200, remove(outings, request.form().get("id")).toJSONString());
                }
            }
        });
        server.route(OfficeRoutes.BASE + "/app/leader/plans", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    request.send(200, plansOn(json(request).getString("scheduleDate")).toJSONString());
                }
            }
        });
    }

    /** Makes a user of the kit server's list a leader that appointments can be made with. */
    public synchronized void addLeader(String loginName) {
        JSONObject leader = new JSONObject();
        leader.put("personId", loginName);
        leader.put("personName", server.nameOf(loginName));
        leaders.add(leader);
    }

    /** Puts a user in a department (appointments they make name it). */
    public synchronized void setDepartment(String loginName, String department) {
        departments.put(loginName, department);
    }

    /** Adds an appointment of the proposer with the leader (a login name given to addLeader); returns its id. */
    public synchronized String addAppointment(String proposer, String leader, String title, String timeLimit,
                                              int emergLevel, int state) {
        JSONObject sent = new JSONObject();
        sent.put("leaderId", leader);
        sent.put("title", title);
        sent.put("timeLimit", timeLimit);
        sent.put("remark", "");
        sent.put("secret", "0");
        sent.put("emergLevel", String.valueOf(emergLevel));
        sent.put("appointState", String.valueOf(state));
        saveAppointment(proposer, sent);
        return String.valueOf(lastId);
    }

    /** Adds an outing report of the user (dates yyyy-MM-dd HH:mm:ss); returns its id. */
    public synchronized String addOuting(String loginName, String post, String startdate, String enddate,
                                         String createdate, String address, String reason) {
        JSONObject sent = new JSONObject();
        sent.put("name", server.nameOf(loginName));
        sent.put("post", post);
        sent.put("startdate", startdate);
        sent.put("enddate", enddate);
        sent.put("createdate", createdate);
        sent.put("address", address);
        sent.put("reason", reason);
        saveOuting(loginName, sent);
        return String.valueOf(lastId);
    }

    /** Adds a leader's plan for a day (yyyy-MM-dd). */
    public synchronized void addPlan(String date, String personName, String departmentName, String content) {
        JSONObject plan = new JSONObject();
        plan.put("scheduleDate", date);
        plan.put("personName", personName);
        plan.put("departmentName", departmentName);
        plan.put("scheduleContent", content);
        plans.add(plan);
    }

    private synchronized String leaders() {
        return JSONArray.toJSONString(leaders);
    }

    /** The appointments stored, oldest first. */
    public synchronized List<JSONObject> appointments() {
        return new ArrayList<JSONObject>(appointments);
    }

    /** The outing reports stored, oldest first. */
    public synchronized List<JSONObject> outings() {
        return new ArrayList<JSONObject>(outings);
    }

    private static JSONObject json(StandInServer.Request request) throws IOException {
        JSONObject body = JSON.parseObject(new String(request.body(), StandardCharsets.UTF_8));
        return body != null ? body : new JSONObject();
    }

    /** The user's appointments (made by them, or with them as the leader) in the states, newest first. */
    private synchronized JSONArray appointmentsOf(String user, List<String> states) {
        JSONArray list = new JSONArray();
        for (JSONObject appointment : appointments) {
            boolean mine = user.equals(appointment.getString("proposerId")) || user.equals(appointment.getString("leaderId"));
            if (mine && states.contains(appointment.getString("appointState"))) {
                list.add(0, appointment);
            }
        }
        return list;
    }

    /**
     * A new appointment (no id) needs a title, a known leader and a time limit; one with an id
     * takes the fields sent (a reply, a call, a new state).
     */
    private synchronized JSONObject saveAppointment(String user, JSONObject sent) {
        String now = now();
        JSONObject appointment;
        if (empty(sent.getString("id"))) {
            JSONObject leader = find(leaders, "personId", sent.getString("leaderId"));
            if (empty(sent.getString("title")) || leader == null || empty(sent.getString("timeLimit"))) {
                return result(false, "汇报事项、预约领导和办理时限不能为空");
            }
            appointment = new JSONObject();
            appointment.put("id", String.valueOf(++lastId));
            appointment.put("proposerId", user);
            appointment.put("proposerName", server.nameOf(user));
            appointment.put("proposerDepartmentName", departments.containsKey(user) ? departments.get(user) : "");
            appointment.put("createTime", now);
            appointments.add(appointment);
        } else {
            appointment = find(appointments, sent.getString("id"));
            if (appointment == null) {
                return result(false, "预约不存在");
            }
        }
        for (String field : new String[]{"title", "timeLimit", "remark", "secret", "emergLevel", "appointState",
                "leaderId", "callMessage", "replyMessage", "refuseReason"}) {
            if (sent.containsKey(field)) {
                appointment.put(field, sent.getString(field));
            }
        }
        JSONObject leader = find(leaders, "personId", appointment.getString("leaderId"));
        appointment.put("leaderName", leader != null ? leader.getString("personName") : "");
        if ("2".equals(sent.getString("pushType"))) {
            appointment.put("lastCallTime", now);
        }
        String state = appointment.getString("appointState");
        if ("5".equals(state) || "6".equals(state)) {
            appointment.put("finishTime", now);
        }
        return result(true, "保存成功");
    }

    private synchronized JSONObject appointment(String id) {
        return find(appointments, id);
    }

    private synchronized JSONArray outingsOf(String user) {
        JSONArray list = new JSONArray();
        for (JSONObject outing : outings) {
            if (user.equals(outing.getString("userId"))) {
                list.add(0, outing);
            }
        }
        return list;
    }

    /** A new outing report (no id) or the report of that id, with the fields sent. */
    private synchronized JSONObject saveOuting(String user, JSONObject sent) {
        JSONObject outing;
        if (empty(sent.getString("id"))) {
            outing = new JSONObject();
            outing.put("id", String.valueOf(++lastId));
            outing.put("userId", user);
            outings.add(outing);
        } else {
            outing = find(outings, sent.getString("id"));
            if (outing == null) {
                return result(false, "外出报告不存在");
            }
        }
        for (String field : new String[]{"name", "post", "startdate", "enddate", "createdate", "address", "reason"}) {
            outing.put(field, sent.getString(field));
        }
        return result(true, "保存成功");
    }

    private synchronized JSONArray plansOn(String date) {
        JSONArray list = new JSONArray();
        for (JSONObject plan : plans) {
            if (plan.getString("scheduleDate").equals(date)) {
                list.add(plan);
            }
        }
        return list;
    }

    private synchronized JSONObject remove(List<JSONObject> list, String id) {
        JSONObject item = find(list, id);
        if (item == null) {
            return result(false, "记录不存在");
        }
        list.remove(item);
        return result(true, "删除成功");
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        return find(list, "id", id);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (value != null && value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject result(boolean result, String message) {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("message", message);
        return reply;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
