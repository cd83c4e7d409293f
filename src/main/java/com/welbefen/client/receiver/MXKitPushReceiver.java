/*
 * Relays push broadcasts that carry a JSON payload in the "outside_push_message_key" extra,
 * deciding what to do from its "event", "pushType" and "type" fields. An "upgrade" event sets or
 * clears an upgrade mark and broadcasts a refresh when the app is in the foreground, or stores a
 * reminder flag when it is not. A valid pushType is forwarded as a video broadcast, and an email
 * type as a mail broadcast. A third-party app notice is dropped if its timestamp is stale, then
 * shown as a system notification in the background or as a floating window in the foreground.
 */
package com.welbefen.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.util.NotificationUtil;
import com.welbefen.client.util.PreferenceUtils;
import com.welbefen.client.util.ResourceUtil;
import com.welbefen.client.util.Utils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.kit.utils.logutils.MXLog;

public class MXKitPushReceiver extends BroadcastReceiver {

    /**
     * These four fields hold the third-party notice's link, text, title and icon so the
     * floating-window callback can read them later; each is assigned only when its key is present,
     * so otherwise it keeps the value it already had.
     */
    String app_url = "";
    String messageBody = "";
    String title = "";
    String icon = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // push service received message
        if (!intent.getAction().equals("com.welbefen.kit.outside.push.message")) {
            return;
        }

        Log.d("MyTag", "AppApplication onChatNotify MXKitPushReceiver:" + messageBody);

        // An absent or empty extra skips all handling below.
        String outside_push_message = intent.getStringExtra("outside_push_message_key");

