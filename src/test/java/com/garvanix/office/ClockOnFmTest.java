/*
 * Drives the older clock-in fragment inside a bare FragmentActivity, using the test server's clock
 * rule, a fixed server time and a shadowed Wi-Fi connection whose BSSID matches the rule's Wi-Fi.
 * The test waits for the page to report the Wi-Fi range, taps the clock-in button, and then checks
 * the success dialog, the record the server stored and the refreshed labels. Last, it checks that
 * the head picture starts the web activity. The polling helpers advance the main looper in small
 * steps, because the page's server calls finish asynchronously.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.fragment.ClockOnFm;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.AppTestCase;

/**
 * The older clock-in page, hosted as the attendance home hosts its page. alice's rule: 总部大楼,
 * 09:00:00 to 17:30:00, whose Wi-Fi the device is connected to.
 */
public class ClockOnFmTest extends AppTestCase {
    /**
     * Kept so close() can tear down the host. It stays null if a test fails before the host is
     * built.
     */
    private ActivityController<FragmentActivity> host;

    /**
     * Runs after each test and takes the host activity through pause, stop and destroy, so the
     * fragment does not outlive the test.
     */
    @After
    public void close() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void thePageShowsTodayAndAClockInOnTheOfficesWifiIsRecordedOnTime() throws Exception {
        // The rule's last argument lists days one to seven, so every day is a work day. The 08:40
        // time set next is before the 09:00 start.
        server.clock.setRule("alice", "考勤一组", "总部大楼", 52.52, 13.405, 200, "09:00:00", "17:30:00", "1234567");
        server.clock.setWifi("alice", "0A:1B:2C:3D:4E:5F");
        server.clock.setTime("08:40:00");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("office");
        // The connected BSSID is the rule's Wi-Fi address in lower case. The stored record's mac
        // is asserted in this same lower-case form.
        shadowOf(connection).setBSSID("0a:1b:2c:3d:4e:5f");
        shadowOf(wifi).setConnectionInfo(connection);
        signInToKit("alice", "secret");
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its view already exists for the
        // findViewById that follows.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ClockOnFm()).commitNow();
        final View page = host.get().findViewById(R.id.pull_refresh_v);

        // The location text changes only after the page's asynchronous checks, so the test polls
        // for it instead of asserting at once.
        waitFor(text(page, R.id.location_result_text, "已进入Wi-Fi考勤范围：\"office\""));
        assertEquals("Alice\n考勤组:考勤01", text(page, R.id.name_and_memo));
        assertEquals("上班时间08:30", text(page, R.id.clockon_time_text));
        assertEquals("上班打卡", text(page, R.id.memo_text));

        page.findViewById(R.id.clockon_btn_ll).performClick();
        // Waits for both the success dialog and the button's switch to the next clock action,
        // because the two arrive separately.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(R.id.dialog_custom_title) != null && "下班打卡".equals(text(page, R.id.memo_text));
            }
        });
        assertEquals("打卡成功", ((TextView) dialogWith(R.id.dialog_custom_title).findViewById(R.id.dialog_custom_title)).getText().toString());
        JSONObject record = server.clock.records("alice").get(0);
        assertEquals("A", record.getString("recordState"));
        assertEquals("A", record.getString("recordType"));
        assertEquals("0a:1b:2c:3d:4e:5f", record.getString("mac"));
        assertEquals("打卡时间08:40(上班时间08:30)", text(page, R.id.clockon_time_text));
        assertEquals("总部大楼", text(page, R.id.location_text));
        assertEquals("正常", text(page, R.id.kaoqin_state_text));

        // The head picture opens the web page.
        page.findViewById(R.id.head_pic).performClick();
        // Takes the activity the host started on the tap, and removes it from the shadow's queue.
        Intent web = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/test.html", web.getStringExtra("MXKIT_WEB_LAUNCH_URL"));
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second real-time deadline. Each turn runs 50 ms of main-looper time and then sleeps
        // 10 ms, so background threads can finish their requests.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Casts with no null check, so a missing view fails with an exception.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Unlike text(View, int), this tolerates a view that is not there yet. It returns false, so
     * waitFor keeps polling.
     */
    private static Callable<Boolean> text(final View page, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View view = page.findViewById(id);
                return view != null && text.equals(((TextView) view).getText().toString());
            }
        };
    }
}
