package com.garvanix.office.myokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.garvanix.office.R;
import com.garvanix.office.common.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The office server's client. A path is taken relative to BASE_URL as it stands when the call is
 * made (the assessment screens switch it for a call). The session the office sign-in opens is
 * kept in cookies. Replies come back on the main thread.
 */
public class MyOKHttp {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** The server the paths are relative to: the office server unless a screen switches it. */
    public static String BASE_URL = Config.getServer();

    private static MyOKHttp instance;
    private final Context context;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MyOKHttp(Context context) {
        this.context = context.getApplicationContext();
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new SessionCookieJar())
                .build();
    }

    public static synchronized MyOKHttp getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MyOKHttp(context);
        }
        return instance;
    }

    /** GET, the parameters in the query; the reply as text. */
    public void getString(String url, Map<String, ?> params, OKHttpCallBack<String> callBack) {
        HttpUrl.Builder httpUrl = HttpUrl.get(BASE_URL + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        send(new Request.Builder().url(httpUrl.build()).get().build(), new TextReader(), callBack);
    }

    /** POST, the parameters as a form; the reply as text. */
    public void requestString(String url, Map<String, ?> params, OKHttpCallBack<String> callBack) {
        send(post(url, form(params)), new TextReader(), callBack);
    }

    /** POST, the parameters as a JSON object; the reply as text. */
    public void requestString1(String url, Map<String, ?> params, OKHttpCallBack<String> callBack) {
        requestJsonString(url, params, callBack);
    }

    /** POST, the parameters as a JSON object; the reply as text. */
    public void requestJsonString(String url, Map<String, ?> params, OKHttpCallBack<String> callBack) {
        send(post(url, json(params)), new TextReader(), callBack);
    }

    /** POST, the body as given (a JSON array or object); the reply as text. */
    public void requestStringArray(String url, String jsonBody, OKHttpCallBack<String> callBack) {
        send(post(url, RequestBody.create(JSON_TYPE, jsonBody)), new TextReader(), callBack);
    }

    /** POST, the parameters as a form; the reply read as a JSON object. */
    public void requestJSONObject(String url, Map<String, ?> params, OKHttpCallBack<org.json.JSONObject> callBack) {
        send(post(url, form(params)), new Reader<org.json.JSONObject>() {
            public org.json.JSONObject read(String body) throws Exception {
                return new org.json.JSONObject(body);
            }
        }, callBack);
    }

    /** POST, the parameters as a form; the reply read as one T. */
    public <T> void requestOne(String url, Map<String, ?> params, final Class<T> type, OKHttpCallBack<T> callBack) {
        send(post(url, form(params)), new Reader<T>() {
            public T read(String body) {
                return JSON.parseObject(body, type);
            }
        }, callBack);
    }

    /** POST, the parameters as a form; the reply read as a list of T. */
    public <T> void requestList(String url, Map<String, ?> params, Class<T> type, OKHttpCallBack<List<T>> callBack) {
        send(post(url, form(params)), new ListReader<T>(type), callBack);
    }

    /** POST, the parameters as a JSON object; the reply read as a list of T. */
    public <T> void requestListNew(String url, Map<String, ?> params, Class<T> type, OKHttpCallBack<List<T>> callBack) {
        send(post(url, json(params)), new ListReader<T>(type), callBack);
    }

    private Request post(String url, RequestBody body) {
        return new Request.Builder().url(BASE_URL + url).post(body).build();
    }

    private static RequestBody form(Map<String, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }

    private static RequestBody json(Map<String, ?> params) {
        return RequestBody.create(JSON_TYPE, params == null ? "{}" : JSON.toJSONString(params));
    }

    /** Reads a reply body into what the caller asked for. */
    private interface Reader<T> {
        T read(String body) throws Exception;
    }

    private static class TextReader implements Reader<String> {
        public String read(String body) {
            return body;
        }
    }

    private static class ListReader<T> implements Reader<List<T>> {
        private final Class<T> type;

        ListReader(Class<T> type) {
            this.type = type;
        }

        public List<T> read(String body) {
            List<T> list = JSON.parseArray(body, type);
            return list != null ? list : new ArrayList<T>();
        }
    }

    private <T> void send(Request request, final Reader<T> reader, final OKHttpCallBack<T> callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callBack, context.getString(R.string.network_error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    fail(callBack, context.getString(R.string.server_error));
                    return;
                }
                final T data;
                try {
                    data = reader.read(body);
                } catch (Exception e) {
                    fail(callBack, context.getString(R.string.data_error));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSucess(data);
                    }
                });
            }
        });
    }

    private void fail(final OKHttpCallBack<?> callBack, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error);
            }
        });
    }

    /** Keeps the server's cookies (its session) for this run of the app. */
    private static class SessionCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<Cookie>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    Cookie kept = cookies.get(i);
                    if (kept.name().equals(cookie.name()) && kept.domain().equals(cookie.domain())
                            && kept.path().equals(cookie.path())) {
                        cookies.remove(i);
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<Cookie>();
            for (Cookie cookie : cookies) {
                if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}
