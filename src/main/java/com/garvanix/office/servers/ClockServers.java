/*
 * Runs an Android started service that clocks attendance automatically. It fetches the user's
 * clock records and punch-point settings, decides whether an on-duty, off-duty or make-up clock is
 * due, and locates the device by matching the connected Wi-Fi access point or with AMap location.
 * It posts a record once the device is inside a punch point. Network calls run on threads through
 * ServersDataEx, and their replies come back to the handler built in onCreate; a fetch reply
 * reaches setList, which either starts the one-second timer and location or stops the service.
 * Fields such as isPostData, isLocationing, flag and curConfig are shared by the handler, the
 * timer thread and the location callback, while the posting flag, cached clock data, off-duty
 * request and make-up flag live in AppApplication.
 */
package com.garvanix.office.servers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.welbefen.client.AppApplication;
import com.welbefen.client.util.PreferenceUtils;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.garvanix.office.ClockOnHomeActivity;
import com.garvanix.office.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import quadaVan.AnalysisData;
import quadaVan.GlobalParameter;
import quadaVan.ServersDataEx;

public class ClockServers extends Service {
    /**
     * Current user from MXAPI; its login name is the user code on every request and the key for
     * notifications and the off-duty alarm.
     */
    MXCurrentUser user;
    /**
     * Read from the "_ld" preferences on each start; either one being "true" (or a pending make-up
     * request) keeps the service running.
     */
    Boolean isSbAutoClock, isXbAutoClock;
    /**
     * Today's clock records parsed from aData's data array; its size decides whether the next
     * clock is on-duty or off-duty.
     */
    ArrayList<AnalysisData> datas;
    /**
     * Punch-point settings parsed from aData's ptconfig array; location() matches Wi-Fi BSSIDs and
     * coordinates against these entries.
     */
    ArrayList<AnalysisData> ptConfigs;
    /**
     * aData holds the last fetched clock data; aPData is the record built for a post.
     */
    AnalysisData aData, aPData;
    Context context;
    /**
     * curDay is the date part of the server time, and curTime is rebuilt from curDay and curDTime
     * before each comparison with sTime or xTime.
     */
    String longitude, latitude, adressMemmo, curDay, curTime, sTime, xTime, macAdress;
    /**
     * Time counter advanced once a second by the timer, starting from the server time in
     * startClock, so the service works from server time and not from the device clock.
     */
    int curDTime;
    /**
     * timeSince1970 marks the last location start or post reply and paces the timer's retries;
     * getDataTimeSince1970 marks the last fetch and throttles onStartCommand to one fetch per
     * minute.
     */
    long timeSince1970, getDataTimeSince1970;
    /**
     * flag is 0 when today's record count is even (an on-duty clock is next) and 1 when it is odd
     * (off-duty is next).
     */
    int locationCounts, flag;
    /**
     * Punch point used for the begin and end times; setList sets it to the last configured point,
     * and a Wi-Fi or position match replaces it with the matched point.
     */
    AnalysisData curConfig;
    /**
     * Both are reset at the start of each location() call; isWifiClock chooses post type "A" over
     * "B".
     */
    Boolean isInWorkArea, isWifiClock;
    /**
     * isPostData is initialised from isLocationing, so both start false; isPostData set true
     * blocks new fetches, timer retries and further location results from re-entering a post.
     */
    Boolean isLocationing = false, isPostData = isLocationing;
    Timer timer;
    TimerTask timerTask;
    AppApplication myApp;
    Handler handler;

