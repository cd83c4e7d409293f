package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The kit server's registration and password reset (paths under /api/v1/registers,
 * /api/v1/forget_password and /api/v1/password/strength). Sending a code by SMS is a plain
 * stand-in: the code is kept for the number, where a test reads it (messages) as a user reads a
 * text message. A new user goes into the server's user list (and can sign in); a reset changes
 * the password there. A password is strong enough with 6 to 18 characters holding both letters
 * and digits.
 */
public class RegisterRoutes {
    static final String REGISTERS = "/api/v1/registers";
    static final String FORGET_PASSWORD = "/api/v1/forget_password";
    private static final String REGISTER = "register:";
    private static final String RESET = "reset:";
    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    /** The codes sent to each number, oldest first. */
    private final Map<String, List<String>> messages = new HashMap<String, List<String>>();
    /** The code that counts, by purpose and number. */
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Purpose and number whose code was checked. */
    private final Set<String> verified = new HashSet<String>();

    RegisterRoutes(StandInServer server) {
        this.server = server;
        server.route(REGISTERS, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String path = request.path();
                if (path.equals(REGISTERS)) {
                    register(request);
                } else if (path.equals(REGISTERS + "/mobile_exists")) {
                    JSONObject reply = new JSONObject();
                    reply.put("exists", server.hasUser(request.form().get("mobile")));
                    request.send(200, reply.toJSONString());
                } else if (path.equals(REGISTERS + "/send_auth_code")) {
                    sendCode(request, REGISTER);
                } else if (path.equals(REGISTERS + "/validate_auth_code")) {
                    validateCode(request, REGISTER);
                } else if (path.equals(REGISTERS + "/fillout_attrs")) {
                    request.send(200, attributes().toJSONString());
                } else {
                    request.send(404, StandInServer.error("not found"));
                }
            }
        });
        server.route(FORGET_PASSWORD, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String path = request.path();
                if (path.equals(FORGET_PASSWORD + "/send_auth_code")) {
                    sendCode(request, RESET);
                } else if (path.equals(FORGET_PASSWORD + "/validate_auth_code")) {
                    validateCode(request, RESET);
                } else if (path.equals(FORGET_PASSWORD + "/reset_password")) {
                    resetPassword(request);
                } else {
                    request.send(404, StandInServer.error("not found"));
                }
            }
        });
        server.route("/api/v1/password/strength", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (strong(request, request.form().get("password"))) {
                    request.send(200, "{\"strength\":\"ok\"}");
                }
            }
        });
    }

    /** The codes sent by SMS to the number so far, oldest first. */
    public synchronized List<String> messages(String mobile) {
        List<String> sent = messages.get(mobile);
        return sent == null ? new ArrayList<String>() : new ArrayList<String>(sent);
    }

    /** The attributes a new user fills out: the name. */
    private static JSONObject attributes() {
        JSONObject name = new JSONObject();
        name.put("column", "name");
        name.put("name", "姓名");
        name.put("display_order", "1");
        JSONArray columns = new JSONArray();
        columns.add(name);
        JSONObject reply = new JSONObject();
        reply.put("columns", columns);
        return reply;
    }

    private synchronized void sendCode(StandInServer.Request request, String purpose) throws IOException {
        String mobile = request.form().get("mobile");
        boolean registered = server.hasUser(mobile);
        if (purpose.equals(REGISTER) && registered) {
            request.send(422, StandInServer.error("该手机号已注册"));
            return;
        }
        if (purpose.equals(RESET) && !registered) {
            request.send(422, StandInServer.error("该账号未注册"));
            return;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(purpose + mobile, code);
        verified.remove(purpose + mobile);
        if (!messages.containsKey(mobile)) {
            messages.put(mobile, new ArrayList<String>());
        }
        messages.get(mobile).add(code);
        JSONObject reply = new JSONObject();
        reply.put("desc", "验证码已发送至" + mobile);
        request.send(200, reply.toJSONString());
    }

    private synchronized void validateCode(StandInServer.Request request, String purpose) throws IOException {
        Map<String, String> form = request.form();
        String code = codes.get(purpose + form.get("mobile"));
        if (code == null || !code.equals(form.get("auth_code"))) {
            request.send(422, StandInServer.error("验证码错误"));
            return;
        }
        verified.add(purpose + form.get("mobile"));
        request.send(200, "{\"valid\":true}");
    }

    private synchronized void register(StandInServer.Request request) throws IOException {
        Map<String, String> form = request.form();
        String mobile = form.get("mobile");
        if (!passwordsAccepted(request, REGISTER, form)) {
            return;
        }
        if (server.hasUser(mobile)) {
            request.send(422, StandInServer.error("该手机号已注册"));
            return;
        }
        String name = form.get("name");
        server.addUser(mobile, form.get("password"), name == null || name.isEmpty() ? mobile : name);
        finish(request, REGISTER, mobile);
    }

    private synchronized void resetPassword(StandInServer.Request request) throws IOException {
        Map<String, String> form = request.form();
        if (passwordsAccepted(request, RESET, form)) {
            server.setPassword(form.get("mobile"), form.get("password"));
            finish(request, RESET, form.get("mobile"));
        }
    }

    /** Whether the number's code was checked and the two passwords are equal and strong. */
    private boolean passwordsAccepted(StandInServer.Request request, String purpose, Map<String, String> form)
            throws IOException {
        if (!verified.contains(purpose + form.get("mobile"))) {
            request.send(422, StandInServer.error("验证码无效"));
            return false;
        }
        String password = form.get("password");
        if (password == null || !password.equals(form.get("confirm_password"))) {
            request.send(422, StandInServer.error("两次输入的密码不一致"));
            return false;
        }
        return strong(request, password);
    }

    private static boolean strong(StandInServer.Request request, String password) throws IOException {
        if (password == null || !password.matches("(?=.*[A-Za-z])(?=.*\\d).{6,18}")) {
            request.send(422, StandInServer.error("密码须为6到18位，并同时包含字母和数字"));
            return false;
        }
        return true;
    }

    private void finish(StandInServer.Request request, String purpose, String mobile) throws IOException {
        verified.remove(purpose + mobile);
        codes.remove(purpose + mobile);
        JSONObject reply = new JSONObject();
        reply.put("mobile", mobile);
        request.send(200, reply.toJSONString());
    }
}