        if (outside_push_message != null && !"".equals(outside_push_message)) {
            JSONObject jsonObject = null;
            //检测消息是否为json格式。
            try {
                // A payload that fastjson cannot parse is logged and leaves jsonObject null, which
                // skips the remaining steps.
                jsonObject = JSONObject.parseObject(outside_push_message);
            } catch (Exception ex) {
                MXLog.e("mx_app_warning", ex);
            }
            if (jsonObject != null) {
                String event = jsonObject.getString("event");
                if (event != null && !"".equals(event)) {
                    //升级消息处理
                    if ("upgrade".equals(event)) {
                        //发送广播提示升级
                        MXLog.log("mxmessage", "[MXKitPushReceiver] receive upgrade msg, msg is " + outside_push_message);
                        if (MXKit.getInstance().isForeground()) {
                            MXLog.log("mxmessage", "[MXKitPushReceiver] App is foreground");
                            // fastjson's getIntValue gives 0 for a missing key, so a payload
                            // without version_code always clears the mark.
                            if (jsonObject.getIntValue("version_code") > ResourceUtil.getVerCode(context)) {
                                PreferenceUtils.saveUpgradeMark(context);
                            } else {
                                PreferenceUtils.clearUpgradeMark(context);
                            }
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.welbefen.client.refrsh.new.version");
                            newIntent.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
                            // The broadcast is sent whether the mark was saved or cleared; only
                            // receivers that hold the app's signature permission receive it.
                            context.sendBroadcast(newIntent, MXKit.getInstance().getAppSignaturePermission());
                        } else {
                            MXLog.log("mxmessage", "[MXKitPushReceiver] App is background");
                            // Outside the foreground no broadcast goes out; the stored "true"
                            // value is left for later reading.
                            MXAPI.getInstance(context).saveKeyValue(context, "mx_upgrade_reminder", "true");
                        }
                    }
                }

                String pushType = jsonObject.getString("pushType");
                if (!TextUtils.isEmpty(pushType)) {
                    // If pushType is not a decimal integer, or is outside the range checked here,
                    // the whole receive ends, and the type handling below is skipped as well.
                    boolean isValid;
                    try {
                        isValid = Utils.isRangeInSpecified(Integer.parseInt(pushType), 0, 11);
                    } catch (NumberFormatException e) {
                        isValid = false;
                    }
                    if (!isValid) {
                        return;
                    }
                    // The whole raw payload string, not just pushType, travels in the
                    // "call_receive_data" extra.
                    Intent videoBroadCast = new Intent();
                    videoBroadCast.setAction("com.welbefen.client.push.video");
                    videoBroadCast.putExtra("call_receive_data", outside_push_message);
                    context.sendBroadcast(videoBroadCast, MXKit.getInstance().getAppSignaturePermission());
                }

                String type = jsonObject.getString("type");
                // 收到邮件通知
                if (type != null && "EMAIL_NOTIFICATION".equals(type)) {
                    Intent mailIntent = new Intent();
                    mailIntent.setAction("com.welbefen.client.push.mail");
                    mailIntent.putExtra("mail_exchange_push_info", outside_push_message);
                    context.sendBroadcast(mailIntent, MXKit.getInstance().getAppSignaturePermission());

                } else if (!TextUtils.isEmpty(type) && TextUtils.equals("MX_THIRDPART_APP_NOTIFICATION", type)) {
                    // The timestamp comes from a second extra with its own JSON body, while title,
                    // body and links are still read from the main payload.
                    String outside_push_message_body = intent.getStringExtra("outside_push_message_body_key");
                    JSONObject bodyObject = null;
                    //检测消息是否为json格式。
                    try {
                        bodyObject = JSONObject.parseObject(outside_push_message_body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bodyObject != null && bodyObject.containsKey("timestamp")) {
                        String msg_time = bodyObject.getString("timestamp");
                        // Drops the notice when the server time offset plus the foreground time in
                        // seconds exceeds the message timestamp: with an offset of 10 and a
                        // foreground value of 1700000000, the sum is 1700000010, so a timestamp of
                        // 1700000005 returns here.
                        int server_time_difference = (Integer) MXAPI.readObj("SYNC_SERVER_TIME");
                        int age = (int) (MXKit.getInstance().getBecomeForegroundTimeStmap() / 1000);
                        if ((server_time_difference + age) > Integer.parseInt(msg_time)) {
                            return;
                        }
                        if (jsonObject.containsKey("app_url")) {
                            app_url = jsonObject.getString("app_url");
                        }
                        if (jsonObject.containsKey("body")) {
                            messageBody = jsonObject.getString("body");
                        }
                        if (jsonObject.containsKey("title")) {
                            title = jsonObject.getString("title");
                        }
                        // With no app_url, the plain "url" key is used as the link and no icon or
                        // mail check applies.
                        if (TextUtils.isEmpty(app_url)) {
                            if (jsonObject.containsKey("url")) {
                                app_url = jsonObject.getString("url");
                            }
                        } else {
                            // Skips the first 12 characters of app_url and takes the text up to
                            // the next slash as the app id, which drives both the icon lookup and
                            // the mail-app match.
                            String appId = app_url.substring(12).split("/")[0];
                            AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(context, appId);
                            if (appInfo != null) {
                                icon = appInfo.getAvatar_url();
                            }
                            String mailAppId = MXMail.getInstance().getMailAppID(context);
                            if (!TextUtils.isEmpty(mailAppId) && TextUtils.equals(mailAppId, appId)) {
                                // When the link belongs to the mail app, a new-mail check is
                                // started; its result is not used here.
                                MXAPI.getInstance(context).checkNewMail(context, new MXRequestCallBack(context) {
                                    @Override
                                    public void onSuccess(String response) {
                                        // 获取到新邮件
                                    }

                                    @Override
                                    public void success(Object data) {
                                        super.success(data);
                                    }

                                });
                            }
                        }
                        if (!MXKit.getInstance().isForeground()) {
                            Log.d("MyTag", "AppApplication onChatNotify 在后台 messageBody:" + messageBody);
                            //使用第三方推送时通知不显示处理
                            String token = MXAPI.getInstance(context).getValue(context, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
                            boolean isHWMXPushServiceRegisted = MXAPI.getInstance(context).isHWMXPushServiceRegisted(context);
                            String id = MXAPI.getInstance(context).getValue(context, "mi_push_id");
                            boolean isXMMXPushServiceRegisted = MXAPI.getInstance(context).isXMMXPushServiceRegisted(context);
                            // Either pairing, a stored token with its service registered or a
                            // stored id with its service registered, is enough to suppress the
                            // local notification.
                            if ((!TextUtils.isEmpty(token) && isHWMXPushServiceRegisted) || (!TextUtils.isEmpty(id) && isXMMXPushServiceRegisted)) {
                                return;
                            }
                            ChatMessage message = new ChatMessage();
                            message.setContent(messageBody);
                            message.setName(title);
                            // Appending "000" turns the seconds timestamp into milliseconds, for
                            // example "1700000005" becomes 1700000005000.
                            message.setCreatedTime(Long.parseLong(msg_time + "000"));
                            message.setChatID(0);
                            NotificationUtil.handleThirdAppNoticMsg(context, message, messageBody, app_url);
                        } else {
                            Log.d("MyTag", "AppApplication onChatNotify 在前台 messageBody:" + messageBody);
                            // The window is shown only once overlay permission succeeds; icon
                            // stays null when no AppInfo matched the app id.
                            FloatWindowManager.getInstance().applyOrShowFloatWindow(context, new AppPermissionListener() {
                                @Override
                                public void handleOverLaySuccess() {
                                    //申请悬浮窗成功，开始创建悬浮窗
                                    CustomNoticWindow.getInstance().showNoticWindow(context, icon, title, messageBody, app_url);
                                }
                            });
                        }
                    }

                }
            }
        }

    }
}
