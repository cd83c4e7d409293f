/*
 * Exercises attendance end to end. Each test sets the test server's clock time and records, picks
 * a GPS fix, opens the main screen and follows its drawer into the attendance home. It then acts
 * on the clock-in or statistics page and checks both the screen and what the server stored. The
 * fix field is state shared with waitFor, which re-sends it to the location manager on every
 * polling turn while the page's asynchronous work runs on the main looper. Activities and services
 * started along the way are collected in two lists so teardown can destroy them. Helpers find
 * pages, list rows, statistic tiles and calendar cells by building views from their adapters.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.fragment.ClockOnNewFm;
import com.garvanix.office.fragment.StatisticFm;
import com.garvanix.office.servers.ClockServers;
import com.welbefen.pulltorefresh.library.PullToRefreshScrollView;
import com.welbefen.client.ClientTabActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quadaVan.ServersDataEx;
import quadaVan.view.calendar.widget.CalendarView;
import standin.AppTestCase;

/**
 * Attendance, opened from the main screen's drawer as the app center's attendance app. alice's
 * rule: group 考勤一组 at 总部大楼 (52.52, 13.405, 200 m), 09:00:00 to 17:30:00, every day a work
 * day. The device's GPS gives the fixes a test sets.
 */
public class ClockOnTest extends AppTestCase {
    /** A fix about 60 m from the place. */
    private static final double[] INSIDE = {52.5205, 13.4052};

    /**
     * Controllers of every activity opened through open(), in opening order. Teardown destroys
     * them newest first.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Clock services the tests started directly. Teardown destroys them before any activity.
     */
    private final List<ServiceController<ClockServers>> services = new ArrayList<ServiceController<ClockServers>>();
    /** The device's GPS fix, null for none. */
    private double[] fix;

