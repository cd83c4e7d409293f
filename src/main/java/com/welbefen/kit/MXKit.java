package com.welbefen.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.PushToolService;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.http.MXHttpCallBack;
import com.welbefen.kit.internal.core.http.MXHttpClientAsync;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private MXTabActivityStatusListener tabActivityStatusListener;
    private final List<MXForegroundListener> foregroundListeners = new CopyOnWriteArrayList<MXForegroundListener>();
    private int startedActivities;
    private long becomeForegroundTimeStmap;
    private boolean pushDependentMode;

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

    /** Told when the app comes to the screen (an activity of it starts) and when it leaves it. */
    public interface MXForegroundListener {
        void onBecameForeground(Context context);

        void onBecameBackground(Context context);
    }

    /** Told about the app's main (tab) screen: made, ended, and the results it gets. */
    public interface MXTabActivityStatusListener {
        void onCreate(Activity activity);

        void onDestroy(Activity activity);

        void onActivityResult(int requestCode, int resultCode, Intent data);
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
        // A new process: the account is read from storage again, and nobody listens yet.
        MXCacheManager.getInstance().setCurrentUser(null);
        foregroundListeners.clear();
        tabActivityStatusListener = null;
        startedActivities = 0;
        becomeForegroundTimeStmap = 0;
        pushDependentMode = false;
        WBSysUtils.setHeader2ImageLoader(this.context);
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
        // Signed in before this process started: the push connection is made again.
        if (MXPreferenceEngine.getInstance(this.context).getUserToken() != null && MXCacheManager.getInstance().getCurrentUser() != null) {
            onSignedIn(this.context, new WBViewCallBack(this.context));
        }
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
                // The app hears of the sign-in once what the user missed is read.
                onSignedIn(context, new WBViewCallBack(context) {
                    @Override
                    public void success(Object result) {
                        listener.onSuccess();
                    }

                    @Override
                    public void failure(MXError error) {
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void failure(MXError error) {
                clear(context);
                listener.onFail(error);
            }
        }).execute(accountRequest);
    }

    /**
     * Ends the session on this device: the push connection ends, the user's conversation database
     * is closed, the token and the account are forgotten.
     */
    public void clear(Context context) {
        PushDataHandleService.startService(context, true);
        PushConnectService.startServiceToStopMqtt(context);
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

    /**
     * The signed-in user's push connection is made and the messages the server has are read; the
     * callback hears when they are.
     */
    private void onSignedIn(Context context, WBViewCallBack callBack) {
        PushDataHandleService.startService(context, false);
        PushToolService.startServiceToStartTask(context);
        refreshConversations(context, callBack, false);
    }

    /**
     * Reads from the server what the signed-in user has received since the last message stored
     * (and the messages recorded as missing) with their conversations, and stores them; the
     * server's clock is kept too (SYNC_SERVER_TIME: how many seconds it is ahead of this device).
     * notify: announce the new messages (false: store them quietly).
     */
    public void refreshConversations(final Context context, WBViewCallBack callBack, final boolean notify) {
        final UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            callBack.failure(new MXError(401, null));
            return;
        }
        int lastSeq = MXPreferenceEngine.getInstance(context).getConversationLastMessageSeq(user.getAccount_id());
        StringBuilder missing = new StringBuilder();
        // With nothing stored yet everything is read, so no message can be missing.
        if (lastSeq > 0) {
            for (Integer seq : DBStoreHelper.getInstance(context).queryMissingMessageSeqs(user.getAccount_id())) {
                missing.append(missing.length() > 0 ? "," : "").append(seq);
            }
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("last_seq", String.valueOf(lastSeq)));
        params.add(new BasicNameValuePair("missing_seqs", missing.toString()));
        RequestParams request = new RequestParams();
        request.setRequestType(MXMethod.GET);
        request.setWbinterface(MXInterface.CONVERSATION_MESSAGE_SYNC);
        request.setParams(params);
        request.setSilent(true);
        MXHttpCallBack httpCallBack = new MXHttpCallBack() {
            @Override
            public void success(Object obj) {
                JSONObject reply = (JSONObject) obj;
                if (reply.containsKey("server_time")) {
                    int difference = (int) (reply.getLongValue("server_time") - System.currentTimeMillis() / 1000);
                    WBSysUtils.saveObj("SYNC_SERVER_TIME", Integer.valueOf(difference));
                }
                ConversationMessageHelper.getInstance().handleSyncedMessages(context, user,
                        reply.getJSONArray("conversations"), reply.getJSONArray("messages"), notify);
            }

            @Override
            public void failure(MXError error) {
            }
        };
        httpCallBack.setViewCallBack(callBack);
        new MXHttpClientAsync(context, httpCallBack).execute(request);
    }

    /** The permission that only the app itself holds; the kit's broadcasts go out with it. */
    public String getAppSignaturePermission() {
        return context.getPackageName() + ".permission.SIGNIGNATURE";
    }

    /** Whether one of the app's activities is started (the app is on the screen). */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    /** When the app last came to the screen (ms), 0 when it has not. */
    public long getBecomeForegroundTimeStmap() {
        return becomeForegroundTimeStmap;
    }

    public void addBackgroundListener(MXForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    public void setTabActivityStatusListener(MXTabActivityStatusListener listener) {
        this.tabActivityStatusListener = listener;
    }

    /** The listener of the main screen, or null when none is set. */
    public MXTabActivityStatusListener getTabActivityStatusListener() {
        return tabActivityStatusListener;
    }

    /** The app relies on a vendor's push service (set where one is there). */
    public void setPushDependentMode(boolean pushDependentMode) {
        this.pushDependentMode = pushDependentMode;
    }

    /** How the icons of apps are shown: a placeholder while loading or when there is none. */
    public RequestOptions getAppIconImageOptions() {
        return new RequestOptions().placeholder(R.drawable.mx_image_placeholder).error(R.drawable.mx_image_placeholder);
    }

    /**
     * Counts the started activities: the first started brings the app forward, the last stopped sends it back.
     * Keeps the screens in the ActivityManager's stack while they live, so that a sign-out can end them.
     */
    private class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                becomeForegroundTimeStmap = System.currentTimeMillis();
                for (MXForegroundListener listener : foregroundListeners) {
                    listener.onBecameForeground(activity.getApplicationContext());
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                for (MXForegroundListener listener : foregroundListeners) {
                    listener.onBecameBackground(activity.getApplicationContext());
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityManager.getActivityManager().pushActivity2Stack(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityManager.getActivityManager().popActivityFromDefaultStack(activity);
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
