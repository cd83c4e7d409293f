package com.welbefen.kit.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * What the app asks of the kit: the signed-in user, calls to the kit server, stored values.
 */
public class MXAPI {
    private static final String PREFERENCE_NAME = "mx_api_values";
    /** The flags the push helpers keep (MXSharePreferenceUtils): the server pushes through the vendor. */
    private static final String HUAWEI_PUSH_REGISTED = "mx_huawei_push_registed";
    private static final String XIAOMI_PUSH_REGISTED = "mx_xiaomi_push_registed";
    private static final String DESKTOP_NOTIFY = "mx_desktop_login_notify_";
    private static MXAPI instance;
    private final Context context;

    private MXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MXAPI getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MXAPI(context);
        }
        return instance;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public MXCurrentUser currentUser() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        return account == null ? null : new MXCurrentUser(account);
    }

    /**
     * Calls the kit server (a path is taken relative to it) with the method's name ("GET",
     * "POST", "PUT", "DELETE"), the parameters, headers and files to upload; the reply's text
     * goes to onSuccess.
     */
    public void invokeRequest(String method, String url, List<NameValuePair> params,
                              TreeMap<String, String> headers, List<String> fileUrls,
                              final MXRequestCallBack callBack) {
        invokeRequest(method, url, params, headers, fileUrls, false, callBack);
    }

    /** invokeRequest with the call described by requestInfo; a silent call's errors show nothing. */
    public void invokeRequest(MXHttpRequestInfo requestInfo, MXRequestCallBack callBack) {
        invokeRequest(requestInfo.getMethod(), requestInfo.getRequestUrl(), requestInfo.getParams(),
                requestInfo.getHeaders(), requestInfo.getFileUrls(), requestInfo.isSilent(), callBack);
    }

    private void invokeRequest(String method, String url, List<NameValuePair> params,
                               TreeMap<String, String> headers, List<String> fileUrls, boolean silent,
                               final MXRequestCallBack callBack) {
        RequestParams request = new RequestParams();
        request.setSilent(silent);
        request.setRequestType(MXMethod.valueOf(method.toUpperCase(Locale.ROOT)));
        request.setWbinterface(MXInterface.CUSTOM_REQUEST);
        request.setHttpUrl(url);
        request.setParams(params);
        request.setHeaders(headers);
        if (fileUrls != null && !fileUrls.isEmpty()) {
            List<UploadFile> files = new ArrayList<UploadFile>();
            for (String path : fileUrls) {
                File file = new File(path);
                files.add(new UploadFile(file, null, file.getName()));
            }
            request.setFiles(files);
        }
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                callBack.onSuccess((String) obj);
            }

            @Override
            public void failure(MXError error) {
                callBack.onFailure(error);
            }
        }).execute(request);
    }

    public void saveKeyValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public String getValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The object the kit keeps under the key (WBSysUtils.saveObj), or null. */
    public static Object readObj(String key) {
        return WBSysUtils.readObj(key);
    }

    /** Whether the kit server sends this device's pushes through Huawei's push service. */
    public boolean isHWMXPushServiceRegisted(Context context) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(HUAWEI_PUSH_REGISTED, "false"));
    }

    /** Whether the kit server sends this device's pushes through Xiaomi's push service. */
    public boolean isXMMXPushServiceRegisted(Context context) {
        return Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(XIAOMI_PUSH_REGISTED, "false"));
    }

    /**
     * Whether the phone announces messages while the user is signed in on a desktop too: the
     * user's setting for the account, on until turned off.
     */
    public boolean getDesktopLoginStatus(Context context, int accountId) {
        return !"false".equals(getValue(context, DESKTOP_NOTIFY + accountId));
    }

    /**
     * Asks the kit server for the user's new mail; the reply's text goes to onSuccess and, read as
     * JSON, to success().
     */
    public void checkNewMail(Context context, final MXRequestCallBack callBack) {
        invokeRequest("GET", "/api/v1/mails/check", new ArrayList<NameValuePair>(), null, null, true, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
                callBack.success(JSON.parse(result));
            }

            @Override
            public void onFailure(MXError error) {
                callBack.onFailure(error);
            }
        });
    }

    /** Plays the device's notification sound. */
    public void startNotifySound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /** Whether the user lets the chat download small received files by itself (off at first). */
    public boolean getChatFileAutoDown() {
        return preferences(context).getBoolean("chat_file_auto_down", false);
    }

    /** Whether the account let web pages turn with the device (its setting "web_screen_orientation_ID"). */
    public boolean getScreenOrientation(Context context, int accountID) {
        return "true".equals(getValue(context, "web_screen_orientation_" + accountID));
    }
}
