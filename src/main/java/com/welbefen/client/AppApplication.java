package com.welbefen.client;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.SafeConfig.SafeConfig;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.push.assist.huawei.HuaweiPushHelper;

import java.util.List;

import quadaVan.AnalysisData;

/**
 * The application: holds the state the office screens share (office sign-in, the role list, the
 * appointment a push message points at) and ends a session in logOut().
 */
public class AppApplication extends Application {
    /** Set once the office server accepted the sign-in (ClientTabActivity.checkLogin). */
    public static boolean IS_LOGIN = false;
    /** 1 when an appointment is opened for acting on it, 0 for reading it. */
    public static int CLICK = 0;
    /** The appointment a notification points at, "" when none. */
    public static String leaderappointId = "";
    /** The office server's role list reply for the signed-in user. */
    public static String ROLE_LIST = "";
    /** The push token sent with the office sign-in. */
    public static String imToken = "";
    /** The office server's last sign-in reply. */
    public static String lOGIN_INFO = "";

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MXKit.getInstance().init(this);
        // On Huawei's system the kit also uses Huawei's push service.
        new HuaweiPushHelper().init();
        SafeConfig.getInstance().init(this);
        // The server ended the session: sign out and ask for a new sign-in.
        MXKit.getInstance().setUserConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserConflict(MXError error) {
                logOut(AppApplication.this);
                Intent login = new Intent(AppApplication.this, LoginActivity.class);
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
            }
        });
    }

    /**
     * The name of the process this code runs in, or null when the system does not list it.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Ends the session: its screens are finished, the kit forgets the user and the office state is
     * cleared, so the next start asks for a sign-in.
     */
    public static void logOut(Context context) {
        com.welbefen.kit.internal.common.manager.ActivityManager.getActivityManager().popAllActivity();
        MXKit.getInstance().clear(context);
        IS_LOGIN = false;
        ROLE_LIST = "";
        lOGIN_INFO = "";
        leaderappointId = "";
        CLICK = 0;
    }

    // ---- The attendance screens' shared state (ClockOnNewFm, StatisticFm, ClockMonthAc, ClockServers) ----

    /** Today's attendance reply; its curdate is moved on while the clock screen ticks. */
    private AnalysisData clockDatas;
    /** The handler of the clock screen on show, which the attendance service tells of its replies. */
    private Handler clockHandler;
    /** A clock-in is on its way to the server. */
    private boolean postingData;
    /** A month's days handed from the statistics to the month calendar. */
    private String tmpStr;
    /** The user's attendance group (the reply's kqz). */
    private AnalysisData aData;
    private String sbTime;
    private String xbTime;
    /** The attendance service should make up a missing clock-in. */
    private boolean addMissRecord;
    /** The attendance service runs for the clock-out alarm. */
    private boolean xbClock;

    public AnalysisData getClockDatas() {
        return clockDatas;
    }

    public void setClockDatas(AnalysisData clockDatas) {
        this.clockDatas = clockDatas;
    }

    public Handler getClockHandler() {
        return clockHandler;
    }

    public void setClockHandler(Handler clockHandler) {
        this.clockHandler = clockHandler;
    }

    public boolean getPostingData() {
        return postingData;
    }

    public void setPostingData(boolean postingData) {
        this.postingData = postingData;
    }

    public String getTmpStr() {
        return tmpStr;
    }

    public void setTmpStr(String tmpStr) {
        this.tmpStr = tmpStr;
    }

    public AnalysisData getaData() {
        return aData;
    }

    public void setaData(AnalysisData aData) {
        this.aData = aData;
    }

    /** The start of work ("HH:mm"). */
    public String getSbTime() {
        return sbTime;
    }

    public void setSbTime(String sbTime) {
        this.sbTime = sbTime;
    }

    /** The end of work ("HH:mm"). */
    public String getXbTime() {
        return xbTime;
    }

    public void setXbTime(String xbTime) {
        this.xbTime = xbTime;
    }

    public boolean getAddMissRecord() {
        return addMissRecord;
    }

    public void setAddMissRecord(boolean addMissRecord) {
        this.addMissRecord = addMissRecord;
    }

    public boolean getXbClock() {
        return xbClock;
    }

    public void setXbClock(boolean xbClock) {
        this.xbClock = xbClock;
    }
}
