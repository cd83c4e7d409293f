package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The office server's account part of the stand-in (paths under /office): the signed-in user's
 * password change (Config.MODIFY_PSD, with oldPwd and newPwd in the form), which the kit sign-in
 * then takes too; and the PDF files a test gives it (that a link or a push points at), under
 * /office/files/.
 */
public class AccountRoutes {
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    AccountRoutes(final StandInServer server) {
        server.route(OfficeRoutes.BASE + "/app/user/password", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String user = server.office.user(request);
                if (user == null) {
                    return;
                }
                Map<String, String> form = request.form();
                JSONObject reply = new JSONObject();
                if (form.get("newPwd") != null && server.hasPassword(user, form.get("oldPwd"))) {
                    server.setPassword(user, form.get("newPwd"));
                    reply.put("result", true);
                } else {
                    reply.put("result", false);
                    reply.put("message", "原密码错误");
                }
                request.send(200, reply.toJSONString());
            }
        });
        server.route(OfficeRoutes.BASE + "/files/", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                byte[] file = file(request.path().substring((OfficeRoutes.BASE + "/files/").length()));
                if (file == null) {
                    request.send(404, StandInServer.error("no such file"));
                    return;
                }
                request.exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                request.exchange.sendResponseHeaders(200, file.length);
                OutputStream out = request.exchange.getResponseBody();
                out.write(file);
                out.close();
            }
        });
    }

    /** Serves the PDF at /office/files/name; returns its path under the office server. */
    public synchronized String addFile(String name, byte[] content) {
        files.put(name, content);
        return "/files/" + name;
    }

    private synchronized byte[] file(String name) {
        return files.get(name);
    }
}
