package com.welbefen.kit.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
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
        RequestParams request = new RequestParams();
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

    /** Whether the account let web pages turn with the device (its setting "web_screen_orientation_ID"). */
    public boolean getScreenOrientation(Context context, int accountID) {
        return "true".equals(getValue(context, "web_screen_orientation_" + accountID));
    }
}
