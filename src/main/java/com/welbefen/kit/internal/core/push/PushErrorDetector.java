/*
 * Counts push connection losses that come in quick succession and reacts when they pile up.
 * onPushConnectLost compares each loss with the previous one: a gap over
 * CONNECT_LOST_TIME_THRESHOLD resets the count, and a shorter gap increments it. When the count
 * reaches CONNECT_LOST_TIME_MAX, a duplicate push service is stopped if one exists; otherwise the
 * logged-in user is kicked out and the method returns true. clientId and topics are set from
 * outside and are only logged here.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.http.MXHttpClient;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.logutils.MXLog;

public class PushErrorDetector {


    /**
     * Milliseconds; a loss more than this long after the previous one starts a new streak.
     */
    private static final long CONNECT_LOST_TIME_THRESHOLD = 5000;

    private static final int CONNECT_LOST_TIME_MAX = 50;

    private static PushErrorDetector instance;

    private static Object lock = new Object();

    public static PushErrorDetector getInstance() {

        synchronized (lock) {

            if (instance == null) {

                instance = new PushErrorDetector();
            }
        }

        return instance;
    }

    private int connectLostTimes = 0;

    private long lastConnectLostTimes;

    private String clientId;

    private String[] topics = null;

    public void setClientId(String clientId){

        this.clientId = clientId;
    }

    public void setTopics(String[] topics){
        this.topics = topics;
    }

    /**
     * @return true 踢人
     */
    public boolean onPushConnectLost(Context context) {

        long currentTime = System.currentTimeMillis();

        // The first loss only records its time and is not counted, so with losses 1 second apart
        // the limit is reached on the 51st call.
        if(this.lastConnectLostTimes == 0){
            this.lastConnectLostTimes = currentTime;
            return false;
        } else {

            MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost]  interval is {}", currentTime - lastConnectLostTimes);
            if (currentTime - this.lastConnectLostTimes > CONNECT_LOST_TIME_THRESHOLD) {

                MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] normal interval ");
                this.connectLostTimes = 0;
                this.lastConnectLostTimes = currentTime;
                return false;
            } else {

                // The timestamp moves with every quick loss, so the 5-second window runs from the
                // latest loss, not from the start of the streak.
                this.lastConnectLostTimes = currentTime;
                this.connectLostTimes++;

                int pid = android.os.Process.myPid();
                MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] connectLostTimes{}  and pid is {}", connectLostTimes, pid);
                MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] context is {}", context);


                if (this.connectLostTimes >= CONNECT_LOST_TIME_MAX) {
                    MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost] kickOutUser!! ");

                    // Holds the first 7 characters of the first topic for logging; it stays empty
                    // when that topic is missing or has at most 7 characters.
                    String aaa = "";
                    if(this.topics != null && this.topics.length > 0){

                        String topic = this.topics[0];
                        if(!TextUtils.isEmpty(topic) && topic.length() > 7){

                            aaa = topic.substring(0, 7);
                            MXLog.log("mxpush", "[PushErrorDetector] [onPushConnectLost]  topic is {} ", aaa);

                        }
                    }

                    MXLog.log("mxpush", "[PC] [onPushConnectLost]  clientId is {} ", clientId);

                    boolean isDuplicateConnectionExist = PushUtil.isDuplicatePushServiceExist(context, PushConnectService.getService());

                    // After the duplicate service is stopped and the streak is reset, false tells
                    // the caller that no kick-out happened.
                    if (isDuplicateConnectionExist) {
                        PushConnectService.stopService(context);
                        this.connectLostTimes = 0;
                        this.lastConnectLostTimes = currentTime;
                        return false;
                    } else {

                        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                        if (user != null) {
                            MXError error = new MXError();
                            MXHttpClient.kickOutUser(context, error);
                        }
                    }

                    // The streak is reset after a kick-out too; true is returned even when no user
                    // was logged in and no kick-out request was sent.
                    this.lastConnectLostTimes = currentTime;
                    this.connectLostTimes = 0;

                    return true;
                }
            }
        }

        return false;
    }

}
