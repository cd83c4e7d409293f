package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the kit server's files: a test puts a file in (in memory) and gets its download
 * path, /api/v1/files/{id}/download, which the server serves to the signed-in user with its name
 * (Content-Disposition), type and length. An unknown file is a 404 with the server's error
 * message. A test can hold the next download halfway, to see it in progress.
 */
public class FileRoutes {
    static final String PATH = "/api/v1/files/";
    private final StandInServer server;
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private CountDownLatch hold;
    private CountDownLatch held;

    private static class StoredFile {
        final String name;
        final String type;
        final byte[] content;

        StoredFile(String name, String type, byte[] content) {
            this.name = name;
            this.type = type;
            this.content = content;
        }
    }

    FileRoutes(StandInServer server) {
        this.server = server;
        server.route(PATH, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                serve(request);
            }
        });
    }

    /** Keeps the file and returns its download path. */
    public synchronized String put(String name, String type, byte[] content) {
        String id = String.valueOf(files.size() + 1);
        files.put(id, new StoredFile(name, type, content));
        return PATH + id + "/download";
    }

    /** The next download sends half of the file, then waits until release(). */
    public synchronized void holdNextHalfway() {
        hold = new CountDownLatch(1);
    }

    /** Lets the held download go on. */
    public synchronized void release() {
        if (held != null) {
            held.countDown();
        }
        hold = null;
    }

    private void serve(StandInServer.Request request) throws IOException {
        if (server.signedIn(request) == null) {
            return;
        }
        String[] parts = request.path().substring(PATH.length()).split("/");
        StoredFile file;
        CountDownLatch waitFor;
        synchronized (this) {
            file = parts.length == 2 && "download".equals(parts[1]) ? files.get(parts[0]) : null;
            waitFor = hold;
            held = hold;
            hold = null;
        }
        if (file == null) {
            request.send(404, StandInServer.error("文件不存在"));
            return;
        }
        request.exchange.getResponseHeaders().set("Content-Type", file.type);
        request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        request.exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + encode(file.name));
        request.exchange.sendResponseHeaders(200, file.content.length);
        OutputStream out = request.exchange.getResponseBody();
        int half = waitFor == null ? 0 : file.content.length / 2;
        out.write(file.content, 0, half);
        out.flush();
        if (waitFor != null) {
            try {
                waitFor.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        out.write(file.content, half, file.content.length - half);
        out.close();
    }

    private static String encode(String name) throws UnsupportedEncodingException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** The stored file's name, type, size and download path (as a message names it); null for none. */
    synchronized com.alibaba.fastjson.JSONObject describe(int id) {
        StoredFile file = files.get(String.valueOf(id));
        if (file == null) {
            return null;
        }
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("id", id);
        json.put("name", file.name);
        json.put("content_type", file.type);
        json.put("size", file.content.length);
        json.put("download_url", PATH + id + "/download");
        return json;
    }
}