    /**
     * Before each test, grants both location permissions, enables the GPS provider and Wi-Fi, and
     * installs alice's rule. A test that wants no location turns the provider off again itself.
     */
    @Before
    public void device() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        server.clock.setRule("alice", "考勤一组", "总部大楼", 52.52, 13.405, 200, "09:00:00", "17:30:00", "1234567");
    }

    @After
    public void close() {
        for (ServiceController<ClockServers> service : services) {
            service.destroy();
        }
        // Reversing closes the screens newest first. For example, a settings screen closes before
        // the home that started it, and the tab screen closes after the home.
        Collections.reverse(opened);
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theAttendanceHomeOpensWithTodaysRules() throws Exception {
        server.clock.setTime("08:40:00");
        fix = INSIDE;
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "已进入考勤范围：总部大楼"));
        // The expected date is formatted from the device clock with the same pattern, so the check
        // holds on any day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), text(page, R.id.cur_day_text));
        assertEquals("Alice\n考勤组:考勤一组", text(page, R.id.name_and_memo));
        assertEquals("上班打卡", text(page, R.id.memo_text));
    }

    @Test
    public void clockingInLateInsideTheRangeIsRecordedAndShownLate() throws Exception {
        // 09:20 is twenty minutes after the rule's 09:00 start, and the button is expected to lead
        // to the late dialog rather than record at once.
        server.clock.setTime("09:20:00");
        fix = INSIDE;
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "已进入考勤范围：总部大楼"));
        page.findViewById(R.id.clockon_btn_ll).performClick();
        waitFor(dialogTitled("迟到打卡"));
        Dialog late = ShadowDialog.getLatestDialog();
        ((EditText) late.findViewById(R.id.editText)).setText("堵车");
        // Confirming sends the typed reason, which the server stores as the record's description.
        late.findViewById(R.id.dialog_custom_confirm).performClick();
        JSONObject record = onlyRecord();
        assertEquals("C", record.getString("recordState"));
        assertEquals("堵车", record.getString("description"));
        waitFor(dialogTitled("打卡成功"));
        // Row 0 is today's first record, rendered fresh from the list's adapter.
        View row = row(page, 0);
        assertEquals("迟到", ((TextView) row.findViewById(R.id.kaoqin_state_text)).getText().toString());
        assertEquals("下班打卡", text(page, R.id.memo_text));
    }

    @Test
    public void clockingOutInsideTheRangeIsRecordedAndShownOnTime() throws Exception {
        // A morning record already on file makes the page offer the second clock action. The new
        // record then lands at index 1.
        server.clock.addRecord("alice", today() + " 08:50:00", "A");
        server.clock.setTime("17:40:00");
        fix = INSIDE;
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "已进入考勤范围：总部大楼"));
        assertEquals("下班打卡", text(page, R.id.memo_text));
        page.findViewById(R.id.clockon_btn_ll).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.clock.records("alice").size() == 2;
            }
        });
        assertEquals("B", server.clock.records("alice").get(1).getString("recordState"));
        waitFor(dialogTitled("打卡成功"));
        assertEquals("正常", ((TextView) row(page, 1).findViewById(R.id.kaoqin_state_text)).getText().toString());
    }

    @Test
    public void outsideTheRangeAClockInIsOnlyOfferedAsFieldWork() throws Exception {
        server.clock.setTime("08:40:00");
        // About 11 km from the place, far outside the 200 m radius. The 0.08° of latitude is
        // roughly 8.9 km, and the 0.095° of longitude at this latitude is roughly 6.4 km.
        fix = new double[]{52.60, 13.50};
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "当前不在考勤范围"));
        page.findViewById(R.id.clockon_btn_ll).performClick();
        waitFor(dialogTitled("外勤打卡"));
        // Cancelling the field-work dialog must leave the server with no records. The looper then
        // runs two seconds so any late request would arrive before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(server.clock.records("alice").isEmpty());
        assertEquals("上班打卡", text(page, R.id.memo_text));
    }

    @Test
    public void afterAPositionReportAClockInOutsideIsStillRecorded() throws Exception {
        server.clock.setTime("08:40:00");
        fix = new double[]{52.60, 13.50};
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "当前不在考勤范围"));
        page.findViewById(R.id.re_location_text).performClick();
        page.findViewById(R.id.re_location_text).performClick();
        waitFor(dialogTitled("提交当前位置信息"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the request count and the toast must show that the report went through
                // before the clock-in is tried.
                return server.clock.asked("xdl/addDeviationPosition.do") == 1
                        && "位置纠偏信息，反馈成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        page.findViewById(R.id.clockon_btn_ll).performClick();
        waitFor(dialogTitled("外勤打卡"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals("K", onlyRecord().getString("recordState"));
    }

    @Test
    public void afterAPostTheServerRefusedAClockInIsStillRecorded() throws Exception {
        server.clock.setTime("08:40:00");
        fix = INSIDE;
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "已进入考勤范围：总部大楼"));
        // The clock server has no video notices: it answers this post 404.
        final int[] result = {0};
        // The handler stores the message's what in a one-slot array, because the anonymous class
        // can only capture final locals.
        new ServersDataEx(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                result[0] = msg.what;
            }
        }, 37, "{}").run();
        // Idling delivers any message that run() posted to the handler before the assertion reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, result[0]);
        page.findViewById(R.id.clockon_btn_ll).performClick();
        // No wait is needed after the tap, because onlyRecord polls until the record appears.
        assertEquals("A", onlyRecord().getString("recordState"));
    }

    @Test
    public void withoutAFixTheLocationErrorIsShownAndNothingIsRecorded() throws Exception {
        // With the provider off and fix left null, no location ever reaches the page.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        server.clock.setTime("08:40:00");
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.location_result_text, "当前不在考勤范围"));
        assertEquals("定位失败，应用没有定位权限或无网络连接", ShadowToast.getTextOfLatestToast());
        waitFor(dialogTitled("打开GPS提高定位精准度"));
        // The tap comes while no fix exists. The idle that follows gives any request time to reach
        // the server before the empty check.
        page.findViewById(R.id.clockon_btn_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("定位中...", text(page, R.id.time_text));
        assertTrue(server.clock.records("alice").isEmpty());
    }

    @Test
    public void theStatisticsCountAMonthsRecords() throws Exception {
        String month = lastMonth();
        clockedLastMonth(month);
        View page = statisticsPage(openAttendance());
        // The expected tiles follow from clockedLastMonth. There are three days with records and
        // one day, the 10th, with both records regular. The 12th has two field-work records, one
        // of them leaving early at 16:00. The late arrivals are 09:20 and 09:30.
        assertEquals("3天", tile(page, "出勤天数"));
        assertEquals("1天", tile(page, "正常打卡"));
        assertEquals("2次", tile(page, "外勤打卡"));
        assertEquals("1次", tile(page, "早退"));
        assertEquals("2次", tile(page, "迟到"));
        // 7.9 agrees with averaging each day's span from first to last record. The spans are 8.83
        // h (08:50 to 17:40), 8.33 h (09:20 to 17:40) and 6.5 h (09:30 to 16:00), which sum to
        // 23.67 h over 3 days.
        assertEquals("本月平均工时：7.9小时", text(page, R.id.average_hours));
    }

    @Test
    public void theMonthCalendarMarksTheDaysWithRecordsAndPagesBetweenMonths() throws Exception {
        String month = lastMonth();
        clockedLastMonth(month);
        // A record today gives the current month a day to mark once the calendar pages forward.
        server.clock.addRecord("alice", today() + " 08:50:00", "A");
        FragmentActivity home = openAttendance();
        View page = statisticsPage(home);
        page.findViewById(R.id.look_month_btn).performClick();
        // Launches the calendar screen the button started. open() also registers it for teardown.
        final ClockMonthAc calendar = (ClockMonthAc) open(shadowOf(home).getNextStartedActivity());
        assertEquals(month, text(calendar.getWindow().getDecorView(), R.id.text1));
        final ViewPager pager = (ViewPager) calendar.findViewById(R.id.viewpager2);
        // Cells are compared by their ColorDrawable colour against the resource colours: the
        // all-regular 10th against the late 11th.
        assertEquals(color(R.color.calendar_regular_day), background(cell(pager, 10)));
        assertEquals(color(R.color.calendar_abnormal_day), background(cell(pager, 11)));

        cell(pager, 11).performClick();
        // Picking a day titles the screen with its date and weekday. The weekday is computed here
        // with the same Calendar rules.
        assertEquals(month + "-11 星期" + weekDay(month + "-11"), ((TextView) calendar.findViewById(R.id.text1)).getText().toString());
        ListView list = (ListView) calendar.findViewById(R.id.listview);
        // The list's first row is its header (the day's shift).
        assertEquals("迟到", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.kaoqin_state_text)).getText().toString());
        // 8.3 hours is the 11th's span from 09:20 to 17:40, which is 8 h 20 min.
        assertEquals("今日工时总计：8.3小时", ((TextView) calendar.findViewById(R.id.work_hours)).getText().toString());

        // Counting the statistics requests before paging lets the wait see the new request that
        // the next month triggers.
        final int asked = server.clock.asked("xdl/getMobileCheckStatis.do");
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        final String thisMonth = today().substring(0, 7);
        assertEquals(thisMonth, ((TextView) calendar.findViewById(R.id.text1)).getText().toString());
        // The characters from index 8 on are the day of month. Parsing them drops a leading zero,
        // so the value matches a cell's text.
        final int day = Integer.parseInt(today().substring(8));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.clock.asked("xdl/getMobileCheckStatis.do") > asked
                        && background(cell(pager, day)) == color(R.color.calendar_regular_day);
            }
        });
    }

    @Test
    public void theSettingsAreSavedAndReadBackAndTheAutomaticClocksRun() throws Exception {
        server.clock.setTime("08:40:00");
        fix = INSIDE;
        FragmentActivity home = openAttendance();
        clockPage(home).findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        // open() appends the controller to opened, and the remove below takes it back out.
        Activity first = open(settings);
        ((Switch) first.findViewById(R.id.sb_auto_switch)).performClick();
        // Removing the controller before destroying it keeps teardown from destroying this screen
        // a second time. The second open then shows what a new screen reads.
        opened.remove(opened.size() - 1).pause().stop().destroy();

        Activity again = open(settings);
        // Only the first switch was toggled, so the second one still reads off.
        assertTrue(((Switch) again.findViewById(R.id.sb_auto_switch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.xb_auto_switch)).isChecked());
        ((Switch) again.findViewById(R.id.xb_auto_switch)).performClick();
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // The clock-in page reads it too: with no clock-in yet today it starts the automatic one.
        JSONObject record = recordOfTheClockService(openAttendance());
        assertEquals("A", record.getString("recordState"));
        assertTrue(record.getBoolean("flag"));

        // That set the off-duty alarm; at the end of the day it starts the service, which clocks out.
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        // Moves the server past the 17:30 end before the alarm's service runs, so the clock-out
        // falls after hours.
        server.clock.setTime("17:31:00");
        PendingIntent alarm = alarms.getNextScheduledAlarm().operation;
        // Starts the service directly from the alarm's saved intent with start id 2, as the system
        // would when the alarm fires.
        services.add(Robolectric.buildService(ClockServers.class, shadowOf(alarm).getSavedIntent()).create().startCommand(0, 2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.clock.records("alice").size() == 2;
            }
        });
        assertEquals("B", server.clock.records("alice").get(1).getString("recordState"));
    }

    @Test
    public void afterNoonWithoutAClockInTheServiceMakesItUp() throws Exception {
        // 14:30 is past noon and past the 09:00 start, and no record is on file.
        server.clock.setTime("14:30:00");
        fix = INSIDE;
        assertEquals("Z", recordOfTheClockService(openAttendance()).getString("recordState"));
    }

    @Test
    public void pullingThePagesDownDoesNotReloadThemAsTheyTurnPullingOff() throws Exception {
        server.clock.setTime("08:40:00");
        View page = clockPage(openAttendance());
        waitFor(text(page, R.id.memo_text, "上班打卡"));
        PullToRefreshScrollView pull = (PullToRefreshScrollView) page.findViewById(R.id.pull_refresh_v);
        int asked = server.clock.asked("xdl/getMobileCheckById.do");
        long time = SystemClock.uptimeMillis();
        // A drag from y=10 down to y=400 in 40-pixel steps, which is ten moves, followed by a
        // release at y=400.
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // Two seconds of looper time let any refresh the pull triggered reach the server before
        // the request counts are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asked, server.clock.asked("xdl/getMobileCheckById.do"));
    }

    // ---- helpers ----

    /** Opens the main screen and its drawer's attendance entry; the attendance home it opens. */
    private FragmentActivity openAttendance() throws Exception {
        // Each call signs in again and opens a new tab screen, which is added to opened like any
        // other.
        signInToKit("alice", "secret");
        ClientTabActivity tabs = (ClientTabActivity) open(new Intent(app, ClientTabActivity.class));
        tabs.findViewById(R.id.drawer_attendance).performClick();
        // The tab screen may start other activities first. The loop discards them until it reaches
        // the attendance home, and ends with null if the home never came.
        Intent next;
        do {
            next = shadowOf(tabs).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(ClockOnHomeActivity.class.getName()));
        assertTrue("the attendance home was not opened", next != null);
        return (FragmentActivity) open(next);
    }

    private Activity open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must be explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible, before
        // it is returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static View clockPage(FragmentActivity home) {
        // Returns the view of the first ClockOnNewFm among the home's fragments.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClockOnNewFm) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no clock-in page");
    }

    /** Runs the clock service that the attendance home started, as the system does; the one record it makes. */
    private JSONObject recordOfTheClockService(final FragmentActivity home) throws Exception {
        // A one-slot array lets the callback hand out the intent it found.
        final Intent[] service = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each call removes one started service from the queue, so any service other than
                // the clock service is skipped.
                service[0] = shadowOf(home).getNextStartedService();
                return service[0] != null && service[0].getComponent().getClassName().equals(ClockServers.class.getName());
            }
        });
        // Uses start id 1 here; the alarm-driven start uses 2.
        services.add(Robolectric.buildService(ClockServers.class, service[0]).create().startCommand(0, 1));
        return onlyRecord();
    }

    /** Waits until alice has one clock record, and gives it. */
    private JSONObject onlyRecord() throws Exception {
        // Waits for exactly one record. If a second record appears before the check passes, the
        // wait times out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.clock.records("alice").size() == 1;
            }
        });
        return server.clock.records("alice").get(0);
    }

    /**
     * On each turn, while fix is set, delivers a fresh GPS location with the fix, 5 m accuracy and
     * current times, so the page never sees a stale fix. It then runs 50 ms of main-looper time
     * and sleeps 10 ms, for up to 20 s.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (fix != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(fix[0]);
                location.setLongitude(fix[1]);
                location.setAccuracy(5);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(location);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Returns null when the view is absent, so the text callable yields false instead of throwing.
     */
    private static String text(View page, int id) {
        View view = page.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static Callable<Boolean> text(final View page, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(page, id));
            }
        };
    }

    private static Callable<Boolean> dialogTitled(final String title) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog must still be showing, so a dismissed dialog with the same
                // title does not count.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_custom_title) != null
                        && title.equals(((TextView) dialog.findViewById(R.id.dialog_custom_title)).getText().toString());
            }
        };
    }

    /** The clock-in page's record row at the position, as its list shows it. */
    private static View row(View page, int position) {
        ListView list = (ListView) page.findViewById(R.id.listview);
        // A null convertView makes the adapter inflate a new row instead of reusing the one on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Last month, "yyyy-MM". */
    private static String lastMonth() {
        Calendar calendar = Calendar.getInstance();
        // Starting at the 1st keeps the result in last month whatever today's day is, for example
        // on a 31st.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(calendar.getTime());
    }

    /** On the 10th regular, on the 11th late, on the 12th late and leaving early outside. */
    private void clockedLastMonth(String month) {
        server.clock.addRecord("alice", month + "-10 08:50:00", "A");
        server.clock.addRecord("alice", month + "-10 17:40:00", "B");
        server.clock.addRecord("alice", month + "-11 09:20:00", "C");
        server.clock.addRecord("alice", month + "-11 17:40:00", "B");
        server.clock.addRecord("alice", month + "-12 09:30:00", "L");
        server.clock.addRecord("alice", month + "-12 16:00:00", "N");
    }

    /** Opens the statistics tab and picks last month in it; its page. */
    private View statisticsPage(FragmentActivity home) throws Exception {
        // Selects the statistics tab and then looks up its fragment. If several StatisticFm
        // fragments exist, the last one found wins.
        home.findViewById(R.id.radio_button02).performClick();
        View page = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticFm) {
                page = fragment.getView();
            }
        }
        final GridView grid = (GridView) page.findViewById(R.id.grid_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the first statistics request, for the default month, before the
                // spinner is changed.
                return grid.getAdapter() != null && server.clock.asked("xdl/getMobileCheckStatis.do") == 1;
            }
        });
        ((Spinner) page.findViewById(R.id.spinner01)).setSelection(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "3天".equals(tile(grid, "出勤天数"));
            }
        });
        return page;
    }

    private static String tile(View page, String label) {
        return tile((GridView) page.findViewById(R.id.grid_view), label);
    }

    /** The count a statistics tile shows under its label. */
    private static String tile(GridView grid, String label) {
        // Builds each tile from the adapter and returns the count under the matching label, or
        // null if no label matches.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) tile.findViewById(R.id.memo_text)).getText().toString())) {
                return ((TextView) tile.findViewById(R.id.numb_text)).getText().toString();
            }
        }
        return null;
    }

    /** The day's cell of the month a calendar page shows (every page shows the loaded month). */
    private static TextView cell(ViewPager pager, int day) {
        // Only the pager's first child is searched.
        CalendarView page = (CalendarView) pager.getChildAt(0);
        for (int row = 0; row < page.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) page.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                TextView cell = (TextView) week.getChildAt(i);
                // Only clickable cells match, so a day number shown in a cell that is not
                // clickable is passed over.
                if (cell.isClickable() && cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static int background(View view) {
        // Returns 0 when the background is not a ColorDrawable.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private static String weekDay(String date) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this takes the one character at
        // that value minus one. For example, Sunday gives the first character.
        return "日一二三四五六".substring(calendar.get(Calendar.DAY_OF_WEEK) - 1, calendar.get(Calendar.DAY_OF_WEEK));
    }
}
