/*
 * Connects to HMS Core when the tab activity is created, asks it for a push token, then registers
 * the device with the server's push registry when the app goes to the background and deletes that
 * registration when it returns to the foreground. init wires three listeners: tab-activity
 * lifecycle callbacks that build, connect, disconnect and repair the client; a notify-message
 * filter; and a foreground/background listener. client and mContext are set in onCreate and used
 * by every HMS callback, so init must run before the tab activity is created. A "true"/"false"
 * registered flag in shared preferences is written by the request callbacks and read by the
 * notify-message filter.
 */
package com.welbefen.kit.push.assist.huawei;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class is its own HMS connection and failure listener, so one instance receives every
 * callback from the client it builds.
 */
public class HuaweiPushHelper implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    /**
     * Key under which the push token is read through MXAPI.getValue; this class reads it in three
     * places but never writes it.
     */
    public static final String MX_PUSH_ASSISTENT_PREFERENCE_TOKEN = "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN";
    /**
     * Preference key holding the registration state as the string "true" or "false", not as a
     * boolean.
     */
    public String MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED = "mx_huawei_push_registed";
    private static final String TAG = "MXTabActivity";

    /**
     * Rebuilt on each tab-activity onCreate and null before the first one, which is why onDestroy
     * and onActivityResult check it.
     */
    private HuaweiApiClient client;

    /**
     * Passed to resolveError and matched in onActivityResult to pick out the resolution activity's
     * result.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Activity from the latest onCreate; connect, reconnect and resolveError all use it.
     */
    private Activity mContext;

    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    public void init() {
        String emuiVersion = RomUtils.getEmuiVersion();

        // Without an EMUI version, init returns before adding any listener, so none of the push
        // handling below is set up.
        if (TextUtils.isEmpty(emuiVersion)) {
            return;
        }

        MXKit.getInstance().setPushDependentMode(true);
        MXKit.getInstance().setTabActivityStatusListener(new MXKit.MXTabActivityStatusListener() {
            @Override
            public void onCreate(Activity activity) {
                mContext = activity;

                // Both listener roles point at this instance, so connecting leads to onConnected,
                // and from there to the token request.
                client = new HuaweiApiClient.Builder(activity)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(HuaweiPushHelper.this)
                        .addOnConnectionFailedListener(HuaweiPushHelper.this)
                        .build();
                client.connect(mContext);
            }

            @Override
            public void onDestroy(Activity activity) {
                if (client == null) {
                    return;
                }
                client.disconnect();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (client == null) {
                    return;
                }
                // Only results for the HMS resolution request are handled; other request codes are
                // ignored.
                if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
                    if (resultCode == Activity.RESULT_OK) {
                        int result = data.getIntExtra(EXTRA_RESULT, 0);
                        // A result of 0 reconnects, but only if the client is neither connecting
                        // nor connected, which avoids a second concurrent connect.
                        if (result == 0) {
                            Log.i(TAG, "错误成功解决");
                            if (!client.isConnecting() && !client.isConnected()) {
                                client.connect(mContext);
                            }
                        } else if (result == 13) {
                            Log.i(TAG, "解决错误过程被用户取消");
                        } else if (result == 8) {
                            Log.i(TAG, "发生内部错误，重试可以解决");
                        } else {
                            Log.i(TAG, "未知返回码");
                        }
                    } else {
                        Log.i(TAG, "调用解决方案发生错误");
                    }
                }
            }
        });

        MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {

            @Override
            public boolean isNotifyMessageValid(Context context, int message_type) {
                Log.i(TAG, "[isNotifyMessageValid]");
                String token = MXAPI.getInstance(context).getValue(context, MX_PUSH_ASSISTENT_PREFERENCE_TOKEN);
                // A missing key falls back to "false"; any stored text other than "true" (ignoring
                // case) also parses as false.
                boolean isHWMXPushServiceRegisted = Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false"));
                Log.i(TAG, "[isNotifyMessageValid]token is " + (TextUtils.isEmpty(token) ? "empty" : "set") + "isHWMXPushServiceRegisted:" + isHWMXPushServiceRegisted);
                // True lets the in-app notification through. Example: token set and flag "true"
                // gives false || false = false; an empty token gives true whatever the flag.
                return TextUtils.isEmpty(token) || !isHWMXPushServiceRegisted;
            }
        });

        MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
            @Override
            public void onBecameForeground(Context context) {
                Log.i(TAG, "HuaweiApiClient onBecameForeground");
                // Returning to the foreground always attempts to delete the server registration.
                unRegistDevice(context);
            }

            @Override
            public void onBecameBackground(Context context) {
                Log.i(TAG, "HuaweiApiClient onBecameBackground");
                MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]");
                // Registration happens only when both checks pass, and each check returns false
                // when there is no current user.
                boolean messageNotificationEnabled = isMessageNotificationEnabled();
                if (!messageNotificationEnabled) {
                    return;
                }

                boolean notifyNewMessage = isNotifyNewMessage();
                if (!notifyNewMessage) {
                    MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]!isNotifyNewMessage");
                    return;
                }

                registDevice(context);
            }
        });
    }

    // HMS  Core连接成功
    @Override
    public void onConnected() {
        Log.i(TAG, "HuaweiApiClient 连接成功");
        try {
            // Any exception from the token request is caught and printed here, so it never escapes
            // the HMS callback.
            getTokenSync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // HMS  Core连接断开
    @TargetApi(17)
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects only while the saved activity is neither finishing nor destroyed; isDestroyed
        // is why the method is marked for API 17.
        if (!mContext.isDestroyed() && !mContext.isFinishing()) {
            client.connect(mContext);
        }
        Log.i(TAG, "HuaweiApiClient 连接断开");
    }

    // HMS  Core连接失败
    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        Log.i(TAG, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        // 判断错误是否能够可解
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            final int errorCode = connectionResult.getErrorCode();
            // Posting to the main looper makes resolveError run on the main thread, whatever
            // thread delivered this callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(mContext, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        }
    }

    /**
     * 是否开启了消息通知
     */
    private boolean isMessageNotificationEnabled() {
        // Gates background registration; the result is the desktop login status of the current
        // account, and no user means false.
        MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();
        if (currentUser == null) return false;

        if (mContext == null) {
            return false;
        }

        boolean pcIsActive = MXAPI.getInstance(mContext).getDesktopLoginStatus(mContext, currentUser.getAccountId());
        return pcIsActive;
    }

    /**
     * Reads the per-user new-message setting; no user means false.
     */
    private boolean isNotifyNewMessage() {
        MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();
        if (currentUser == null) return false;
        String login_name = currentUser.getLoginName();
        if (mContext == null) {
            return false;
        }

        // The key is "preference_notification" plus the login name, and a missing key defaults to
        // true, so a user who never changed it gets registered.
        boolean notification = mContext.getSharedPreferences("system_preference", Context.MODE_MULTI_PROCESS)
                .getBoolean("preference_notification" + login_name, true);
        return notification;
    }

    /**
     * When the client is not connected, this starts a connect and returns; the resulting
     * onConnected calls this method again.
     */
    private void getTokenSync() {
        if (!client.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect(mContext);
            return;
        }

        // await() blocks until HMS answers, so it runs on a new thread; the token is not returned
        // here, and a return code of 0 only logs success.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "同步接口获取push token");
                    TokenResult tokenResult = HuaweiPush.HuaweiPushApi.getToken(client).await();

                    if (tokenResult.getTokenRes().getRetCode() == 0) {
                        Log.i(TAG, "获取push token 成功，等待广播");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads the HMS app id from manifest meta-data; 0 is returned when the package lookup fails or
     * the key is absent, and both callers then skip the request.
     */
    private int getAppId(Context context) {
        int appId = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getInt("com.huawei.hms.client.appid");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    /**
     * Sends the token and app id to the push registry; the outcome is recorded only through the
     * registered flag.
     */
    private void registDevice(final Context context) {
        Log.i(TAG, "HuaweiApiClient registDevice");
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            Log.i(TAG, "HuaweiApiClient registDevice user is null return!");
            return;
        }

        int appId = getAppId(context);

        String token = MXAPI.getInstance(context).getValue(context, MX_PUSH_ASSISTENT_PREFERENCE_TOKEN);

        Log.i(TAG, "[registDevice] appId is " + appId + " and token is " + (TextUtils.isEmpty(token) ? "empty" : "set"));

        // The request goes out only when the app id is positive and a token is stored; otherwise
        // the flag keeps its last value.
        if (appId > 0 && !TextUtils.isEmpty(token)) {
            List<NameValuePair> params = new ArrayList<>();
            TreeMap<String, String> header = new TreeMap<>();
            List<String> fileUrls = new ArrayList<>();

            params.add(new BasicNameValuePair("device_token", token));// must be not empty
            params.add(new BasicNameValuePair("push_app_id", String.valueOf(appId)));
            // Form fields sent with the POST: the token, the app id as decimal text, and
            // android_type "2".
            params.add(new BasicNameValuePair("android_type", "2"));

            MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
            requestInfo.setMethod("POST");
            requestInfo.setRequestUrl("/api/v1/push/registry");
            requestInfo.setParams(params);
            requestInfo.setHeaders(header);
            requestInfo.setFileUrls(fileUrls);
            // Marked silent, and both callbacks only log and store the flag.
            requestInfo.setSilent(true);

            MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
                @Override
                public void onSuccess(String result) {
                    Log.i(TAG, "registDevice onSuccess result is " + result);
                    MXLog.log("mxpush", "[MXPushAssist] [registDevice] onSuccess result  is {} ", result);
                    // Success stores "true" and failure "false", which the notify filter reads to
                    // decide whether in-app notifications are shown.
                    new MXSharePreferenceUtils(getContext()).saveString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "true");
                }

                @Override
                public void onFailure(MXError error) {
                    Log.i(TAG, "registDevice onFailure error is " + error.getMessage());
                    new MXSharePreferenceUtils(getContext()).saveString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
                    MXLog.log("mxpush", "[MXPushAssist] [registDevice] onFailure error  is {} ", error.getMessage());
                }
            });
        }
    }

    /**
     * Deletes the push registration; app id and token are still required before a request is sent.
     */
    private void unRegistDevice(final Context context) {
        Log.i(TAG, "HuaweiApiClient unRegistDevice");
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            Log.i(TAG, "HuaweiApiClient unRegistDevice user is null return!");
            return;
        }

        int appId = getAppId(context);

        String token = MXAPI.getInstance(context).getValue(context, MX_PUSH_ASSISTENT_PREFERENCE_TOKEN);

        Log.i(TAG, "[registDevice] appId is " + appId + " and token is " + (TextUtils.isEmpty(token) ? "empty" : "set"));


        if (appId > 0 && !TextUtils.isEmpty(token)) {

            // The DELETE carries no parameters; the token and app id only decide whether the
            // request is made.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            TreeMap<String, String> header = new TreeMap<String, String>();
            List<String> fileUrls = new ArrayList<String>();

            MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
            requestInfo.setMethod("DELETE");
            requestInfo.setRequestUrl("/api/v1/push/registry");
            requestInfo.setParams(params);
            requestInfo.setHeaders(header);
            requestInfo.setFileUrls(fileUrls);
            requestInfo.setSilent(true);

            MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
                @Override
                public void onSuccess(String result) {
                    Log.i(TAG, "unRegistDevice onSuccess result is " + result);
                    // Success stores "false", so the notify filter shows in-app notifications
                    // again.
                    new MXSharePreferenceUtils(getContext()).saveString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
                    MXLog.log("mxpush", "[MXPushAssist] [unRegistDevice] onSuccess result  is {} ", result);
                }

                @Override
                public void onFailure(MXError error) {
                    Log.i(TAG, "unRegistDevice onFailure error is " + error.getMessage());
                    MXLog.log("mxpush", "unRegistDevice onFailure errorcode is {} and error is {}", error.getErrorCode(), error.getMessage());

                    // Error code -1000 stores "false"; any other failure stores "true", so while a
                    // token is set the filter keeps suppressing in-app notifications.
                    if (error.getErrorCode() == -1000) {
                        new MXSharePreferenceUtils(getContext()).saveString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
                    } else {
                        new MXSharePreferenceUtils(getContext()).saveString(MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "true");
                    }
                }
            });
        }
    }
}
