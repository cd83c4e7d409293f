package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The kit server's schedules in the stand-in: POST /api/v1/schedules (form: title, task_date when
 * the schedule has a day, create_at in seconds) keeps a schedule for the signed-in user and
 * answers with it, its id added.
 */
public class ScheduleRoutes {
    static final String PATH = "/api/v1/schedules";
    private final List<JSONObject> schedules = new ArrayList<JSONObject>();

    ScheduleRoutes(final StandInServer server) {
        server.route(PATH, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                StandInServer.User user = server.signedIn(request);
                if (user == null) {
                    return;
                }
                request.send(200, add(user.loginName, request.form()).toJSONString());
            }
        });
    }

    private synchronized JSONObject add(String owner, Map<String, String> form) {
        JSONObject schedule = new JSONObject(true);
        schedule.put("id", schedules.size() + 1);
        schedule.put("title", form.get("title"));
        schedule.put("task_date", form.get("task_date"));
        schedule.put("create_at", Long.parseLong(form.get("create_at")));
        schedule.put("owner", owner);
        schedules.add(schedule);
        return schedule;
    }

    /** The schedules the user has saved, oldest first. */
    public synchronized List<JSONObject> of(String loginName) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject schedule : schedules) {
            if (loginName.equals(schedule.getString("owner"))) {
                result.add(schedule);
            }
        }
        return result;
    }
}
