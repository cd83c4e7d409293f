package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The attendance server (paths under /clock, the app's setting clock_server). It keeps each
 * user's rule (attendance group, place with its range, start and end of work, work days) and the
 * clock-ins the app sends, and answers the day's state and a month's statistics from them. The
 * app names the user in each request (usercode, userid); the state of a clock-in (on time, late,
 * outside...) is the one the app computed. Its clock is the real one, unless a test sets the time
 * of day (setTime).
 */
public class ClockRoutes {
    static final String BASE = "/clock";
    /** The states of regular clock-ins: on time, in the work area. */
    private static final List<String> NORMAL = Arrays.asList("A", "B");

    private final Map<String, JSONObject> rules = new HashMap<String, JSONObject>();
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private final List<JSONObject> deviations = new ArrayList<JSONObject>();
    private final Map<String, Integer> asked = new HashMap<String, Integer>();
    private String timeOfDay;
    private int lastId;

    ClockRoutes(StandInServer server) {
        server.route(BASE + "/xdl/getMobileCheckById.do", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                count(request.path());
                request.send(200, day(request.query().get("usercode")).toJSONString());
            }
        });
        server.route(BASE + "/xdl/addMobileCheck.do", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                count(request.path());
                Map<String, String> form = request.form();
                JSONObject record = new JSONObject();
                synchronized (ClockRoutes.this) {
                    record.put("id", String.valueOf(++lastId));
                    records.add(record);
                }
                write(record, form);
                request.send(200, day(form.get("userid")).toJSONString());
            }
        });
        server.route(BASE + "/xdl/updateMobileCheck.do", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                count(request.path());
                Map<String, String> form = request.form();
                JSONObject record = record(form.get("id"));
                if (record == null) {
                    request.send(200, "{\"flag\":false}");
                    return;
                }
                write(record, form);
                request.send(200, day(form.get("userid")).toJSONString());
            }
        });
        server.route(BASE + "/xdl/addDeviationPosition.do", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                count(request.path());
                synchronized (ClockRoutes.this) {
                    deviations.add(new JSONObject(new HashMap<String, Object>(request.form())));
                }
                request.send(200, "{\"flag\":true}");
            }
        });
        server.route(BASE + "/xdl/getMobileCheckStatis.do", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                count(request.path());
                Map<String, String> query = request.query();
                request.send(200, month(query.get("userid"), query.get("curmonth")).toJSONString());
            }
        });
    }

    /**
     * The user's rule: attendance group, the place and the metres around it that count, start and
     * end of work ("HH:mm:ss") and the work days ("12345" for Monday to Friday, 7 is Sunday).
     */
    public synchronized void setRule(String user, String team, String place, double lat, double lng, int range,
                                     String begin, String end, String workDays) {
        JSONObject rule = new JSONObject();
        rule.put("teamName", team);
        rule.put("ptName", place);
        rule.put("ptLocationLat", String.valueOf(lat));
        rule.put("ptLocationLng", String.valueOf(lng));
        rule.put("ptDistance", String.valueOf(range));
        rule.put("begindate", begin);
        rule.put("enddate", end);
        rule.put("workDays", workDays);
        rules.put(user, rule);
    }

    /** The BSSID of the Wi-Fi at the user's place: connected to it, the app is in the range. */
    public synchronized void setWifi(String user, String bssid) {
        rules.get(user).put("WIFIMac", bssid);
    }

    /** The server's time of day from now on ("HH:mm:ss"; today stays the real date). */
    public synchronized void setTime(String time) {
        timeOfDay = time;
    }

    /** A clock-in made earlier ("yyyy-MM-dd HH:mm:ss"), in the work area. */
    public synchronized void addRecord(String user, String dateTime, String state) {
        JSONObject record = new JSONObject();
        record.put("id", String.valueOf(++lastId));
        record.put("userid", user);
        record.put("recordDate", dateTime);
        record.put("recordState", state);
        record.put("recordType", "B");
        JSONObject rule = rules.get(user);
        record.put("site", rule == null ? "" : rule.getString("ptName"));
        records.add(record);
    }

    /** The user's clock-ins, oldest first (recordDate, recordState, site, description...). */
    public synchronized List<JSONObject> records(String user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject record : records) {
            if (record.getString("userid").equals(user)) {
                list.add(record);
            }
        }
        return list;
    }

    /** How many times the app asked for the path (e.g. "xdl/getMobileCheckById.do"). */
    public synchronized int asked(String path) {
        Integer times = asked.get(BASE + "/" + path);
        return times == null ? 0 : times;
    }

    private synchronized void count(String path) {
        Integer times = asked.get(path);
        asked.put(path, times == null ? 1 : times + 1);
    }

    private synchronized JSONObject record(String id) {
        for (JSONObject record : records) {
            if (record.getString("id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** Fills a clock-in from what the app sent; it is made now. */
    private synchronized void write(JSONObject record, Map<String, String> form) {
        record.put("userid", form.get("userid"));
        record.put("recordDate", now());
        record.put("recordState", form.get("state"));
        record.put("recordType", form.get("type"));
        record.put("site", form.get("site"));
        record.put("mac", form.get("mac"));
        record.put("jd", form.get("jd"));
        record.put("wd", form.get("wd"));
        record.put("isrange", form.get("isrange"));
        record.put("description", form.get("description"));
        // An automatic clock-in is marked by the row's flag.
        record.put("flag", "1".equals(form.get("isAutoClock")));
    }

    private synchronized String now() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return timeOfDay == null ? now : now.substring(0, 11) + timeOfDay;
    }

    /** Today for the user: the time, the rule, today's clock-ins and which clock-in is next. */
    private synchronized JSONObject day(String user) {
        String now = now();
        JSONObject rule = rules.get(user);
        JSONArray today = recordsOn(user, now.substring(0, 10));
        JSONObject reply = new JSONObject();
        reply.put("flag", true);
        reply.put("curdate", now);
        reply.put("iswork", isWorkDay(rule, now.substring(0, 10)));
        reply.put("sxb", today.size() % 2 == 1 ? "xban" : "sban");
        reply.put("data", today);
        JSONArray places = new JSONArray();
        JSONObject group = new JSONObject();
        group.put("userCode", user);
        group.put("isAllowMutClock", 0);
        group.put("issection", 0);
        group.put("noonTime", "12:00:00");
        if (rule != null) {
            JSONObject place = new JSONObject();
            for (String key : Arrays.asList("ptName", "ptLocationLat", "ptLocationLng", "ptDistance", "begindate", "enddate", "WIFIMac")) {
                place.put(key, rule.get(key));
            }
            places.add(place);
            group.put("teamName", rule.get("teamName"));
        }
        reply.put("ptconfig", places);
        reply.put("kqz", group);
        return reply;
    }

    private JSONArray recordsOn(String user, String date) {
        JSONArray list = new JSONArray();
        for (JSONObject record : records(user)) {
            if (record.getString("recordDate").startsWith(date)) {
                list.add(record);
            }
        }
        return list;
    }

    private static boolean isWorkDay(JSONObject rule, String date) {
        String workDays = rule == null ? "12345" : rule.getString("workDays");
        Calendar calendar = calendar(date);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return workDays.contains(String.valueOf(weekDay));
    }

    private static Calendar calendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date);
        }
        return calendar;
    }

    /**
     * A month ("yyyyMM") for the user: its counts up to today, and each of its days (data, day 1
     * first) with a colour (Orange: something missing or irregular; other: regular, or a day off;
     * none: still to come), its clock-ins and hours of work.
     */
    private synchronized JSONObject month(String user, String yearMonth) {
        JSONObject rule = rules.get(user);
        String today = now().substring(0, 10);
        String prefix = yearMonth.substring(0, 4) + "-" + yearMonth.substring(4, 6) + "-";
        int days = calendar(prefix + "01").getActualMaximum(Calendar.DAY_OF_MONTH);
        int attended = 0, regular = 0, outside = 0, early = 0, missing = 0, late = 0, absent = 0, off = 0;
        double hours = 0;
        int hoursDays = 0;
        JSONArray data = new JSONArray();
        for (int d = 1; d <= days; d++) {
            String date = prefix + String.format(Locale.CHINA, "%02d", d);
            JSONArray check = recordsOn(user, date);
            boolean workDay = isWorkDay(rule, date);
            boolean past = date.compareTo(today) < 0;
            JSONObject day = new JSONObject();
            day.put("day", String.valueOf(d));
            day.put("check", check);
            JSONArray shifts = new JSONArray();
            if (rule != null) {
                JSONObject shift = new JSONObject();
                shift.put("type", "上班 " + rule.getString("begindate") + " - 下班 " + rule.getString("enddate"));
                shift.put("description", "考勤点：" + rule.getString("ptName"));
                shifts.add(shift);
            }
            day.put("checktype", shifts);
            if (date.compareTo(today) > 0) {
                data.add(day);
                continue;
            }
            boolean irregular = false;
            for (int i = 0; i < check.size(); i++) {
                String state = check.getJSONObject(i).getString("recordState");
                irregular |= !NORMAL.contains(state);
                if (is(state, "KLMN")) {
                    outside++;
                }
                if (is(state, "DN")) {
                    early++;
                }
                if (is(state, "CL")) {
                    late++;
                }
                if ("Z".equals(state)) {
                    missing++;
                }
            }
            if (!check.isEmpty()) {
                attended++;
                if (past && check.size() % 2 == 1) {
                    missing++;
                    irregular = true;
                }
                if (!irregular && check.size() % 2 == 0) {
                    regular++;
                }
                if (check.size() >= 2) {
                    double worked = (seconds(check.getJSONObject(check.size() - 1)) - seconds(check.getJSONObject(0))) / 3600.0;
                    day.put("workTimes", String.format(Locale.CHINA, "%.1f小时", worked));
                    hours += worked;
                    hoursDays++;
                }
                day.put("color", irregular ? "Orange" : "other");
            } else if (!workDay) {
                off++;
                day.put("color", "other");
            } else if (past) {
                absent++;
                day.put("color", "Orange");
            }
            data.add(day);
        }
        JSONObject reply = new JSONObject();
        reply.put("flag", true);
        reply.put("cqts", String.valueOf(attended));
        reply.put("zcts", String.valueOf(regular));
        reply.put("wqdkcs", String.valueOf(outside));
        reply.put("ztcs", String.valueOf(early));
        reply.put("qkts", String.valueOf(missing));
        reply.put("sbcd", String.valueOf(late));
        reply.put("qgts", String.valueOf(absent));
        reply.put("xxts", String.valueOf(off));
        reply.put("chuChaiDays", "0");
        reply.put("waiChuDays", "0");
        reply.put("qingJiaDays", "0");
        reply.put("averWorkTimes", hoursDays == 0 ? "" : String.format(Locale.CHINA, "%.1f小时", hours / hoursDays));
        reply.put("data", data);
        return reply;
    }

    /** Whether the state is one of the letters. */
    private static boolean is(String state, String letters) {
        return state != null && state.length() == 1 && letters.contains(state);
    }

    private static int seconds(JSONObject record) {
        String[] time = record.getString("recordDate").substring(11).split(":");
        return Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
    }
}