    /**
     * Builds the reply handler on the thread that runs onCreate, so results from ServersDataEx
     * worker threads are handled there and not on those threads.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = AppApplication.getInstance();
        myApp = (AppApplication) context.getApplicationContext();
        user = MXAPI.getInstance(context).currentUser();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // onDestroy sets context to null, so a reply arriving after destruction only
                // clears the posting flag.
                if (context == null) {
                    myApp.setPostingData(false);
                    return;
                }
                switch (msg.what) {
                    // Fetch reply: a flag that is false ends the run, otherwise the data is cached
                    // app-wide and evaluated by setList; the raw object is passed so setList can
                    // forward it to the home screen.
                    case 32:
                        String jsonObject2 = msg.obj.toString();
                        if (jsonObject2.contains("{")) {
                            try {
                                aData = JSON.parseObject(jsonObject2, AnalysisData.class);
                                if (!aData.isFlag()) {
                                    myStop();
                                } else {
                                    myApp.setClockDatas(aData);
                                    setList(msg.obj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, getString(R.string.page_load_failed_tip), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            GlobalParameter.showToast(context, getString(R.string.server_error));
                        }
                        break;
                    // Treated as a network failure: the posting flag is released so a later run
                    // can post again.
                    case 11:
                        myApp.setPostingData(false);
                        GlobalParameter.showToast(context, getString(R.string.net_work_not_use));
                        isPostData = false;
                        myStop();
                        break;
                    // Record reply: handles the flag, the record count and the local save, and may
                    // start the next step.
                    case 2:
                        // Resetting the timestamp holds back the timer's next location() call for
                        // at least 2.5 s.
                        timeSince1970 = System.currentTimeMillis();
                        myApp.setPostingData(false);
                        String jsonObject = msg.obj.toString();
                        if (jsonObject.contains("{")) {
                            try {
                                AnalysisData dTemp = JSON.parseObject(jsonObject, AnalysisData.class);
                                if (dTemp.isFlag()) {
                                    if (dTemp.getData() != null && !dTemp.getData().isEmpty()) {
                                        JSONArray jsonArray = JSON.parseArray(dTemp.getData());
                                        // Recomputes flag from the returned records, e.g. a reply
                                        // listing one record gives 1 % 2 = 1, so showClockDone
                                        // treats the clock as on-duty.
                                        flag = jsonArray.size() % 2 == 0 ? 0 : 1;
                                    }
                                    // The reply only acts while this service has a post
                                    // outstanding; otherwise it just updates flag.
                                    if (isPostData) {
                                        // Stores today's date number and the login name; setList
                                        // reads them back to decide whether another account on
                                        // this device already clocked today.
                                        GlobalParameter.saveLocalData(context, "CurrentDateNumb", GlobalParameter.getCurrentDateNumb(), "CurrentUserId", user.getLoginName());
                                        if (!myApp.getAddMissRecord()) {//非补签则显示通知
                                            showClockDone();
                                        }
                                        myApp.setAddMissRecord(false);
                                        myStop();
                                        isPostData = false;
                                        // A reply without a server date cannot refresh the view,
                                        // so fresh data is fetched; otherwise the reply itself
                                        // becomes aData and goes through setList.
                                        if (dTemp.getCurdate() == null) {
                                            getData();
                                        } else {
                                            aData = dTemp;
                                            myApp.setClockDatas(aData);
                                            setList(msg.obj);
                                        }
                                    }
                                } else {
                                    // A refused post (too frequent) ends this run, as a failed
                                    // one does.
                                    isPostData = false;
                                    myStop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                GlobalParameter.showToast(context, getString(R.string.page_load_failed_tip));
                                isPostData = false;
                            }
                        } else {
                            GlobalParameter.showToast(context, getString(R.string.server_error));
                        }
                        break;
                    // Any other message code is handled as a server error and ends the run.
                    default:
                        isPostData = false;
                        myApp.setPostingData(false);
                        GlobalParameter.showToast(context, getString(R.string.server_error));
                        myStop();
                        break;
                }
            }
        };
    }


    /**
     * Entry point for each start request. It decides whether auto clocking is enabled, then either
     * reuses cached clock data or fetches fresh data; repeated starts within a minute do nothing
     * unless an off-duty clock is asked for.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TAG ", "ClockServers 开启打卡服务 onStartCommand Thread id is:" + Thread.currentThread().getId() + " aData:" + aData);
        myApp = (AppApplication) context.getApplicationContext();
        // The off-duty alarm (GlobalParameter.setAlarm) starts the service with the login name: it
        // asks for the off-duty clock.
        if (intent != null && intent.hasExtra("loginName")) {
            myApp.setXbClock(true);
        }
        // The same "_ld" preferences file holds the auto-clock switches, the stored date and
        // login, and xbTime.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_ld", Context.MODE_PRIVATE);
        isSbAutoClock = sharedPreferences.getString("isSbAutoClock", "").equals("true");
        isXbAutoClock = sharedPreferences.getString("isXbAutoClock", "").equals("true");
        // With both switches off, only a pending make-up request keeps the run going.
        if ((!isSbAutoClock && !isXbAutoClock) && (myApp == null || !myApp.getAddMissRecord())) {
            myStop();
            System.out.println("TAG ClockServers 关闭 上班自动打卡、");
            return super.onStartCommand(intent, flags, startId);
        }
        // Example: a start 30 s after the last fetch is skipped, unless the off-duty alarm set the
        // xb request.
        if ((System.currentTimeMillis() - getDataTimeSince1970 >= 60 * 1000 || myApp.getXbClock())) {
            if (!isPostData) {
                // Cached data counts as fresh when its server date is within 120 of now (in units
                // returned by getTimeDif); stopClock keeps that date advanced. setList gets null
                // so no refresh is sent to the home screen.
                if (myApp != null && myApp.getClockDatas() != null && myApp.getClockDatas().getCurdate() != null && Math.abs(GlobalParameter.getTimeDif(myApp.getClockDatas().getCurdate(), GlobalParameter.getCurrentTime())) < 2 * 60) { //缓存数据超过两分钟则联网重新获取
                    aData = myApp.getClockDatas();
                    setList(null);
                } else {
                    getData();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts an asynchronous fetch of the user's clock data; the reply arrives at the handler as
     * message 32. The timestamp is set before the user check, so a failed attempt still counts for
     * the one-minute throttle.
     */
    private void getData() {
        getDataTimeSince1970 = System.currentTimeMillis();
        if (user == null) {
            GlobalParameter.showToast(context, "用户验证失败，请重新登录...");
            return;
        }
        String tempUrl = "xdl/getMobileCheckById.do" + "?usercode=" + user.getLoginName();
        ServersDataEx mNetWorkHelper = new ServersDataEx(handler, 32, tempUrl);
        new Thread(mNetWorkHelper).start();
    }

