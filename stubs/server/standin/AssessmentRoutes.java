package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The assessment server's part of the stand-in (paths under /assessment, the app's setting
 * assessment_server). Its users sign in with their phone number and a code it "sends" by keeping
 * it for that number (codeSentTo); a number that signed in before may sign in again without one.
 * The sign-in opens a session (a cookie). It holds periods, tasks, summaries with their comments,
 * projects with the people to review and their grades, and the good-grade people of each period,
 * as a test gives them or the app sends them. Replies are {"result": ..., "message": ...,
 * "resultdata": ...}; lists of a page are {"rows": [...], "total": n}.
 */
public class AssessmentRoutes {
    static final String BASE = "/assessment";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> signedInBefore = new HashSet<String>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final List<JSONObject> periods = new ArrayList<JSONObject>();
    private final List<JSONObject> parameters = new ArrayList<JSONObject>();
    private final List<JSONObject> tasks = new ArrayList<JSONObject>();
    private final List<JSONObject> summaries = new ArrayList<JSONObject>();
    private final List<JSONObject> projects = new ArrayList<JSONObject>();
    private final List<JSONObject> reviewed = new ArrayList<JSONObject>();
    private final List<JSONObject> grades = new ArrayList<JSONObject>();
    private final List<JSONObject> goodPeople = new ArrayList<JSONObject>();
    private int yearGoodQuota;

