package com.welbefen.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

/**
 * The messaging kit: its settings, signing in to its server and ending the session.
 */
public class MXKit {
    private static MXKit instance;
    private Context context;
    private MXKitConfiguration kitConfiguration;
    private Interceptor interceptor;
    private MXKitUserConflictListener userConflictListener;

    /** Lets the app build the kit's HTTP clients itself. */
    public interface Interceptor {
        HttpClient createHttpClient(ClientConnectionManager manager, HttpParams params);
    }

    public interface MXKitLoginListener {
        void onSuccess();

        /** The server asks for an SMS code before it signs the user in. */
        void onSMSVerify();

        void onFail(MXError error);
    }

    /** Told when the server ended the session (the token was refused and could not be renewed). */
    public interface MXKitUserConflictListener {
        void onUserConflict(MXError error);
    }

    public static synchronized MXKit getInstance() {
        if (instance == null) {
            instance = new MXKit();
        }
        return instance;
    }

    /** Starts the kit with the app's settings; the app calls it once, when it starts. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        ContextProvider.init(context);
        kitConfiguration = new MXKitConfiguration(this.context);
        // A new process: the account is read from storage again.
        MXCacheManager.getInstance().setCurrentUser(null);
        WBSysUtils.setHeader2ImageLoader(this.context);
    }

    public MXKitConfiguration getKitConfiguration() {
        return kitConfiguration;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public void setUserConflictListener(MXKitUserConflictListener listener) {
        this.userConflictListener = listener;
    }

    public String getUseragent() {
        return "MXKit/" + getAppVersionName() + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The domain (sub-organisation) requests are sent for; 0 when the app sets none. */
    public int getCurrentDomainId(Context context) {
        return ResourceUtil.getConfInt(context, "mx_domain_id", 0);
    }

    /** Headers the app adds to the kit's requests to the given URL; it sets none. */
    public HashMap<String, String> getCustomHeaders(String url) {
        return new HashMap<String, String>();
    }

    /** The port of the kit's local proxy, used when the app turns the tunnel on. */
    public int getProxyPort() {
        return ResourceUtil.getConfInt(context, "mx_vpn_proxy_port", 0);
    }

    /** Sends the client's requests through the kit's local proxy. */
    public void setHttpClientProxy(HttpClient client, String url) {
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", getProxyPort()));
    }

    /** The task that starts the tunnel; this app has none. */
    public MXAppLauncher.MXLaunchTask getVpnInitTask() {
        return null;
    }

    /**
     * Signs in to the kit server: asks for a token with the name and password, then reads the
     * account. Both are stored, so the user stays signed in across starts.
     */
    public void loginMXKit(final Context context, String loginName, String password, final MXKitLoginListener listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "password"));
        params.add(new BasicNameValuePair("username", loginName));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("client_id", kitConfiguration.getAppClientId()));
        RequestParams tokenRequest = new RequestParams();
        tokenRequest.setRequestType(MXMethod.POST);
        tokenRequest.setWbinterface(MXInterface.OAUTH2);
        tokenRequest.setParams(params);
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                UserToken token = new UserToken();
                token.setAccess_token(json.getString("access_token"));
                token.setToken_type(json.getString("token_type"));
                token.setExpires_in(json.getLongValue("expires_in"));
                token.setRefresh_token(json.getString("refresh_token"));
                token.setMqtt_password(json.getString("mqtt_password"));
                MXPreferenceEngine.getInstance(context).saveUserToken(token);
                readAccount(context, listener);
            }

            @Override
            public void failure(MXError error) {
                listener.onFail(error);
            }
        }).execute(tokenRequest);
    }

    private void readAccount(final Context context, final MXKitLoginListener listener) {
        RequestParams accountRequest = new RequestParams();
        accountRequest.setRequestType(MXMethod.GET);
        accountRequest.setWbinterface(MXInterface.USER_IDENTIFY);
        new MXHttpClientAsync(context, new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                UserAccount account = (UserAccount) obj;
                MXPreferenceEngine.getInstance(context).saveUserAccount(account);
                MXCacheManager.getInstance().setCurrentUser(account);
                WBSysUtils.setHeader2ImageLoader(context);
                listener.onSuccess();
            }

            @Override
            public void failure(MXError error) {
                clear(context);
                listener.onFail(error);
            }
        }).execute(accountRequest);
    }

    /**
     * Ends the session on this device: the user's conversation database is closed, the token and
     * the account are forgotten.
     */
    public void clear(Context context) {
        DBStoreHelper.getInstance(context).close();
        MXPreferenceEngine.getInstance(context).clear();
        MXCacheManager.getInstance().setCurrentUser(null);
    }

    /** Tells the app that the server ended the session. */
    public void callbackUserConflict(MXError error) {
        if (userConflictListener != null) {
            userConflictListener.onUserConflict(error);
        }
    }

    /** Set when the chat starts downloading a received file by itself (the user's auto-download). */
    public static boolean IS_AUTO_DOWN_LOAD_FILE = false;

    /** Goes to the app's main screen (what its launcher opens for a signed-in user). */
    public void switchToMainScreen(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