    /**
     * Builds and sends one automatic clock record. It decides the state from the on-duty or
     * off-duty side (flag), the area result and the configured time, and posts only states A, B or
     * Z. The posting flag in AppApplication keeps this and the home screen from posting at once.
     */
    private void postData(String lastMsg) {
        Log.d("TAG", "postData-getPostingData:" + myApp.getPostingData());
        // A post already running elsewhere ends this run instead of queuing a second one.
        if (myApp.getPostingData()) {
            myStop();
            return;
        }
        // If the home screen's cached records differ from the ones this run evaluated, the state
        // computed here may be stale, so the run stops.
        if (myApp.getClockDatas() != null && myApp.getClockDatas().getData() != null && aData != null //主页和此服务的打卡数据不一致时停止
                && !myApp.getClockDatas().getData().equals(aData.getData())) {
            myStop();
            return;
        }
        String state;
        // Current time is the server date plus the timer's counter, not the device clock.
        curTime = curDay + " " + GlobalParameter.getStringTime(curDTime);
        // Missing begin or end times fall back to fixed defaults.
        sTime = curConfig.getBegindate() == null || curConfig.getBegindate().isEmpty() ? "09:00:59" : curConfig.getBegindate();
        xTime = curConfig.getEnddate() == null || curConfig.getEnddate().isEmpty() ? "17:30:00" : curConfig.getEnddate();

        // States by side and area: on-duty gives C/A in the area and L/K outside; off-duty gives
        // B/D in the area and M/N outside; the letter depends on compareStrData against the begin
        // or end time.
        if (flag == 0) {
            if (isInWorkArea) {
                state = GlobalParameter.compareStrData(curTime, curDay + " " + sTime) ? "C" : "A";
            } else {
                state = GlobalParameter.compareStrData(curTime, curDay + " " + sTime) ? "L" : "K";
            }
        } else {
            if (isInWorkArea) {
                state = GlobalParameter.compareStrData(curTime, curDay + " " + xTime) ? "B" : "D";
            } else {
                state = GlobalParameter.compareStrData(curTime, curDay + " " + xTime) ? "M" : "N";
            }
        }

        // A make-up request only goes ahead for state C, which is then sent as Z; any other state
        // drops the post.
        if (myApp.getAddMissRecord()) {
            if (!state.equals("C")) {
                isPostData = false;
                return;
            } else {
                state = "Z";
            }
        }

        // Only states A, B and Z are posted automatically, e.g. an on-duty clock where
        // compareStrData returns true (state C) is not posted unless it is a make-up.
        if (!state.equals("A") && !state.equals("B") && !state.equals("Z")) {
            System.out.println("迟到 不在范围内，状态不正常 不自动打卡 locationCounts:" + locationCounts);
            isPostData = false;
            return;
        }

        // Set before the request so the home screen and the timer see a post in progress; the
        // reply handler clears it.
        myApp.setPostingData(true);
        aPData = null;
        aPData = new AnalysisData();
        aPData.setUserid(user.getLoginName());
        aPData.setMac(macAdress);
        aPData.setJd(longitude);
        aPData.setWd(latitude);
        aPData.setSite(adressMemmo);
        aPData.setState(state);
        // The position fields carry whatever was last stored: a Wi-Fi match sets the MAC, a
        // position fix sets the longitude and latitude.
        aPData.setType(isWifiClock ? "A" : "B");
        aPData.setIsrange(isInWorkArea ? 1 : 0);
        aPData.setDescription(lastMsg);
        aPData.setIsAutoClock(1);
        // Reuses the shared ServersDataEx instance when one exists, re-pointing it at this handler
        // with code 34.
        ServersDataEx newR = ServersDataEx.getInstance();
        if (newR == null) {
            newR = new ServersDataEx(handler, 34, aPData);
        } else {
            newR.setParms(handler, 34, aPData);
        }
        new Thread(newR).start();
        Log.d("TAG", "postData- new Thread(newR).start()  getPostingData:" + myApp.getPostingData());
    }

