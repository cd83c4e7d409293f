/*
 * Exercises the appointment and outing screens against the server that the base class holds. Each
 * test seeds server records and signs in to the office part. It then reaches a screen through the
 * office home grid, or starts the screen directly where nothing opens it. It acts through taps and
 * dialogs, and checks both the rows shown and what the server stored. The helpers at the end wrap
 * the Robolectric steps: opening an intent as a shown activity, tapping after a one-second pause,
 * confirming the latest dialog, and waiting until a list holds a given number of rows after the
 * office calls are answered. The main looper is idled after each action so that work the action
 * posted runs before anything is checked.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.activity.AddYuYueActivity;
import com.garvanix.office.activity.LeaderPlanListActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.activity.YuYueNoticeActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.fragment.WanJieFragment;
import com.garvanix.office.fragment.YuYueHuiBaoFragment;
import com.welbefen.client.AppApplication;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quadaVan.AnalysisData;
import standin.AppTestCase;

public class AppointmentTest extends AppTestCase {

    @Test
    public void theAppointmentTabsShowPendingAndFinishedAppointments() throws Exception {
        // The two seeded rows differ only in their last two arguments, and the assertions expect
        // one row in the pending tab, with its urgency label and revoke button, and the other in
        // the finished tab.
        leader("bob", "Bob");
        server.appointments.addAppointment("alice", "bob", "汇报年度工作", "2026-12-25 18:00:00", 2, 1);
        server.appointments.addAppointment("alice", "bob", "汇报预算", "2026-12-20 18:00:00", 1, 5);
        signInToOffice();

        YuYueActivity appointments = (YuYueActivity) open(fromHome("汇报预约")).get();
        // list waits for exactly one row in each tab, so a row placed in the wrong tab leaves the
        // wait unsatisfied instead of failing an equality check.
        RecyclerView pending = list(appointments, YuYueHuiBaoFragment.class, 1);
        assertEquals("汇报年度工作", text(pending, 0, R.id.yuYue_content));
        assertEquals("Bob", text(pending, 0, R.id.yuYue_whoAmI));
        assertEquals("紧急", text(pending, 0, R.id.imJinJi));
        assertEquals("撤销", text(pending, 0, R.id.yuYue_inflate_btn1));
        RecyclerView finished = list(appointments, WanJieFragment.class, 1);
        assertEquals("汇报预算", text(finished, 0, R.id.yuYue_content));
        assertEquals("汇报完成", text(finished, 0, R.id.yuYue_inflate_btn1));
    }

    @Test
    public void aNewAppointmentIsStoredAndShownInTheList() throws Exception {
        leader("bob", "Bob");
        signInToOffice();
        ActivityController<? extends Activity> appointments = open(fromHome("汇报预约"));
        final AddYuYueActivity add = (AddYuYueActivity) open(click(appointments.get(), R.id.toolbar_right)).get();
        final Spinner leaders = (Spinner) add.findViewById(R.id.select_people_spinner);
        // The leader spinner is filled from the server, so selection waits until it holds two
        // entries; index 1 picks the entry that the stored leaderId below shows is the seeded
        // leader.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return leaders.getCount() == 2;
            }
        });
        leaders.setSelection(1);
        ((EditText) add.findViewById(R.id.yuYue_title)).setText("汇报年度工作");
        click(add, R.id.yuYue_submit);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });

        // The request is checked on the server's side as well, by reading its stored record fields
        // directly.
        List<JSONObject> stored = server.appointments.appointments();
        assertEquals(1, stored.size());
        assertEquals("汇报年度工作", stored.get(0).getString("title"));
        assertEquals("bob", stored.get(0).getString("leaderId"));
        assertEquals("1", stored.get(0).getString("appointState"));
        // The list screen is paused and resumed so that it can show the new record, and the row
        // wait that follows gives it time to load.
        appointments.pause().resume();
        RecyclerView pending = list(appointments.get(), YuYueHuiBaoFragment.class, 1);
        assertEquals("汇报年度工作", text(pending, 0, R.id.yuYue_content));
        assertEquals("Bob", text(pending, 0, R.id.yuYue_whoAmI));
    }

    @Test
    public void anAppointmentWithoutASubjectIsRefused() throws Exception {
        leader("bob", "Bob");
        signInToOffice();
        Activity appointments = open(fromHome("汇报预约")).get();
        final AddYuYueActivity add = (AddYuYueActivity) open(click(appointments, R.id.toolbar_right)).get();
        final Spinner leaders = (Spinner) add.findViewById(R.id.select_people_spinner);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return leaders.getCount() == 2;
            }
        });
        leaders.setSelection(1);
        click(add, R.id.yuYue_submit);
        // The refusal toast is asserted immediately after the click, so the missing subject must
        // be caught on the device before any request is made.
        assertEquals("请填写汇报事项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.appointments.appointments().isEmpty());
    }

    @Test
    public void theNoticeShowsOneAppointmentAndRevokesIt() throws Exception {
        leader("bob", "Bob");
        String id = server.appointments.addAppointment("alice", "bob", "汇报年度工作", "2026-12-25 18:00:00", 3, 1);
        signInToOffice();
        // A push or link for an appointment leaves its id and the user's part here; no screen of
        // the app opens this one, so it is started as it stands.
        AppApplication.leaderappointId = id;
        // Both static fields are set before the activity is built, so they are already in place
        // when it starts.
        AppApplication.CLICK = 0;
        final Activity notice = open(new Intent(app, YuYueNoticeActivity.class)).get();
        // The notice fills its fields only after the server answers, so the title is awaited
        // before the other fields are read.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "汇报年度工作".equals(text(notice, R.id.yuYue_title));
            }
        });
        assertEquals("Bob", text(notice, R.id.yuYue_name));
        // Only the date part of the stored date and time is shown.
        assertEquals("2026-12-25", text(notice, R.id.yuYue_time));
        assertEquals("特急", text(notice, R.id.yuYue_jinJi));
        assertEquals("已提交", text(notice, R.id.yuyue_notice_text));

        // On this notice, submit revokes the appointment after the confirmation dialog, and the
        // server record is then gone entirely.
        click(notice, R.id.yuYue_submit);
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "撤回成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(server.appointments.appointments().isEmpty());
    }

    @Test
    public void aRowIsRevokedThenDeletedFromTheFinishedTab() throws Exception {
        leader("bob", "Bob");
        server.appointments.addAppointment("alice", "bob", "汇报年度工作", "2026-12-25 18:00:00", 1, 1);
        signInToOffice();
        ActivityController<? extends Activity> appointments = open(fromHome("汇报预约"));
        RecyclerView pending = list(appointments.get(), YuYueHuiBaoFragment.class, 1);
        tap(pending, 0, R.id.yuYue_inflate_btn1);
        confirm();
        // Waiting for the pending tab to empty confirms that the list refreshed after the revoke,
        // before the stored state is read.
        list(appointments.get(), YuYueHuiBaoFragment.class, 0);
        assertEquals("6", server.appointments.appointments().get(0).getString("appointState"));

        // Pausing and resuming reloads both tabs, so the revoked row can be found in the finished
        // tab, where its second button deletes the record.
        appointments.pause().resume();
        RecyclerView finished = list(appointments.get(), WanJieFragment.class, 1);
        assertEquals("撤销汇报", text(finished, 0, R.id.yuYue_inflate_btn1));
        tap(finished, 0, R.id.yuYue_inflate_btn2);
        confirm();
        list(appointments.get(), WanJieFragment.class, 0);
        assertTrue(server.appointments.appointments().isEmpty());
    }

    @Test
    public void aLeaderCallsTheDepartmentIn() throws Exception {
        server.addUser("bob", "secret", "Bob");
        // Here alice is the leader and bob is the reporter, the reverse of the other appointment
        // tests; with the leader role, the row label shows the department and the first button
        // calls.
        server.appointments.addLeader("alice");
        server.appointments.setDepartment("bob", "办公室");
        server.appointments.addAppointment("bob", "alice", "汇报年度工作", "2026-12-25 18:00:00", 1, 1);
        server.office.grantRoles("alice", Config.BU_LingDao);
        signInToOffice();
        ActivityController<? extends Activity> appointments = open(fromHome("汇报预约"));
        RecyclerView pending = list(appointments.get(), YuYueHuiBaoFragment.class, 1);
        assertEquals("汇报处室:", text(pending, 0, R.id.whoAmI));
        assertEquals("办公室 Bob", text(pending, 0, R.id.yuYue_whoAmI));
        assertEquals("呼叫", text(pending, 0, R.id.yuYue_inflate_btn1));

        tap(pending, 0, R.id.yuYue_inflate_btn1);
        // The call button opens a dialog with a message field, and the stored state is polled
        // because the request completes after the click returns.
        Dialog call = ShadowDialog.getLatestDialog();
        ((EditText) call.findViewById(R.id.yuYue_imHuJiao)).setText("请到三楼会议室");
        call.findViewById(R.id.yuYue_submit).performClick();
        final JSONObject stored = server.appointments.appointments().get(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(stored.getString("appointState"));
            }
        });
        assertEquals("请到三楼会议室", stored.getString("callMessage"));
        // Copied into a final local so that the anonymous Callable can read it; pending itself is
        // not final.
        final RecyclerView list = pending;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请到三楼会议室".equals(text(list, 0, R.id.yuYue_lingDao));
            }
        });
    }

    @Test
    public void aLinkToACalledAppointmentLetsTheUserAnswer() throws Exception {
        leader("bob", "Bob");
        String id = server.appointments.addAppointment("alice", "bob", "汇报年度工作", "2026-12-25 18:00:00", 1, 2);
        signInToOffice();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garvanix://office?leaderappointId=" + id + "&pushType=2"));
        // The link carries the appointment id and a push type; the activity it resolves to starts
        // another one, and that activity is what opens the answer dialog.
        open(shadowOf(start(link)).getNextStartedActivity());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dialogWith(R.id.yuYue_content) != null;
            }
        });
        Dialog answer = dialogWith(R.id.yuYue_content);
        assertEquals("汇报年度工作", ((TextView) answer.findViewById(R.id.yuYue_content)).getText().toString());
        // The first answer option comes preselected, so only the reply text needs to be typed
        // before submitting.
        assertTrue(((RadioButton) answer.findViewById(R.id.yingDa_iDo)).isChecked());
        ((EditText) answer.findViewById(R.id.yingDa_iDoEdit)).setText("马上到");
        answer.findViewById(R.id.yuYue_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(server.appointments.appointments().get(0).getString("appointState"));
            }
        });
        assertEquals("马上到", server.appointments.appointments().get(0).getString("replyMessage"));
    }

    @Test
    public void theOutingListShowsAnOutingAndOpensIt() throws Exception {
        server.appointments.addOuting("alice", "部长", "2026-12-02 00:00:00", "2026-12-04 00:00:00",
                "2026-12-01 00:00:00", "济南", "调研");
        server.office.grantRoles("alice", Config.BU_LingDao);
        signInToOffice();
        Activity outings = open(fromHome("外出报告")).get();
        RecyclerView list = rows((RecyclerView) outings.findViewById(R.id.swipe_recycler), 1);
        // The row label is built from the third date argument, the filing date, and not from the
        // leave or return dates.
        assertEquals("2026年12月01日外出报告", text(list, 0, R.id.only_text));

        // The same one-second pause as in the tap helpers comes before this tap, which goes
        // straight to the row view instead of a child view.
        idleAMoment();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = open(shadowOf(outings).getNextStartedActivity()).get();
        assertEquals("Alice", text(detail, R.id.waiChu_name));
        assertEquals("2026-12-04", text(detail, R.id.waiChu_returnTime));
        assertEquals("济南", text(detail, R.id.waiChu_place));
        // Opened from the list, the detail screen hides its submit button, so a filed outing
        // cannot be sent again from it.
        assertEquals(View.GONE, detail.findViewById(R.id.waiChu_submit).getVisibility());
    }

    @Test
    public void aNewOutingIsSavedAndListed() throws Exception {
        server.office.grantRoles("alice", Config.BU_LingDao);
        server.office.setPost("alice", "部长");
        signInToOffice();
        ActivityController<? extends Activity> outings = open(fromHome("外出报告"));
        final Activity detail = open(click(outings.get(), R.id.toolbar_right)).get();
        // The form starts with the user's name and post.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Alice".equals(text(detail, R.id.waiChu_name));
            }
        });
        assertEquals("部长", text(detail, R.id.waiChu_zhiWu));
        ((EditText) detail.findViewById(R.id.waiChu_place)).setText("济南");
        ((EditText) detail.findViewById(R.id.waiChu_reason)).setText("调研");
        // pickDate takes months from 1 to 12 and turns them into the dialog's 0-based month
        // itself.
        pickDate(detail, R.id.waiChu_leaveTime, 2026, 12, 2);
        pickDate(detail, R.id.waiChu_returnTime, 2026, 12, 4);
        pickDate(detail, R.id.waiChu_tianBaoTime, 2026, 12, 1);
        click(detail, R.id.waiChu_submit);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });

        JSONObject stored = server.appointments.outings().get(0);
        assertEquals("Alice", stored.getString("name"));
        // Picked dates are stored with a zero time of day appended.
        assertEquals("2026-12-02 00:00:00", stored.getString("startdate"));
        assertEquals("2026-12-04 00:00:00", stored.getString("enddate"));
        assertEquals("调研", stored.getString("reason"));
        outings.pause().resume();
        RecyclerView list = rows((RecyclerView) outings.get().findViewById(R.id.swipe_recycler), 1);
        assertEquals("2026年12月01日外出报告", text(list, 0, R.id.only_text));
    }

    @Test
    public void anOutingIsDeleted() throws Exception {
        server.appointments.addOuting("alice", "部长", "2026-12-02 00:00:00", "2026-12-04 00:00:00",
                "2026-12-01 00:00:00", "济南", "调研");
        server.office.grantRoles("alice", Config.BU_LingDao);
        signInToOffice();
        Activity outings = open(fromHome("外出报告")).get();
        RecyclerView list = rows((RecyclerView) outings.findViewById(R.id.swipe_recycler), 1);
        tap(list, 0, R.id.waichu_inflate_delete);
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.appointments.outings().isEmpty();
            }
        });
        // The list's own refresh is awaited only after the server record is gone; showedToast
        // matches any toast shown, not only the latest.
        rows(list, 0);
        assertTrue(ShadowToast.showedToast("删除成功"));
    }

    @Test
    public void theLeaderPlansShowADayAndTheNext() throws Exception {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The plan is seeded for the current device date, so the screen's first day finds it; the
        // next day is computed the same way for the title check.
        server.appointments.addPlan(format.format(day.getTime()), "Bob", "办公室", "参加全市工作会议");
        day.add(Calendar.DATE, 1);
        String tomorrow = format.format(day.getTime());
        signInToOffice();
        // No screen of the app opens the plans (the office home never lists them), so it is
        // started as it stands.
        Activity plans = open(new Intent(app, LeaderPlanListActivity.class)).get();
        RecyclerView list = rows((RecyclerView) plans.findViewById(R.id.twinkling_recycler), 1);
        assertEquals("Bob", text(list, 0, R.id.name_text));
        assertEquals("办公室", text(list, 0, R.id.department_text));
        // The content is shown with two ideographic spaces in front as an indent.
        assertEquals("　　参加全市工作会议", text(list, 0, R.id.content_text));

        // The next day has no plans.
        click(plans, R.id.card_view_btn2);
        rows(list, 0);
        assertEquals(tomorrow + " 领导日程安排", text(plans, R.id.title_text));
    }

    /**
     * Registers a user with a fixed password and also marks it as a leader on the appointment
     * side.
     */
    private void leader(String loginName, String name) {
        server.addUser(loginName, "secret", name);
        server.appointments.addLeader(loginName);
    }

    /** Opens the office home and taps its module of that name; returns the intent it starts. */
    private static Intent fromHome(final String module) throws Exception {
        final OfficeActivityNew home = Robolectric.buildActivity(OfficeActivityNew.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView01);
        // A one-element array lets the anonymous Callable write back the position it finds.
        final int[] position = {-1};
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can be missing or empty until the home's data arrives, so the search
                // is repeated inside waitUntil; if two items carry the same name, the last one
                // wins.
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    if (module.equals(((AnalysisData) grid.getAdapter().getItem(i)).getGridVText01())) {
                        position[0] = i;
                    }
                }
                return position[0] >= 0;
            }
        });
        idleAMoment();
        // performItemClick needs a row view, so one is built from the adapter, and the position
        // also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position[0], null, grid), position[0], position[0]);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the intent's activity, shown, as the system would. */
    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The class is loaded from the intent's explicit component, so an intent without a
        // component throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through its start-up lifecycle, and visible attaches its window
        // so that its views can be laid out and clicked.
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** Taps the view (after a pause, so it is not taken for a double tap); returns the intent it starts. */
    private static Intent click(Activity activity, int id) {
        idleAMoment();
        activity.findViewById(id).performClick();
        // Work the click posted runs before the started intent is read; getNextStartedActivity
        // gives null when the click started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idleAMoment() {
        // Advances the main looper's clock by one second and runs the delayed tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks the date in the date dialog the view opens. */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so a month of 12 is passed as 11.
        dialog.updateDate(year, month - 1, day);
        confirm();
    }

    /** The list of the screen's fragment of that type, once it shows that many rows. */
    private static RecyclerView list(Activity activity, Class<? extends Fragment> type, final int rows) throws Exception {
        View view = null;
        // If several fragments match, the last one wins; if none match, view stays null and the
        // lookup below throws.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                view = fragment.getView();
            }
        }
        return rows((RecyclerView) view.findViewById(R.id.normal_twinkling_recycler), rows);
    }

    /** The list, once it shows that many rows. */
    private static RecyclerView rows(final RecyclerView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Whether the calls are answered is read before idling, so any answer it counts
                // has had its posted work run by the time the row count is compared.
                boolean answered = officeCallsAnswered();
                shadowOf(Looper.getMainLooper()).idle();
                return answered && list.getAdapter().getItemCount() == rows;
            }
        });
        // A final idle lets the list lay out its rows, so findViewHolderForAdapterPosition can
        // reach them afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps a view of the list's row (after a pause, so it is not taken for a double tap). */
    private static void tap(RecyclerView list, int position, int id) {
        idleAMoment();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why callers wait for the rows first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the dialog shown last with its positive button. */
    private static void confirm() {
        // button1 is the positive button of the framework's alert layout, which the date dialog
        // shares, so pickDate confirms through this helper too.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        // A row has a view holder only once it is laid out, so the list scrolls to the row and
        // idles before reading it.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
