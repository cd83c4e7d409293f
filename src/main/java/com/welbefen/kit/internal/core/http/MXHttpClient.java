/*
 * Sends HTTP requests described by a RequestParams through Apache HttpClient and turns each reply
 * into either an object of the interface's class or an MXError. request checks connectivity, calls
 * requestServer, then reads the status code that requestServer left in the errorCode field; a 401
 * either starts an asynchronous OAuth2 refresh-token call or logs the user out through
 * kickOutUser. requestServer builds the URL, method, body and headers (NETWORK-ID, DOMAIN-ID,
 * bearer token, custom headers), gets a fresh client from getNewHttpClient, reads the whole body
 * and shuts that client's connection manager down. Because errorCode, mContext and mHttpClient are
 * instance fields rewritten on every call, they hold only the latest call's values.
 */
package com.welbefen.kit.internal.core.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MXHttpClient {
    protected static final String LOCALHOST = "127.0.0.1";
    /**
     * Client built by the most recent getNewHttpClient call; replaced on every request, so it is
     * never reused between requests.
     */
    protected HttpClient mHttpClient;
    protected Context mContext;
    /**
     * Status code of the last response, written by requestServer and read by request; starts at 0
     * and keeps its old value when execute throws before a response arrives.
     */
    protected int errorCode = 0;
    /**
     * Captured once from MXKit at construction; when non-null it builds every HttpClient instead
     * of DefaultHttpClient.
     */
    protected MXKit.Interceptor mInterceptor;

    public MXHttpClient() {
        mInterceptor = MXKit.getInstance().getInterceptor();
    }

    /**
     * Runs one request and maps the outcome: offline gives an MXError with code -1, status 400 or
     * more gives an MXError, anything below 400 is parsed by fastjson into the class of the
     * request's interface. A 401 with a stored token has a side effect: it starts a token refresh
     * on MXHttpClientAsync, and the original request is not retried here.
     */
    public Object request(Context context, RequestParams httpRequestParams) throws Exception {
        mContext = context;
        // A null context skips the connectivity check, and mContext then stays null for the
        // preference and domain lookups further down.
        if (mContext != null) {
            if (!WBSysUtils.isNetworkConnected(mContext.getApplicationContext())) {
                MXError wbErrors = new MXError();
                wbErrors.setErrorCode(-1);
                wbErrors.setMessage(mContext.getString(R.string.mx_error_no_network));
                wbErrors.setSilent(httpRequestParams.isSilent());
                return wbErrors;
            }
        }
        // requestServer must run before errorCode is read below, since it is what sets the status
        // for this call.
        String msg = requestServer(httpRequestParams);
        Class tClass = httpRequestParams.getWbinterface().getClazz();
        MXError mxErrors = new MXError();
        MXLog.log("error", "[request]errorCode{}", errorCode);
        // Ajax callers get the status code and the raw body, which for ajax is the
        // status/data/headers wrapper built in requestServer; no token handling runs for them.
        if (httpRequestParams.isAjax() && errorCode >= 400) {
            mxErrors.setErrorCode(errorCode);
            mxErrors.setMessage(msg);
            return mxErrors;
        }
        if (errorCode >= 400) {
            MXLog.log("mxpush", "[MXHttpClient] errorCode:" + errorCode);
            if (httpRequestParams.getHttpUrl() == null) {
                MXLog.log("mxpush",
                        "[MXHttpClient] hostUrl:" + MXKit.getInstance().getKitConfiguration().getServerHost());
                MXLog.log("mxpush", "[MXHttpClient] url:" + httpRequestParams.getWbinterface().getFormatFace());
            } else {
                MXLog.log("mxpush", "[MXHttpClient] url:" + httpRequestParams.getHttpUrl());
            }
            // Both 401 branches below need the preference store to be ready; a 401 while it is not
            // ready falls through to the generic error branch.
            UserToken userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
            boolean isBDReady = MXPreferenceEngine.getInstance(mContext).isReday();
            MXLog.log("mxpush", "[MXHttpClient] isDBReday:" + isBDReady);
            // A 401 with no saved token cannot be refreshed, so the user is logged out at once.
            if (errorCode == 401 && userToken == null && isBDReady) {
                MXLog.log("mxpush", "[WBUserService] [401][token is null!!!]");
                MXLog.log("error", "[WBUserService] [401][token is null!!!]");
                mxErrors.setErrorCode(errorCode);
                kickOutUser(mContext, mxErrors);
            } else if (errorCode == 401 && userToken != null && isBDReady) {
                MXLog.log("error", "[MXHttpClient] [request][401]refresh token");
                // accountId stays 0 and url stays null if the current-user lookup throws; url is
                // used only for the log line.
                int accountId = 0;
                String url = null;
                try {
                    if (httpRequestParams.getHttpUrl() == null) {
                        url = httpRequestParams.getWbinterface().getFormatFace();
                    } else {
                        url = httpRequestParams.getHttpUrl();
                    }
                    accountId = MXCacheManager.getInstance().getCurrentUser().getAccount_id();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MXLog.log("error", "[MXHttpClient] [Exception]401 accountID is {} and  url is {}", accountId,
                        url);
                // Standard OAuth2 refresh grant fields, sent form-encoded because refreshParams
                // sets no content type.
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                paramList.add(new BasicNameValuePair("grant_type",
                        "refresh_token"));
                paramList.add(new BasicNameValuePair("refresh_token",
                        userToken.getRefresh_token()));
                paramList.add(new BasicNameValuePair("client_id",
                        MXKit.getInstance().getKitConfiguration().getAppClientId()));
                paramList.add(new BasicNameValuePair("account_id",
                        String.valueOf(accountId)));
                // The refresh goes to the OAUTH2 path, which requestServer excludes from the
                // automatic Authorization header, so the expired access token is not sent with it.
                RequestParams refreshParams = new RequestParams();
                refreshParams.setRequestType(MXMethod.POST);
                refreshParams.setWbinterface(MXInterface.OAUTH2);
                refreshParams.setHeaders(null);
                refreshParams.setFiles(null);
                refreshParams.setParams(paramList);
                MXHttpCallBack httpCallBack = new MXHttpCallBack() {
                    @Override
                    public void success(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;
                        // A refresh reply may carry an mqtt_url, which moves the push client to
                        // that server before the token is stored.
                        if (jsonObject != null && jsonObject.containsKey("mqtt_url")) {
                            String hostUrl = jsonObject.getString("mqtt_url");
                            MXLog.log("mxpush", "[MXHttpClient][request] cluster push server address is {}", hostUrl);
                            MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, hostUrl);
                        }
                        // The new token is built only from the reply fields, so the MQTT password
                        // is copied over from the stored token; with no stored token it stays
                        // unset.
                        UserToken originToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
                        UserToken userToken = new UserToken();
                        userToken.setAccess_token(jsonObject.getString("access_token"));
                        userToken.setToken_type(jsonObject.getString("token_type"));
                        userToken.setExpires_in(jsonObject.getLongValue("expires_in"));
                        userToken.setRefresh_token(jsonObject.getString("refresh_token"));

                        if (originToken != null) {
                            userToken.setMqtt_password(originToken.getMqtt_password());
                        }
                        MXLog.log("mxpush", "[MXHttpClient]401 refresh MQTT PWD kept");
                        MXPreferenceEngine.getInstance(mContext).saveUserToken(userToken);
                        // Called only after saveUserToken, so it runs with the refreshed token
                        // already stored.
                        WBSysUtils.setHeader2ImageLoader(mContext);
                    }

                    @Override
                    public void failure(MXError error) {
                        // A failed refresh is treated like an invalid session and logs the user
                        // out.
                        kickOutUser(mContext, error);
                    }
                };
                httpCallBack.setViewCallBack(new WBViewCallBack(mContext));
                MXLog.log("mxpush", "[MXHttpClient] [401][refresh token!]");
                // Runs the refresh asynchronously; this call still returns mxErrors, which in this
                // branch has no error code or message set.
                new MXHttpClientAsync(httpCallBack).execute(refreshParams);
            } else {
                // Generic error path: the message comes from the body's errors.message when
                // present, otherwise ErrorHandler supplies a default for the status code.
                mxErrors.setErrorCode(errorCode);
                mxErrors.setSilent(httpRequestParams.isSilent());
                if (msg == null || msg.trim().length() == 0) {
                    mxErrors = ErrorHandler
                            .handleException(mContext, errorCode);
                    mxErrors.setSilent(httpRequestParams.isSilent());
                    MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is null",
                            errorCode);
                } else {
                    // Example: status 403 with body {"errors":{"message":"Not allowed"}} gives
                    // code 403 and message "Not allowed"; a body that is not JSON or has no errors
                    // object ends in the catch and gets ErrorHandler's default.
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(
                                msg);
                        org.json.JSONObject errors = jsonObject
                                .optJSONObject("errors");
                        String msgError = errors.optString("message");
                        if (TextUtils.isEmpty(msgError)) {
                            mxErrors = ErrorHandler
                                    .handleException(mContext, errorCode);
                            mxErrors.setSilent(httpRequestParams.isSilent());
                        } else {
                            mxErrors.setMessage(msgError);
                        }
                    } catch (Exception e) {
                        // handleException returns a new MXError, so silent is set again on it
                        // rather than kept from the earlier mxErrors.
                        mxErrors = ErrorHandler
                                .handleException(mContext, errorCode);
                        mxErrors.setSilent(httpRequestParams.isSilent());
                        MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is {}",
                                errorCode, msg);
                        e.printStackTrace();
                    }
                }
            }
            return mxErrors;
        } else {
            try {
                // Parse failures are rethrown unless the body is the literal text "200", in which
                // case that raw string is returned as the result.
                return JSON.parseObject(msg, tClass);
            } catch (Exception e) {
                if (!"200".equals(msg)) {
                    MXLog.log("error", "[MXHttpClient] [request]parseObject error message is{} and json is {}",
                            e.getMessage(), msg);
                    throw e;
                }
                return msg;
            }
        }
    }


    /**
     * Logs the current user out: starts the push data service, clears kit state, stops the MQTT
     * connection, reports the conflict through MXKit's callback with the given error, and finally
     * stops the WebSocket service.
     */
    public static void kickOutUser(Context context, MXError wBError) {
        MXLog.log("mxpush", "[MXHttpClient] [kickOutUser]");
        PushDataHandleService.startService(context, true);
        MXKit.getInstance().clear(context);
        PushConnectService.startServiceToStopMqtt(context);
        MXKit.getInstance().callbackUserConflict(wBError);
        context.stopService(new Intent(context, WebSocketService.class));
    }

    /**
     * Builds and executes one request and returns the body as a string, or for ajax requests a
     * JSON wrapper of status, body and headers; it also stores the status code in errorCode as a
     * side effect.
     */
    protected String requestServer(RequestParams requestParams) throws Exception {
        HttpResponse httpResponse;
        MXMethod requestType = requestParams.getRequestType();
        TreeMap<String, String> headers = requestParams.getHeaders();
        List<NameValuePair> params = requestParams.getParams();
        List<UploadFile> files = requestParams.getFiles();
        // An explicit URL wins over the interface's path.
        String httpUrl = requestParams.getHttpUrl() == null ? requestParams.getWbinterface().getFormatFace() : requestParams.getHttpUrl();
        // Relative paths get the configured server host prepended, for example host H and path
        // "/api/v1/x" become H + "/api/v1/x"; a path already starting with the host is left alone.
        if (!httpUrl.startsWith("http")) {
            if (!httpUrl.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                httpUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + httpUrl;
            }
        }
        // A new client and connection manager are built for every call and shut down once the body
        // has been read.
        HttpClient httpClient = getNewHttpClient(httpUrl);
        HttpUriRequest uriRequest = null;
        // GET sends params in the query string: "/a?x=1" with b="c d" becomes "/a?x=1&b=c+d".
        // Values are URL-encoded and names are not; the last character removed is the trailing
        // '&'.
        if (requestType == MXMethod.GET) {
            if (params != null && !params.isEmpty()) {
                StringBuilder sbUrl;
                if (httpUrl.indexOf("?") != -1) {
                    sbUrl = new StringBuilder(httpUrl + "&");
                } else {
                    sbUrl = new StringBuilder(httpUrl + "?");
                }
                for (NameValuePair nameValuePair : params) {
                    sbUrl.append(nameValuePair.getName()
                            + "="
                            + URLEncoder.encode(nameValuePair.getValue(),
                            "UTF-8") + "&");
                }
                sbUrl = sbUrl.deleteCharAt(sbUrl.length() - 1);
                uriRequest = new HttpGet(sbUrl.toString());
            } else {
                uriRequest = new HttpGet(httpUrl);
            }
        }
        // DELETE gets no body; a request type other than these four leaves uriRequest null.
        if (requestType == MXMethod.POST) {
            uriRequest = new HttpPost(httpUrl);
        }
        if (requestType == MXMethod.DELETE) {
            uriRequest = new HttpDelete(httpUrl);
        }
        if (requestType == MXMethod.PUT) {
            uriRequest = new HttpPut(httpUrl);
        }
        // Caller headers are added first, so an Authorization header given here stops the bearer
        // token from being added later.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry entry : headers.entrySet()) {
                uriRequest.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
        }
        // Only POST and PUT carry a body.
        if (requestType == MXMethod.POST
                || requestType == MXMethod.PUT) {
            HttpEntity httpEntity = null;
            String contentType = "";
            // Any file switches the body to multipart; non-file params are then sent as UTF-8 text
            // parts instead of form fields.
            if (files != null && files.size() > 0) {
                String boundary = requestParams.getBoundary();
                // A caller-supplied boundary uses browser-compatible mode with that boundary;
                // without one the default MultipartEntity is used and each file's name is also
                // sent as a separate text part.
                if (!TextUtils.isEmpty(boundary)) {
                    httpEntity = new MultipartEntity(
                            HttpMultipartMode.BROWSER_COMPATIBLE, boundary,
                            null);
                } else {
                    httpEntity = new MultipartEntity();
                }

                for (int i = 0; i < files.size(); i++) {
                    UploadFile uploadFile = (UploadFile) files.get(i);
                    FileBody fileBody = new FileBody(uploadFile.getFile());
                    // Files go under their own form id when set, otherwise all under the shared
                    // "[uploading][]data" field.
                    if (!TextUtils.isEmpty(uploadFile.getFormId())) {
                        ((MultipartEntity) httpEntity).addPart(
                                uploadFile.getFormId(), fileBody);
                    } else {
                        ((MultipartEntity) httpEntity).addPart("[uploading][]data",
                                fileBody);
                    }
                    if (TextUtils.isEmpty(boundary)) {
                        if (uploadFile.getFileName() != null
                                && !"".equals(uploadFile.getFileName())) {
                            ((MultipartEntity) httpEntity).addPart("[uploading][]data_file_name",
                                    new StringBody(uploadFile.getFileName(),
                                            Charset.forName("UTF-8")));
                        }
                    }
                }
                if (params != null) {
                    for (NameValuePair nameValuePair : params) {
                        String key = nameValuePair.getName();
                        String value = nameValuePair.getValue();
                        Log.e(key, value);
                        ((MultipartEntity) httpEntity).addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                    }
                }
                // When a content type is given it replaces the header the multipart entity would
                // provide, so a supplied boundary has to match the one written in that header.
                if (!TextUtils.isEmpty(requestParams.getContentType())) {
                    uriRequest.setHeader("Content-Type",
                            requestParams.getContentType());
                    uriRequest.setHeader("Accept", "*/*");
                }
            } else {
                if (!TextUtils.isEmpty(requestParams.getContentType())) {
                    uriRequest.setHeader("Content-Type",
                            requestParams.getContentType());
                    uriRequest.setHeader("Accept", "*/*");
                }
                // contentType defaults to "", so the contains checks below are false when none is
                // given.
                if (requestParams.getContentType() != null) {
                    contentType = requestParams.getContentType();
                }

                // Body choice, first match wins: ajax JSON sends the raw parameter string; other
                // JSON builds an object from params with every value as a string (a=1, b=2 become
                // {"a":"1","b":"2"}, and a repeated name keeps its last value); ajax text sends
                // the raw string; otherwise params are form-encoded; with no params and none of
                // these, the body stays null.
                if (requestParams.isAjax()
                        && contentType.contains("application/json")) {
                    httpEntity = new StringEntity(
                            requestParams.getParameters(), "UTF-8");

                } else if (contentType.contains("application/json")) {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    for (NameValuePair nameValuePair : params) {
                        jsonObject.put(nameValuePair.getName(),
                                nameValuePair.getValue());
                    }

                    httpEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                } else if (requestParams.isAjax()
                        && !TextUtils.isEmpty(requestParams.getContentType())
                        && requestParams.getContentType().contains("text")) {
                    httpEntity = new StringEntity(requestParams.getParameters(), "UTF-8");
                } else if (params != null) {
                    httpEntity = new UrlEncodedFormEntity(params, "UTF-8");
                }
            }

            // Only HttpPost and HttpPut accept an entity, hence the casts by request type.
            if (requestType == MXMethod.POST) {
                ((HttpPost) uriRequest).setEntity(httpEntity);
            }
            if (requestType == MXMethod.PUT) {
                ((HttpPut) uriRequest).setEntity(httpEntity);
            }
        }

        // The identify endpoint and message sync requests are sent without NETWORK-ID and
        // DOMAIN-ID headers.
        if (!httpUrl.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && httpUrl.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
            // -999 means no network id was set on the request, so the current user's identity
            // supplies it; with no cached user the header is omitted.
            if (requestParams.getRequestNetWorkID() != -999) {
                uriRequest.addHeader("NETWORK-ID", String.valueOf(requestParams.getRequestNetWorkID()));
            } else {
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (userAccount != null) {
                    uriRequest.addHeader("NETWORK-ID", String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
                }
            }
            // DOMAIN-ID is added only for a positive domain id.
            int domainID = MXKit.getInstance().getCurrentDomainId(mContext);
            if (domainID > 0) {
                uriRequest.addHeader("DOMAIN-ID", String.valueOf(domainID));
            }
        }
        boolean debugMode = false;
        if (MXSharePreferenceEngine.isDebugEnable(mContext)) {
            debugMode = true;
        }
        // A failure reading the stored token is logged and treated as no token.
        UserToken token = null;
        try {
            token = MXPreferenceEngine.getInstance(mContext).getUserToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String serverUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
        try {
            URI serverUri = URI.create(serverUrl);
            if (!httpUrl.startsWith(serverUri.getScheme())) {
                serverUrl = URI.create(httpUrl).getScheme() + ":" + serverUri.getSchemeSpecificPart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bearer token goes only to requests on the kit's own server, never to the OAUTH2
        // path, and only when a non-empty access token is stored.
        if (httpUrl.startsWith(serverUrl)
                && !httpUrl.endsWith(MXInterface.OAUTH2.getFormatFace())
                && token != null
                && !TextUtils.isEmpty(token.getAccess_token())) {
            if (debugMode) {
                Log.e("MXHttpClient",
                        "add header key Authorization");
            }
            if (uriRequest.getHeaders("Authorization") == null
                    || uriRequest.getHeaders("Authorization").length == 0) {
                uriRequest.addHeader("Authorization", "Bearer "
                        + token.getAccess_token());
            }
        }
        // Custom headers for this URL are added last with addHeader, so a name already present is
        // sent twice rather than replaced.
        HashMap<String, String> map = MXKit.getInstance().getCustomHeaders(httpUrl);
        if (map != null && map.size() > 0) {

            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                MXLog.log("error", "[HTTPCLIENT]key: {} value： {}", (String) key, (String) val);
                uriRequest.addHeader((String) key, (String) val);
            }
        }
        if (debugMode) {
            Log.e("MXHttpClient", "url=" + httpUrl);
        }
        if (httpUrl.contains("/api/v1/conversations")) {
            MXLog.log("mxdebug", "[mesage_send]sent to server:" + httpUrl);
        }
        // If execute throws, the connection manager is shut down before rethrowing and errorCode
        // is left unchanged.
        try {
            httpResponse = httpClient.execute(uriRequest);
        } catch (Exception e) {
            httpClient.getConnectionManager().shutdown();
            throw e;
        }

        errorCode = httpResponse.getStatusLine().getStatusCode();
        Header headers2[] = httpResponse.getAllHeaders();
        if (debugMode) {
            Log.v("MXHttpClient", "code==============" + errorCode);
        }
        HttpEntity entity = httpResponse.getEntity();
        // A response without an entity is read as an empty body.
        InputStream inputStream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
        ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        // The whole body is copied into memory in 8 KB reads before the connection is released.
        byte[] sbb = new byte[8192];
        int i = 0;
        try {
            while ((i = inputStream.read(sbb)) != -1) {
                contentStream.write(sbb, 0, i);
            }
        } finally {
            try {
                inputStream.close();
                contentStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shutting down in finally releases the connection even when reading fails, which
            // makes each client single-use.
            httpClient.getConnectionManager().shutdown();
        }
        /* 从返回的内容中获取响应信息 */
        String responseContent = new String(contentStream.toByteArray());
        if (debugMode) {
            Log.v(requestParams.getWbinterface().getInsType(), "json=" + responseContent);
        }
        // Ajax callers get {"status":code,"data":body,"headers":{...}}; if a header name repeats,
        // only its last value is kept.
        if (requestParams.isAjax()) {
            JSONObject responseContentJson = new JSONObject();
            responseContentJson.put("status", errorCode);
            responseContentJson.put("data", responseContent);
            JSONObject headerJson = new JSONObject();
            for (Header header : headers2) {
                headerJson.put(header.getName(), header.getValue());
            }
            responseContentJson.put("headers", headerJson);
            responseContent = responseContentJson.toJSONString();
            MXLog.log("error", "[httpRequestParams.isAjax]JSON:{}", responseContent);
        }
        return responseContent;
    }

    /**
     * Builds a client for the given URL and stores it in mHttpClient. The main path uses
     * MXSSLSocketFactory with the kit trust store and strict hostname checks; if building that
     * throws, the catch builds a client with default connection handling. Either client goes
     * through the interceptor when one is set and gets the VPN proxy when VPN is enabled.
     */
    protected HttpClient getNewHttpClient(String uri) {
        MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext);
        try {
            // Strict verification makes the certificate's host name match the requested host
            // exactly, wildcards included.
            SSLSocketFactory sf = new MXSSLSocketFactory(KeyStoreUtils.getTrustStore(mContext));
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // Connect timeout, socket read timeout, buffer size and redirect support all come from
            // the kit configuration.
            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());

            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        MXKit.getInstance().getKitConfiguration().getConntimeout());
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            Uri uriRequest = Uri.parse(uri);
            int port = uriRequest.getPort();
            String host = uriRequest.getHost();
            if (port == -1) {
                if (uri.startsWith("https")) {
                    port = 443;
                } else {
                    port = 80;
                }
            }
            addMXUseAgent(params);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
            registry.register(new Scheme("https", sf, port));
            // The thread-safe manager is needed only because a custom scheme registry is passed;
            // the client is still built fresh for each request.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
            HttpClient client = null;
            if (mInterceptor != null) {
                client = mInterceptor.createHttpClient(ccm, params);
            } else {
                client = new DefaultHttpClient(ccm, params);
            }
            // With VPN enabled, the client is routed through the kit's proxy and the current login
            // name is added as a Tunnel-Use client parameter.
            if(MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
                MXLog.log("apptunnel", "httpClient add http proxy before,proxy port is "+MXKit.getInstance().getProxyPort()+",original url is [" + uri + "]");
                MXKit.getInstance().setHttpClientProxy(client, uri);
                MXLog.log("apptunnel", "httpClient add http proxy,proxy port is "+ MXKit.getInstance().getProxyPort()+",original url is [" + uri + "]");
                addProxyHeader(params);
            } else {
                if(MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext) && MXKit.getInstance().getVpnInitTask() != null) {
                    MXKit.getInstance().getVpnInitTask().execute(mContext, new MXAppLauncher.MXTaskExecuteListener() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onFail(MXError error) {

                        }
                    });
                }
            }
            mHttpClient = client;
        } catch (Exception e) {
            // Fallback client: same timeouts and user agent, but no custom trust store or scheme
            // registry, and the interceptor receives a null connection manager.
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());

            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        MXKit.getInstance().getKitConfiguration().getConntimeout());
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            addMXUseAgent(params);
            HttpClient client = null;
            if (mInterceptor != null) {
                client = mInterceptor.createHttpClient(null, params);
            } else {
                client = new DefaultHttpClient(params);
            }
            // Proxy setup errors are ignored here, so the request may go out without the proxy.
            if(MXKit.getInstance().getKitConfiguration().isVpnEnable(mContext)) {
                try {
                    MXKit.getInstance().setHttpClientProxy(client, uri);
                } catch (Exception ex) {

                }
                MXLog.log("apptunnel", "httpClient add http proxy,proxy port is "+MXKit.getInstance().getProxyPort()+",original url is [" + uri + "]");
                addProxyHeader(params);
            }
            mHttpClient = client;
        }
        return mHttpClient;
    }

    /**
     * Sets the kit's user agent string as the client's User-Agent for every request.
     */
    protected void addMXUseAgent(HttpParams params) {
        params.setParameter("http.useragent",MXKit.getInstance().getUseragent());
    }

    /**
     * Sets Tunnel-Use as a client parameter, not as a request header; nothing is added when no
     * user is cached.
     */
    protected void addProxyHeader(HttpParams params) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if(account != null) {
            params.setParameter("Tunnel-Use",account.getLogin_name());
        }
    }

}