    /**
     * Parses aData into punch points and records, works out flag and the server day, and decides
     * whether to start clocking. If it does, it starts the timer and location; if not, it may
     * re-arm the off-duty alarm and then stops. A non-null objs is forwarded to the home screen
     * when records exist.
     */
    private void setList(Object objs) {
        JSONArray jsonArray = JSON.parseArray(aData.getPtconfig());
        if (ptConfigs == null) {
            ptConfigs = new ArrayList<>();
        } else {
            ptConfigs.clear();
        }
        // curConfig ends up as the last configured point until location() matches a specific one.
        for (int i = 0; i < jsonArray.size(); i++) {
            AnalysisData newData = JSON.parseObject(jsonArray.get(i).toString(), AnalysisData.class);
            ptConfigs.add(newData);
            curConfig = newData;
        }

        if (datas == null) {
            datas = new ArrayList<AnalysisData>();
        } else {
            datas.clear();
        }
        // An empty string or "[]" leaves datas empty, which gives flag 0 (on-duty next).
        if (aData.getData() != null && !aData.getData().equals("") && !aData.getData().equals("[]")) {
            JSONArray jsonArray2 = JSON.parseArray(aData.getData());
            for (int i = 0; i < jsonArray2.size(); i++) {
                AnalysisData newData = JSON.parseObject(jsonArray2.get(i).toString(), AnalysisData.class);
                datas.add(newData);
            }
        }

        // Example: two records give 2 % 2 = 0, so the next clock is on-duty.
        flag = datas.size() % 2 == 0 ? 0 : 1;
        curDay = GlobalParameter.removeTime(aData.getCurdate());
        curTime = aData.getCurdate();
        sTime = (curConfig == null || curConfig.getBegindate() == null || curConfig.getBegindate().isEmpty()) ? "09:00:59" : curConfig.getBegindate();

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_ld", Context.MODE_PRIVATE);
        String dateNumbTemp = sharedPreferences.getString("CurrentDateNumb", "");
        String userNameTemp = sharedPreferences.getString("CurrentUserId", "");
        String xbTime = sharedPreferences.getString("xbTime", "");

        // A missing kqz parses as an empty object, so getIsAllowMutClock returns -101 and several
        // devices are not allowed.
        AnalysisData kqz = JSON.parseObject(aData.getKqz() == null ? "{}" : aData.getKqz(), AnalysisData.class);
        Boolean canMutClock = false;
        int is;
        // -101 marks a value that is not set; it is treated like 0.
        if (kqz != null && kqz.getIsAllowMutClock() != -101)  //如果取不到则默认为不能多设备同时打卡
        {
            is = kqz.getIsAllowMutClock();
        } else {
            is = 0;
        }
        if (is == 1) {
            canMutClock = true;
        }

        canMutClock = canMutClock || !GlobalParameter.getCurrentDateNumb().equals(dateNumbTemp);
        canMutClock = canMutClock || user == null || userNameTemp.isEmpty() || userNameTemp.equals(user.getLoginName());
        // On-duty starts only with no records yet and a point configured, and when compareStrData
        // against the begin time is false, the same test that yields state A in postData.
        boolean isSb = isSbAutoClock && datas.size() == 0 && curConfig != null && !GlobalParameter.compareStrData(curTime, curDay + " " + sTime);
        // Off-duty starts only after the off-duty alarm asked for it (xb request), with one odd
        // record count, and when the current time compares true against the stored xbTime.
        boolean isXb = isXbAutoClock && flag == 1 && myApp.getXbClock() && GlobalParameter.compareStrData(curTime, xbTime);
        // Clocking starts only when the day is a workday and canMutClock is true. The conditions
        // above make canMutClock true when the group allows several devices, when the stored date
        // is not today, when nothing is stored, or when the stored login is the current one.
        if (aData.getIswork() && canMutClock && (isSb || isXb || (myApp != null && myApp.getAddMissRecord() && datas.size() == 0))) {
            // The timer starts before location() so curDTime and the retry check run from the
            // first fix onward.
            startClock(aData.getCurdate());
            location();
            // An off-duty request is used once: the flag and the stored xbTime are cleared so the
            // alarm does not trigger again.
            if (isXb) {
                myApp.setXbClock(false);
                GlobalParameter.saveLocalData(context, "xbTime", "");
            }
        } else {
            String xbTimeShort = GlobalParameter.removeTime(xbTime);
            // If off-duty is pending for today but not yet due, the alarm is re-armed at the
            // stored xbTime before stopping, so the service is started again then.
            if (aData.getIswork() && canMutClock && isXbAutoClock && flag == 1 && !xbTime.isEmpty() && curDay != null && xbTimeShort.equals(curDay)) {
                GlobalParameter.setAlarm(context, xbTime, 0, user.getLoginName());
                Log.d("TAG", "ClockSevers setAlarm. xTimeq:" + xbTime);
            }
            myStop();
        }

        // Asks the home screen to redraw from the same reply (code 32), only when records exist
        // and a raw reply was given.
        if (myApp != null && myApp.getClockHandler() != null && objs != null && datas.size() > 0) {
            Message msg = myApp.getClockHandler().obtainMessage();
            msg.what = 32;//刷新视图
            msg.obj = objs;
            myApp.getClockHandler().sendMessage(msg);
        }

    }