    AssessmentRoutes(StandInServer server) {
        server.route(BASE + "/login/code/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                sendCode(request);
            }
        });
        server.route(BASE + "/login/phone", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                login(request);
            }
        });
        server.route(BASE + "/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                JSONObject user = user(request);
                if (user != null) {
                    String path = request.path().substring(BASE.length());
                    JSONObject params = JSON.parseObject(new String(request.body(), StandardCharsets.UTF_8));
                    request.send(200, answer(path, params != null ? params : new JSONObject(), user).toJSONString());
                }
            }
        });
    }

    /** Adds a user who signs in with this phone number. */
    public synchronized void addUser(String phone, String userId, String userNo, String name, String role) {
        JSONObject user = new JSONObject();
        user.put("userId", userId);
        user.put("userNo", userNo);
        user.put("userName", name);
        user.put("telephone", phone);
        user.put("userRoleName", role);
        user.put("headUrl", "");
        users.put(phone, user);
    }

    /** The last code sent to this number (as its owner reads it in the text message), or null. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** Adds a period of the year; type "2" for a quarter, "1" for others. Returns its id. */
    public synchronized String addPeriod(int year, String name, String type) {
        JSONObject period = new JSONObject();
        String id = "p" + (periods.size() + 1);
        period.put("periodId", id);
        period.put("periodName", name);
        period.put("periodType", type);
        period.put("year", String.valueOf(year));
        periods.add(period);
        return id;
    }

    /** Sets a parameter (e.g. IsRecordSelectTask "1": summaries name their tasks). */
    public synchronized void setParameter(String code, String value) {
        JSONObject parameter = new JSONObject();
        parameter.put("paraCode", code);
        parameter.put("paraValue", value);
        parameters.add(parameter);
    }

    /** Adds a task of the year that the user (id) leads. Returns its id. */
    public synchronized String addTask(String hostPersonId, int year, String name) {
        JSONObject task = new JSONObject();
        String id = "t" + (tasks.size() + 1);
        task.put("taskId", id);
        task.put("taskName", name);
        task.put("hostPersonId", hostPersonId);
        task.put("year", String.valueOf(year));
        tasks.add(task);
        return id;
    }

    /** Adds a summary that the user (phone) wrote for a period. Returns its id. */
    public synchronized String addSummary(String phone, String periodId, String content) {
        JSONObject user = users.get(phone);
        JSONObject params = new JSONObject();
        params.put("periodId", periodId);
        params.put("recordContent", content);
        params.put("recordState", "1");
        return add(params, user);
    }

    /** The summaries as stored, oldest first. */
    public synchronized List<JSONObject> summaries() {
        return new ArrayList<JSONObject>(summaries);
    }

    /** Adds a grade of the review; the first one added is the good grade that quotas count. */
    public synchronized void addGrade(String code, String name) {
        JSONObject grade = new JSONObject();
        grade.put("itemCode", code);
        grade.put("itemName", name);
        grades.add(grade);
    }

    /** How many good grades may be given in the year, over all projects. */
    public synchronized void setYearGoodQuota(int quota) {
        yearGoodQuota = quota;
    }

    /** Adds a review project of a period, with how many good grades it suggests. Returns its id. */
    public synchronized String addProject(String name, String periodName, String begin, String end, int goodQuota) {
        JSONObject project = new JSONObject();
        String id = "j" + (projects.size() + 1);
        project.put("projectId", id);
        project.put("projectName", name);
        project.put("periodName", periodName);
        project.put("beginDate", begin);
        project.put("endDate", end);
        project.put("goodQuota", goodQuota);
        projects.add(project);
        return id;
    }

    /** Adds a person to review in the project. Returns the id of the person's result. */
    public synchronized String addReviewed(String projectId, String personName) {
        JSONObject person = new JSONObject();
        String id = "r" + (reviewed.size() + 1);
        person.put("resultId", id);
        person.put("projectId", projectId);
        person.put("personName", personName);
        person.put("resultGrade", "");
        person.put("state", "1");
        reviewed.add(person);
        return id;
    }

    /** A reviewed person's result as stored (resultGrade, state). */
    public synchronized JSONObject result(String resultId) {
        for (JSONObject person : reviewed) {
            if (resultId.equals(person.getString("resultId"))) {
                return person;
            }
        }
        return null;
    }

    /** Adds a person announced with a good grade in a period. */
    public synchronized void addGoodPerson(String name, String department, String periodName) {
        JSONObject person = new JSONObject();
        person.put("be_assessed_person_name", name);
        person.put("department_name", department);
        person.put("period_value", periodName);
        goodPeople.add(person);
    }

    private synchronized void sendCode(StandInServer.Request request) throws IOException {
        String phone = request.path().substring((BASE + "/login/code/").length());
        if (!users.containsKey(phone)) {
            request.send(200, reply(false, "该手机号未开通考核账号", null).toJSONString());
            return;
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        request.send(200, reply(true, "验证码已发送", null).toJSONString());
    }

    private synchronized void login(StandInServer.Request request) throws IOException {
        Map<String, String> form = request.form();
        String phone = form.get("username");
        String code = form.get("SMSVerificationCode");
        JSONObject user = users.get(phone);
        boolean known = code == null || code.isEmpty() ? signedInBefore.contains(phone)
                : code.equals(codes.get(phone));
        if (user == null || !known) {
            request.send(200, reply(false, "验证码错误", null).toJSONString());
            return;
        }
        codes.remove(phone);
        signedInBefore.add(phone);
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        request.exchange.getResponseHeaders().add("Set-Cookie", "ASSESS_SESSION=" + session + "; Path=" + BASE);
        JSONObject data = new JSONObject();
        data.putAll(user);
        data.put("token", session);
        request.send(200, reply(true, "", data).toJSONString());
    }

    /** The signed-in user of the request's session; a request without one gets 401. */
    private synchronized JSONObject user(StandInServer.Request request) throws IOException {
        String cookies = request.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("ASSESS_SESSION") && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        request.send(401, StandInServer.error("not signed in"));
        return null;
    }

    private synchronized JSONObject answer(String path, JSONObject params, JSONObject user) {
        if (path.equals("/period/list")) {
            return reply(true, "", select(periods, "periodType", params.getString("periodType")));
        } else if (path.equals("/period/get")) {
            return reply(true, "", select(periods, "year", params.getString("year")));
        } else if (path.equals("/task/shown")) {
            return reply(true, "", page(parameters, params));
        } else if (path.equals("/task/list")) {
            List<JSONObject> own = select(select(tasks, "year", params.getString("year")),
                    "hostPersonId", params.getString("hostPersonId"));
            return reply(true, "", own);
        } else if (path.equals("/summary/list")) {
            List<JSONObject> newestFirst = new ArrayList<JSONObject>();
            for (JSONObject summary : summaries) {
                newestFirst.add(0, summary);
            }
            return reply(true, "", page(newestFirst, params));
        } else if (path.equals("/summary/add")) {
            add(params, user);
            return reply(true, "", null);
        } else if (path.equals("/summary/update")) {
            JSONObject summary = find(summaries, "recordId", params.getString("recordId"));
            if (summary == null || !user.getString("userId").equals(summary.getString("addUserId"))) {
                return reply(false, "只能修改自己的小结", null);
            }
            write(summary, params, user);
            return reply(true, "", null);
        } else if (path.equals("/summary/comment")) {
            JSONObject summary = find(summaries, "recordId", params.getString("recordId"));
            if (summary == null) {
                return reply(false, "小结不存在", null);
            }
            JSONObject comment = new JSONObject();
            comment.put("addUserName", user.getString("userName"));
            comment.put("commentContent", params.getString("comment"));
            summary.getJSONArray("recordCommentList").add(comment);
            return reply(true, "", null);
        } else if (path.equals("/project/list")) {
            return reply(true, "", page(projects, params));
        } else if (path.equals("/review/good")) {
            String periodName = params.getString("periodName");
            List<JSONObject> people = periodName == null || periodName.isEmpty() ? goodPeople
                    : select(goodPeople, "period_value", periodName);
            return reply(true, "", page(people, params));
        } else if (path.equals("/review/grade")) {
            return reply(true, "", grades);
        } else if (path.equals("/review/rank/nums")) {
            JSONObject project = find(projects, "projectId", params.getString("projectId"));
            if (project == null) {
                return reply(false, "测评项目不存在", null);
            }
            JSONObject counts = new JSONObject();
            counts.put("currentA", project.getIntValue("goodQuota") - goodGrades(project.getString("projectId")));
            counts.put("currentYearA", yearGoodQuota - goodGrades(null));
            counts.put("periodValue", project.getString("periodName"));
            return reply(true, "", counts);
        } else if (path.equals("/review/rank/persons")) {
            return reply(true, "", page(select(reviewed, "projectId", params.getString("projectId")), params));
        } else if (path.equals("/review/rank/save")) {
            JSONObject person = find(reviewed, "resultId", params.getString("resultId"));
            if (person == null || "6".equals(person.getString("state"))) {
                return reply(false, "测评已提交，不能修改", null);
            }
            person.put("resultGrade", params.getString("resultGrade"));
            return reply(true, "", null);
        } else if (path.equals("/review/rank/submit")) {
            for (JSONObject person : select(reviewed, "projectId", params.getString("projectId"))) {
                person.put("state", params.getString("state"));
            }
            return reply(true, "提交成功", null);
        }
        return reply(false, "no such path: " + path, null);
    }

    private String add(JSONObject params, JSONObject user) {
        JSONObject summary = new JSONObject();
        String id = "s" + (summaries.size() + 1);
        summary.put("recordId", id);
        summary.put("addUserId", user.getString("userId"));
        summary.put("addUserName", user.getString("userName"));
        summary.put("recordCommentList", new JSONArray());
        write(summary, params, user);
        summaries.add(summary);
        return id;
    }

    /** Takes a summary's period, tasks and text from what the app sent. */
    private void write(JSONObject summary, JSONObject params, JSONObject user) {
        JSONObject period = find(periods, "periodId", params.getString("periodId"));
        summary.put("periodId", params.getString("periodId"));
        summary.put("periodName", period != null ? period.getString("periodName") : "");
        summary.put("recordName", (period != null ? period.getString("periodName") : "") + "小结");
        summary.put("recordType", period != null && "2".equals(period.getString("periodType")) ? "季度小结" : "小结");
        summary.put("recordContent", params.getString("recordContent"));
        summary.put("recordState", params.getString("recordState"));
        summary.put("modifyUserName", user.getString("userName"));
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        JSONArray taskIds = params.getJSONArray("taskId");
        for (int i = 0; taskIds != null && i < taskIds.size(); i++) {
            JSONObject task = find(tasks, "taskId", taskIds.getString(i));
            ids.add(taskIds.getString(i));
            names.add(task != null ? task.getString("taskName") : "");
        }
        summary.put("taskId", String.join(",", ids));
        summary.put("taskName", String.join(",", names));
    }

    private int goodGrades(String projectId) {
        if (grades.isEmpty()) {
            return 0;
        }
        String good = grades.get(0).getString("itemCode");
        int count = 0;
        for (JSONObject person : reviewed) {
            if (good.equals(person.getString("resultGrade"))
                    && (projectId == null || projectId.equals(person.getString("projectId")))) {
                count++;
            }
        }
        return count;
    }

    private static List<JSONObject> select(List<JSONObject> items, String key, String value) {
        List<JSONObject> selected = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            if (value != null && value.equals(item.getString(key))) {
                selected.add(item);
            }
        }
        return selected;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        List<JSONObject> found = select(items, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows of the page the parameters ask for (page from 1, rows a page). */
    private static JSONObject page(List<JSONObject> items, JSONObject params) {
        int rows = params.containsKey("rows") ? params.getIntValue("rows") : items.size();
        int from = Math.min(items.size(), (Math.max(params.getIntValue("page"), 1) - 1) * rows);
        JSONObject page = new JSONObject();
        page.put("rows", new ArrayList<JSONObject>(items.subList(from, Math.min(items.size(), from + rows))));
        page.put("total", items.size());
        return page;
    }

    private static JSONObject reply(boolean result, String message, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("message", message);
        reply.put("resultdata", data);
        return reply;
    }
}
