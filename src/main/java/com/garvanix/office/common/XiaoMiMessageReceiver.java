/*
 * Handles Mi Push callbacks for the app. Pass-through and arrived messages only record their
 * content and the first non-empty topic, alias or user account in instance fields. Clicked
 * notifications either save their extras as JSON in shared preferences and relaunch the app, or
 * pick a target activity from the message content. Command results record the registration id,
 * alias, topic and accept time. A successful register result also stores the id in
 * AppApplication.imToken and, when a user is known, sends a login request whose success sets
 * AppApplication.IS_LOGIN, which the click routing then reads to choose the appointment screen.
 */
package com.garvanix.office.common;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.AppApplication;
import com.welbefen.client.LoadingActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.garvanix.office.activity.PdfActivity;
import com.garvanix.office.activity.RwDetailActivity;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.yanzhenjie.permission.PermissionActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import quadaVan.GlobalParameter;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
  public static final String TAG = "MXTabActivity";
  public static int unReadNum = 0;
  /**
   * Last values reported by the push callbacks; each is overwritten by whichever later message or
   * successful command supplies it.
   */
  private String mRegId;
  private String mAlias;
  private String mTopic;
  private String mStartTime;
  private String mEndTime;
  private String mUserAccount;
  private String mMessage;

  @Override public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
    MXLog.d(TAG, "onReceivePassThroughMessage");
    mMessage = miPushMessage.getContent();
    // Only the first non-empty of topic, alias and user account is recorded, so a message carrying
    // both a topic and an alias updates mTopic alone.
    if ( !TextUtils.isEmpty(miPushMessage.getTopic())) {
      mTopic = miPushMessage.getTopic();
    } else if ( !TextUtils.isEmpty(miPushMessage.getAlias())) {
      mAlias = miPushMessage.getAlias();
    } else if ( !TextUtils.isEmpty(miPushMessage.getUserAccount())) {
      mUserAccount = miPushMessage.getUserAccount();
    }
  }

  @Override public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
    Log.d("xiaomi MessageClicked",
        "getContent:" + miPushMessage.getContent() + " getTitle:" + miPushMessage.getTitle()
            + " getDescription:" + miPushMessage.getDescription());
    // Titles containing the fixed marker text take the relaunch path; every other click, including
    // one with a null title, is routed by its content further down.
    if (miPushMessage.getTitle() != null && miPushMessage.getTitle().contains("鲁组通")) {
      if ( !TextUtils.isEmpty(miPushMessage.getTopic())) {
        mTopic = miPushMessage.getTopic();
      } else if ( !TextUtils.isEmpty(miPushMessage.getAlias())) {
        mAlias = miPushMessage.getAlias();
      } else if ( !TextUtils.isEmpty(miPushMessage.getUserAccount())) {
        mUserAccount = miPushMessage.getUserAccount();
      }
      // Each extra becomes its own one-key object, e.g. extras {a=1, b=2} give
      // [{"a":"1"},{"b":"2"}], in the map's key iteration order.
      Map<String, String> map = miPushMessage.getExtra();
      JSONArray customListArray = new JSONArray();
      for (String key : map.keySet()) {
        String value = map.get(key);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, value);
        customListArray.add(jsonObject);
      }

      // The JSON array is written under CUSTOM_NOTIFICATION_MSG_KEY before the launch intent is
      // started.
      MXSharePreferenceUtils mxSharePreferenceUtils = new MXSharePreferenceUtils(context);
      mxSharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY",
          customListArray.toJSONString());

      PackageManager packageManager = context.getPackageManager();
      // The lookup is for this app's own package, so the toast branch runs only if the package
      // manager throws NameNotFoundException for it.
      if (checkPackInfo(context, context.getPackageName())) {// 存在则启动该应用
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
      } else {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        toast.setText("没有安装" + context.getPackageName());
        toast.show();
      }
    } else {
      try {
        // Content decides the target: a pdf suffix in any case opens PdfActivity with the content
        // as url, worktaskId= opens RwDetailActivity, leaderappointId= goes to the appointment
        // flow, and anything else is appended to Config.getServer() and opened in LoadingActivity.
        if (context != null && !TextUtils.isEmpty(miPushMessage.getContent())) {
          Intent intent;
          String url = "";
          String pushType = "";
          if (miPushMessage.getContent().toLowerCase().endsWith("pdf")) {
            url = miPushMessage.getContent();
            intent = new Intent(context, PdfActivity.class);
          } else if (miPushMessage.getContent().contains("worktaskId=")) {
            // replace strips the marker wherever it occurs, e.g. worktaskId=42 gives url 42.
            url = miPushMessage.getContent().replace("worktaskId=", "");
            intent = new Intent(context, RwDetailActivity.class);
          } else if (miPushMessage.getContent().contains("leaderappointId=")) {
            // Content is split on &, e.g. leaderappointId=7&pushType=2 yields url 7 and pushType
            // 2; without a second segment pushType stays empty.
            String[] urls=miPushMessage.getContent().split("&");
            intent = new Intent(context, LoadingActivity.class);
            if(urls!=null&& urls.length>0){
              url = urls[0].replace("leaderappointId=", "");
              pushType=urls.length>1 ? urls[1].replace("pushType=", "") : "";

            }
          } else {
            url = Config.getServer() + miPushMessage.getContent();
            intent = new Intent(context, LoadingActivity.class);
          }
          // An empty url, e.g. content that is exactly worktaskId=, starts nothing.
          if ( !TextUtils.isEmpty(url)) {
            Log.i("MessageClicked", url);
            // A receiver context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Extras follow the same tests as the target choice: worktaskId for task details, the
            // appointment handling for leaderappointId, and url for pdf and server pages.
            if (!miPushMessage.getContent().toLowerCase().endsWith("pdf")
                && miPushMessage.getContent().contains("worktaskId=")) {
              intent.putExtra("worktaskId", url);
            }
           else if (miPushMessage.getContent().contains("leaderappointId=")) {
              AppApplication.getCurProcessName(context);
              // When logged in, the id and click mode go into AppApplication statics and
              // YuYueActivity is started with CLEAR_TOP; otherwise both travel as extras to
              // LoadingActivity. CLICK is 0 only for pushType "2", so an empty pushType gives 1.
              if (AppApplication.IS_LOGIN) {
                AppApplication.leaderappointId=url;
                AppApplication.CLICK=!pushType.equals("2") ? 1:0;
                intent = new Intent(context, YuYueActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              } else {
                intent.putExtra("leaderappointId", url);
                intent.putExtra("pushType",pushType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              }
            } else {
              intent.putExtra("url", url);
            }
            context.startActivity(intent);
          }
        }
      } catch (Exception e) {
        // Any exception while parsing content or starting the activity is logged and the click is
        // dropped.
        e.printStackTrace();
      }
    }
  }

  @Override public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
    MXLog.d(TAG, "onNotificationMessageArrived");
    mMessage = miPushMessage.getContent();
    // Arrival is handled like a pass-through message: content and the first non-empty target are
    // recorded and nothing is shown.
    if ( !TextUtils.isEmpty(miPushMessage.getTopic())) {
      mTopic = miPushMessage.getTopic();
    } else if ( !TextUtils.isEmpty(miPushMessage.getAlias())) {
      mAlias = miPushMessage.getAlias();
    } else if ( !TextUtils.isEmpty(miPushMessage.getUserAccount())) {
      mUserAccount = miPushMessage.getUserAccount();
    }
  }

  @Override public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
    String command = miPushCommandMessage.getCommand();
    List<String> arguments = miPushCommandMessage.getCommandArguments();
    Log.i(TAG, "onCommandResult reason:" + miPushCommandMessage.getReason());
    Log.i(TAG, context.getPackageName());
    // Missing or short argument lists give null instead of throwing; e.g. a register result with
    // one argument leaves cmdArg2 null.
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    if ("register".equals(command)) {
      Log.i(TAG, "mRegId:" + cmdArg1);
      // Result code 0 marks success; only then is the id kept and persisted through MXAPI under
      // mi_push_id.
      if (miPushCommandMessage.getResultCode() == 0L) {
        mRegId = cmdArg1;
        MXAPI.getInstance(context).saveKeyValue(context, "mi_push_id", mRegId);
      }
    } else if ("set-alias".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        mAlias = cmdArg1;
      }
    } else if ("unset-alias".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        mAlias = cmdArg1;
      }
    } else if ("subscribe-topic".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        mTopic = cmdArg1;
      }
    } else if ("unsubscibe-topic".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        mTopic = cmdArg1;
      }
    } else if ("accept-time".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        // accept-time reports two arguments, stored as the start and end times.
        mStartTime = cmdArg1;
        mEndTime = cmdArg2;
      }
    }
  }

  @Override
  public void onReceiveRegisterResult(final Context context, MiPushCommandMessage miPushCommandMessage) {
    String command = miPushCommandMessage.getCommand();
    List<String> arguments = miPushCommandMessage.getCommandArguments();
    String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    if ("register".equals(command)) {
      if (miPushCommandMessage.getResultCode() == 0L) {
        // The registration id becomes AppApplication.imToken, which is sent as appToken in the
        // login request below.
        mRegId = cmdArg1;
        AppApplication.imToken=cmdArg1;
        try {
          // Login is attempted only when MXAPI has a current user with a login name; otherwise
          // registration just records the token.
          if (MXAPI.getInstance(context) != null) {
            if (MXAPI.getInstance(context).currentUser() != null) {
              if (MXAPI.getInstance(context).currentUser().getLoginName() != null) {
                MXCurrentUser user = MXAPI.getInstance(context).currentUser();
                if (user != null) {
                  //登录
                  MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                  Map<String, String> map = new HashMap<>();
                  map.put("username", user.getLoginName());
                  // secretKey is the MD5, via MyUtil.getMD5, of the login name followed by
                  // Config.LOGIN_MIYAO.
                  map.put("secretKey", MyUtil.getMD5(user.getLoginName() + Config.LOGIN_MIYAO));
                  // An empty or null registration id is sent as an empty appToken.
                  if ( !TextUtils.isEmpty(AppApplication.imToken)) {
                    map.put("appToken", AppApplication.imToken);
                  } else {
                    map.put("appToken", "");
                  }
                  // model is 1 when the manufacturer string contains HUAWEI and 0 otherwise.
                  map.put("model", Build.MANUFACTURER.contains("HUAWEI") ? "1" : "0");
                  myOKHttp.requestString(Config.LOGIN_LOGIN, map, new OKHttpCallBack<String>() {
                    @Override public void onSucess(String result) {
                      Log.i("token获取到了,登录：", "xiaomi receiver " + result);
                      // The raw response is stored and the hiddenOffice broadcast is sent before
                      // parsing, so both happen even when the body is not JSON or reports failure.
                      AppApplication.lOGIN_INFO = result;
                      try {
                        Intent intent=new Intent();
                        intent.setAction("hiddenOffice");
                        context.sendBroadcast(intent);
                        org.json.JSONObject jsonO = new org.json.JSONObject(result);
                        // IS_LOGIN is set only for a true success flag; a body without that key
                        // throws JSONException, which is caught and leaves IS_LOGIN unchanged. The
                        // saved login time is in milliseconds.
                        if (jsonO.getBoolean("success")) {
                          AppApplication.IS_LOGIN = true;
                          GlobalParameter.saveLocalData(context, "loginTimeMs", System.currentTimeMillis() + "");
                        }
                      }catch (JSONException e){
                        e.printStackTrace();
                      }
                    }

                    @Override public void onFailure(String error_msg) {
                      Log.i("token获取到了，登录：", "onFailure xiaomi:" + error_msg);
                      try {
                        // Any exception from showing the toast is caught and logged, so it does
                        // not propagate out of the callback.
                        Toast.makeText(context, error_msg, Toast.LENGTH_SHORT).show();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  });
                }
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }
    Log.i(TAG,
        "onReceiveRegisterResult reason:" + miPushCommandMessage.getReason() + " mRegId:" + cmdArg1);
    if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
      mRegId = cmdArg1;
    }
  }

  @Override public void onRequirePermissions(Context context, String[] permissions) {
    super.onRequirePermissions(context, permissions);
    // Below API 23, or when the app targets below API 23, permissions are granted at install time,
    // so no request screen is opened.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
      return;
    }

    // PermissionActivity is addressed by component name with the requested permissions;
    // EXCLUDE_FROM_RECENTS keeps it out of the recent tasks list.
    Intent intent = new Intent();
    intent.putExtra("permissions", permissions);
    intent.setComponent(new ComponentName(context.getPackageName(),
        PermissionActivity.class.getCanonicalName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
  }

  @SuppressLint("SimpleDateFormat") private static String getSimpleDate() {
    // hh is the 12-hour clock with no AM/PM field, so 14:07:09 prints as 02:07:09.
    SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
    return format.format(new Date());
  }

  /**
   * Starts with one space and adds a space after each element, e.g. {"a","b"} gives " a b "; an
   * empty array gives a single space, and a null array throws.
   */
  public String arrayToString(String[] array) {
    String str = " ";
    int i = 0;
    int j = array.length;
    while (true) {
      if (i >= j) {
        return str;
      }
      str = str + array[i] + " ";
      ++i;
    }
  }

  /**
   * Returns false only when getPackageInfo throws NameNotFoundException for the name.
   */
  private boolean checkPackInfo(Context context, String packageName) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return packageInfo != null;
  }
}