    /**
     * Posts the success notification and, after an on-duty clock, arms the off-duty alarm. flag
     * has already been recomputed from the reply, so 1 means the record just made was the day's
     * first (on-duty).
     */
    private void showClockDone() {
        curTime = curDay + " " + GlobalParameter.getStringTime(curDTime);

        // Example: after an on-duty post the reply has one record, flag is 1, so the text says
        // on-duty and the on_duty tone is used.
        String msgStr = curDay + " " + GlobalParameter.onlyHourMin(curTime) + (flag == 0 ? "下班" : "上班") + "自动打卡成功";
        Intent intent = new Intent(context, ClockOnHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String toneFileName = flag == 0 ? "off_duty" : "on_duty";
        GlobalParameter.sendNotifation(context, 16569, "自动打卡成功", msgStr, Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + toneFileName), intent, user.getLoginName(), System.currentTimeMillis());

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_ld", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        isXbAutoClock = sharedPreferences.getString("isXbAutoClock", "").equals("true");
        String xTimeq;
        //以下设置下班定时任务
        if (aData != null && curDay != null) {
            // Off-duty default "17:30:56" differs from the "17:30:00" postData uses; xTimeq is
            // that time on the server day.
            xTime = curConfig == null || curConfig.getEnddate() == null || curConfig.getEnddate().isEmpty() ? "17:30:56" : curConfig.getEnddate();
            xTimeq = curDay + " " + xTime;
            boolean isWork = aData.getIswork() == null ? false : aData.getIswork();
            // The alarm is armed only when the off-duty switch is still on, the day is a workday
            // and the on-duty clock was just recorded.
            if (user != null && isXbAutoClock && isWork && flag == 1) {
                // Also requires compareStrData(xTimeq, now) to be true; xTimeq is stored as xbTime
                // so setList and onStartCommand can check it when the alarm fires.
                if (GlobalParameter.compareStrData(xTimeq, curDay + " " + GlobalParameter.getStringTime(curDTime)))
                {
                    Log.d("TAG", "ClockServer 设置下班定时任务: xTimeq:" + xTimeq);

                    GlobalParameter.setAlarm(context, xTimeq, 36, user.getLoginName());
                    editor.putString("xbTime", xTimeq);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Builds an on-duty success notification directly. The do-not-disturb setting only decides
     * whether the tone plays; the notification is posted either way.
     */
    void sendNotifation(int notifyNumb, Context context, Uri uri, Intent intent) {
        int isOpenDisturbType = PreferenceUtils.getCurrentDisturbType(context, user.getLoginName());
        boolean enableNotify = false;
        switch (isOpenDisturbType) {
            case 0: //免打扰关闭
                enableNotify = true;
                break;
            // Type 1 allows the tone only strictly between 08:00:00 and 22:00:00 today; any type
            // other than 0 or 1 leaves it off.
            case 1: //免打扰开启：仅早8点到晚10点之间提醒
                Calendar tempB = Calendar.getInstance();
                tempB.set(Calendar.HOUR_OF_DAY, 8);
                tempB.set(Calendar.MINUTE, 0);
                tempB.set(Calendar.SECOND, 0);

                Calendar tempA = Calendar.getInstance();
                tempA.set(Calendar.HOUR_OF_DAY, 22);
                tempA.set(Calendar.MINUTE, 0);
                tempA.set(Calendar.SECOND, 0);

                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                if (c.before(tempA) && c.after(tempB)) {
                    enableNotify = true;
                } else {
                    enableNotify = false;
                }
                break;
        }

        Intent myIntent = new Intent(context, ClockOnHomeActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        long when = System.currentTimeMillis();
        // Sound needs both the user's sound preference and the do-not-disturb result.
        boolean enableSound = PreferenceUtils.isNotificationSound(context, user.getLoginName()) && enableNotify;
        PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        curTime = curDay + " " + GlobalParameter.getStringTime(curDTime);
        String msgStr = curDay + " " +
                GlobalParameter.onlyHourMin(curTime) + "上班自动打卡成功";
        Notification notify = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle("自动打卡成功")
                .setContentText(msgStr)
                .setContentIntent(pi)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(when)
                .setOngoing(false).getNotification();
        notify.defaults = Notification.DEFAULT_LIGHTS;
        if (enableSound) {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/on_duty");
            notify.sound = soundUri;
        }
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as showClockDone, so a later notification replaces an earlier one.
        manager.notify(16569, notify);
        Log.d("TAG", "notify 开启- -");
    }

    /**
     * Code 980 tells the home screen the service has stopped; nothing is sent when no home handler
     * is registered.
     */
    private void sendMsgToMain() {
        if (myApp != null && myApp.getClockHandler() != null) {
            Message msg = myApp.getClockHandler().obtainMessage();
            msg.what = 980;//告知主页面 打卡服务已经停止
            msg.obj = "{}";
            myApp.getClockHandler().sendMessage(msg);
        }
    }

    private void myStop() {
        // The make-up flag is cleared when the service stops, so one make-up request covers one
        // run (its record is posted after a location that can come after the fetch's reply).
        if (myApp != null) {
            myApp.setAddMissRecord(false);
        }
        // The home screen is told before the timer and location stop and the service ends.
        sendMsgToMain();
        stopClock();
        stopSelf();
    }

    /**
     * Starts the once-a-second ticker: each tick advances curDTime from the given server time and,
     * when no location or post is in progress, starts a new location attempt. Ticks run on the
     * Timer's own thread.
     */
    private void startClock(String serverTime) {
        // Cancels any earlier timer first so only one ticker advances curDTime.
        stopClock();
        timer = new Timer();
        timerTask = new TimerTask() {
            // Counter starts from the server time, so curDTime follows server time plus elapsed
            // seconds.
            int numb = GlobalParameter.getTimeNumb(serverTime);
            @Override
            public void run() {
                numb++;
                curDTime = numb;
                long elapsed = System.currentTimeMillis() - timeSince1970;
                // Retries after 2.5 s since the last start or reply, or after 10 s while a
                // location is still pending; timeSince1970 of 0 means no attempt yet.
                if (timeSince1970 != 0 && elapsed > (isLocationing ? 10000 : 2500) && myApp != null && !myApp.getPostingData() && !isPostData) {
                    location();
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels the ticker and the AMap location, and writes the advanced server time back into the
     * cached clock data so the next start can reuse it within two minutes.
     */
    private void stopClock() {
        // Nothing to stop when the timer never started; this also skips stopping the location
        // client in that case.
        if (timerTask == null) {
            return;
        }
        if (myApp != null && myApp.getClockDatas() != null) {
            myApp.getClockDatas().setCurdate(curDay + " " + GlobalParameter.getStringTime(curDTime));
        }
        timerTask.cancel();
        timer.cancel();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }


    /**
     * Finds whether the device is at a punch point. First it compares the connected access point's
     * BSSID, ignoring case, with each point's Wi-Fi MAC; the first match ends the search at once.
     * Otherwise it starts AMap high-accuracy location, whose listener checks the distance to each
     * point and reports to locationEnd.
     */
    private void location() {
        isLocationing = true;
        timeSince1970 = System.currentTimeMillis();
        // Clears the last result so a stale in-area value cannot trigger a post.
        isInWorkArea = isWifiClock = false;
        WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi_service.isWifiEnabled()) {
            WifiInfo wifiinfo = wifi_service.getConnectionInfo();
            String ssid = wifiinfo.getSSID();
            String mac = wifiinfo.getBSSID();
            // No BSSID, for example when not connected, falls through to position-based location.
            if (mac != null) {
                for (AnalysisData data : ptConfigs) {
                    if (data.getWIFIMac() != null && data.getWIFIMac().toLowerCase().equals(mac.toLowerCase())) {
                        isWifiClock = isInWorkArea = true;
                        curConfig = data;
                        macAdress = mac;
                        adressMemmo = data.getPtName();
                        locationEnd(isInWorkArea, ssid);
                        Log.d("TAG", "---这是 mac定位 curConfig.getPtName() :" + curConfig.getPtName());
                        return;
                    }
                }
            }
        }
        // The client, option and listener are created once and reused by later calls.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();
            locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    if (null == loc) {
                        return;
                    }
                    if (loc.getErrorCode() == 0) {
                        isWifiClock = false;
                        longitude = loc.getLongitude() + "";
                        latitude = loc.getLatitude() + "";
                        adressMemmo = (loc.getAoiName() != null && !loc.getAoiName().isEmpty()) ? loc.getAoiName() : "外勤打卡";
                        for (AnalysisData data : ptConfigs) {
                            // Points without a distance or coordinates are skipped and leave
                            // isInWorkArea as it was.
                            if (data.getPtDistance() != null && data.getPtLocationLat() != null & data.getPtLocationLng() != null) {
                                Double clejd = loc.getLatitude();
                                Double clewd = loc.getLongitude();
                                // Example: a fix 120 m from a point whose distance setting is
                                // "300" gives 120 <= 300, so the device counts as inside and that
                                // point becomes curConfig.
                                float faDataA = CoordinateConverter.calculateLineDistance(new DPoint(clejd, clewd), new DPoint(Double.parseDouble(data.getPtLocationLat()), Double.parseDouble(data.getPtLocationLng())));
                                isInWorkArea = faDataA <= Double.parseDouble(data.getPtDistance());
                            }
                            if (isInWorkArea) {
                                adressMemmo = data.getPtName();
                                curConfig = data;
                                Log.d("TAG", "---这是 地理位置定位 curConfig.getPtName():" + curConfig.getPtName() + " isInWorkArea:" + isInWorkArea + " getAccuracy:" + loc.getAccuracy());
                                break;
                            }
                        }
                        // Location stops only after a match; outside the area it keeps reporting
                        // every 2 s, and each report counts as one attempt.
                        if (locationClient != null && isInWorkArea) {
                            locationClient.stopLocation();
                            locationClient.unRegisterLocationListener(locationListener);
                        }
                        locationEnd(isInWorkArea, adressMemmo);
                    } else {
                        Log.e("TAG", "=======fail=========== code:" + loc.getErrorCode() + ";getErrorInfo:" + loc.getErrorInfo());
                        // A failed fix counts as being outside, so nothing is posted but the
                        // attempt is counted.
                        isInWorkArea = false;
                        locationEnd(isInWorkArea, "定位失败");
                    }
                }
            };
        }
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式
        locationOption.setNeedAddress(true);//设置是否返回地址信息
        // 2000 ms between fixes while the client keeps running.
        locationOption.setInterval(2000);//设置定位间隔,单位毫秒
        locationOption.setHttpTimeOut(10000);//设置网络请求超时时间 10s
        locationClient.setLocationListener(locationListener);//设置定位监听器
        locationClient.setLocationOption(locationOption);//设置定位参数
        locationClient.startLocation();    // 每隔固定时间发起一次定位请求
    }

    /**
     * Receives each location result: posts when inside, and ends the run after too many attempts.
     * msg is the SSID or place name and is not used here.
     */
    private void locationEnd(Boolean isInWorkArea, String msg) {
        isLocationing = false;
        // isPostData becomes true on a match and is never cleared here, so later timer ticks do
        // not start another location.
        isPostData = isInWorkArea ? true : isPostData;
        if (isInWorkArea) {
            postData("android 自动提交 型号：" + Build.MODEL + " android" + android.os.Build.VERSION.RELEASE);
        }
        locationCounts++;
        // Example: the 16th call raises the count to 16, which is above 15, so the count resets
        // and the service stops.
        if (locationCounts > 15) {
            locationCounts = 0;
            myStop();
        }
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocationListener locationListener = null;

    /**
     * Stops the timer and location, then drops the context so late replies are ignored by the
     * handler, and destroys the AMap client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "ClockServers onDestroy() executed");
        stopClock();
        context = null;
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
        }
    }

    /**
     * Binding is not supported; the service is used only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
