/*
 * Drives the office messaging screens end to end under Robolectric, against the server fixture
 * inherited from AppTestCase. Each test seeds roles, departments, groups or messages on that
 * fixture, signs in, opens a screen, fills and submits its form, then reads back what the server
 * stored and what the lists show. Server answers arrive asynchronously, so every step that depends
 * on them polls with waitUntil. The private helpers wrap the common waits: a spinner reaching a
 * count, a form finishing, a list's first row, and the office home's module grid. Taps go through
 * tap, which first moves the main looper's clock a second so the screens' double-tap guard does
 * not swallow them.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.activity.AddAnnounceActivity;
import com.garvanix.office.activity.AddGroupSendingActivity;
import com.garvanix.office.activity.AddMeetingInfo;
import com.garvanix.office.activity.AddMsgListActivity;
import com.garvanix.office.activity.MsgListActivity;
import com.garvanix.office.activity.NoticeListActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.common.Config;
import com.google.zxing.activity.CaptureActivity;
import com.welbefen.client.AppApplication;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import quadaVan.AnalysisData;
import standin.AppTestCase;

public class MessageTest extends AppTestCase {

    // With the text measured for real (native graphics), each form is shorter than the screen.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void anAdministratorAddsAPushMessageThatTheListShows() throws Exception {
        // The push admin role is what makes the list show its add button and each row's edit
        // button; the third test shows both hidden under another role.
        server.office.grantRoles("alice", Config.TuiSong_Admin);
        // Two departments fill the department spinner with exactly two entries, so position 1
        // selects D2, which the stored departmentId confirms below.
        server.messages.addDepartment("D1", "办公室", "alice");
        server.messages.addDepartment("D2", "宣传部", "alice");
        // A single group fills the receive group spinner with one entry, which stays selected and
        // is stored as roleId R1 without being chosen.
        server.messages.addGroup("R1", "全体人员");
        // The list decides what to offer from the fetched roles, so they must be loaded before it
        // opens.
        signInWithRoles();

        // As the meeting notice screen opens the list once its messages are sent.
        ActivityController<MsgListActivity> controller = Robolectric.buildActivity(MsgListActivity.class).setup();
        // The controller is kept so the same list can be paused and resumed later, which makes it
        // show the newly added message.
        MsgListActivity list = controller.get();
        list.findViewById(R.id.add_text).performClick();
        // The add button only starts an intent; the test captures it from the shadow and launches
        // it with the inherited start helper.
        Activity add = start(shadowOf(list).getNextStartedActivity());
        assertEquals(AddMsgListActivity.class, add.getClass());
        // Both spinners are filled from server answers; waiting for their counts first ensures
        // setSelection below acts on a loaded adapter.
        waitForSpinner(add, R.id.receive_group_spinner, 1);
        Spinner departments = waitForSpinner(add, R.id.department_spinner, 2);
        ((EditText) add.findViewById(R.id.tuisong_content)).setText("今晚值班\n请准时到岗");
        // Position 1 is the second department added, D2.
        departments.setSelection(1);
        // Submitting without a title is refused with a toast and the form stays open, so the same
        // activity is submitted again once the title is set.
        tap(add, R.id.yuYue_submit);
        assertEquals("请填写通知名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.announce_title)).setText("防汛值班");
        submit(add);
        JSONObject stored = server.messages.messages().get(0);
        assertEquals("防汛值班", stored.getString("messageName"));
        assertEquals("D2", stored.getString("departmentId"));
        assertEquals("R1", stored.getString("roleId"));
        // The typed newline is stored as <br/>, so the content round-trips as HTML.
        assertEquals("今晚值班<br/>请准时到岗", stored.getString("messageContent"));

        // Pausing and resuming makes the list fetch again, so the stored message becomes its first
        // row.
        controller.pause().resume();
        View row = firstRow(list);
        assertEquals("防汛值班", text(row, R.id.annouce_title));
        assertEquals("宣传部", text(row, R.id.department_text));
        // The edit button is visible because alice holds the push admin role granted above.
        assertEquals(View.VISIBLE, row.findViewById(R.id.card_view_btn1).getVisibility());
    }

    @Test
    public void aPushMessageIsEditedAndOpened() throws Exception {
        server.office.grantRoles("alice", Config.TuiSong_Admin);
        server.messages.addDepartment("D1", "办公室", "alice");
        server.messages.addDepartment("D2", "宣传部", "alice");
        server.messages.addGroup("R1", "全体人员");
        server.messages.addGroup("R2", "退休人员");
        // One stored message gives the list exactly one row, whose edit button opens the form
        // filled from it.
        server.messages.addMessage("D2", "防汛值班", "今晚值班<br/>请准时到岗");
        server.messages.messages().get(0).put("roleId", "R2"); // it went to 退休人员
        signInWithRoles();

        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        View row = firstRow(list);
        row.findViewById(R.id.card_view_btn1).performClick();
        Activity edit = start(shadowOf(list).getNextStartedActivity());
        EditText content = (EditText) edit.findViewById(R.id.tuisong_content);
        // The form turns the stored <br/> back into a newline when it fills the content field.
        assertEquals("今晚值班\n请准时到岗", content.getText().toString());
        // The message's department is chosen again by its name, its receive group by its id.
        assertEquals(1, waitForSpinner(edit, R.id.department_spinner, 2).getSelectedItemPosition());
        assertEquals(1, waitForSpinner(edit, R.id.receive_group_spinner, 2).getSelectedItemPosition());
        content.setText("今晚值班\n请七点到岗");
        // Only the content changes; department and group stay as they were preselected.
        submit(edit);
        // Still one message, so saving an edit updates the stored entry instead of adding another.
        assertEquals(1, server.messages.messages().size());
        JSONObject stored = server.messages.messages().get(0);
        assertEquals("今晚值班<br/>请七点到岗", stored.getString("messageContent"));
        assertEquals("D2", stored.getString("departmentId"));
        assertEquals("R2", stored.getString("roleId"));

        // The row was tapped moments ago through its edit button, so the clock moves on first or
        // this tap would count as a double tap.
        pause();
        // Tapping the row itself, not one of its buttons, opens the message as a web page.
        row.performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The page address is the server address, MSG_URL and the stored messageId joined with no
        // separator.
        assertEquals(Config.getServer() + Config.MSG_URL + stored.getString("messageId"), url);
        // The page is fetched over the network from that address, proving the server serves the
        // edited content.
        assertTrue(read(url).contains("请七点到岗"));
    }

    @Test
    public void withoutThePushRoleTheListOffersNeitherAddingNorEditing() throws Exception {
        // A different admin role, which unlocks neither adding nor editing push messages.
        server.office.grantRoles("alice", Config.GongGao_Admin);
        // A seeded message gives the list a row whose edit button can be checked.
        server.messages.addMessage("D1", "防汛值班", "今晚值班");
        signInWithRoles();

        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.add_text).getVisibility());
        assertEquals(View.GONE, firstRow(list).findViewById(R.id.card_view_btn1).getVisibility());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aGroupSendingReachesTheChosenGroup() throws Exception {
        server.office.grantRoles("alice", Config.GroupSending_Admin);
        server.messages.addGroup("R1", "全体人员");
        server.messages.addGroup("R2", "部领导");
        // Only signInToOffice here, because clickModule builds the office home itself and waits
        // for its modules.
        signInToOffice();

        final Activity send = start(clickModule("群发通知"));
        assertEquals(AddGroupSendingActivity.class, send.getClass());
        // Position 1 is the second group added, R2.
        waitForSpinner(send, R.id.msg_receive_group_spinner, 2).setSelection(1);
        ((EditText) send.findViewById(R.id.group_msg_content)).setText("下午三点开会\n请带笔记本");
        tap(send, R.id.yuYue_submit);
        // Success is reported by a snackbar rather than by closing the form, so the wait polls for
        // its text.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return snackbar(send) != null;
            }
        });
        assertEquals("发送成功", snackbar(send));
        List<JSONObject> sent = server.messages.groupSendings();
        assertEquals(1, sent.size());
        assertEquals("R2", sent.get(0).getString("roleId"));
        // Group sendings keep the newline as typed, whereas push messages store it as <br/>.
        assertEquals("下午三点开会\n请带笔记本", sent.get(0).getString("messageContent"));
    }

    @Test
    public void aMeetingNoticeIsSentToEachScannedPerson() throws Exception {
        // Each user is added with a lower-case login and a capitalised display name; the cards
        // show the display name, as the assertion on Bob's card checks.
        for (String name : new String[] {"Bob", "Carol", "Dave", "Erin", "Frank"}) {
            server.addUser(name.toLowerCase(), "secret", name);
        }
        // The meeting notice module is offered under this role.
        server.office.grantRoles("alice", Config.Meettig_Send_Admin);
        // The only department, whose id D1 every stored meeting message carries.
        server.messages.addDepartment("D1", "办公室", "alice");
        signInToOffice();

        final AddMeetingInfo meeting = (AddMeetingInfo) start(clickModule("会议通知"));
        // Camera permission is granted before the scan button is pressed, so the press starts the
        // scanner for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        meeting.findViewById(R.id.open_scan_btn).performClick();
        Intent scan = shadowOf(meeting).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's part: it reads the meeting's only code, of six people.
        String code = "{\"t\":\"预算审议\",\"b\":\"2026-12-01 09:00\",\"a\":\"第一会议室\",\"p\":\"办公室\","
                + "\"i\":1,\"o\":1,\"s\":1,\"d\":[{\"u\":\"alice\",\"h\":\"1\",\"l\":\"\"},{\"u\":\"bob\",\"h\":\"\",\"l\":\"2\"},"
                + "{\"u\":\"carol\",\"h\":\"3\",\"l\":\"\"},{\"u\":\"dave\",\"h\":\"3\",\"l\":\"\"},"
                + "{\"u\":\"erin\",\"h\":\"3\",\"l\":\"\"},{\"u\":\"frank\",\"h\":\"3\",\"l\":\"\"}]}";
        // The code is handed back as the qr_scan_result extra of an OK result on the captured
        // scanner intent.
        shadowOf(meeting).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", code));
        // The list fills asynchronously, one card for each of the six people in the code.
        final RecyclerView rows = (RecyclerView) meeting.findViewById(R.id.twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 6;
            }
        });
        // Idling lets the RecyclerView lay out its cards so view holders exist for the visible
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the second person in the code, shown by display name.
        assertEquals(" 接收人:Bob", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.annouce_title));
        // Frank's card is below the screen, never drawn.
        assertNull(rows.findViewHolderForAdapterPosition(5));

        // The clock moves on first so the sure button's tap is not taken for a double tap.
        pause();
        // The sure button sends one message for each scanned person, then reports with a snackbar.
        meeting.findViewById(R.id.my_sure_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return snackbar(meeting) != null;
            }
        });
        List<JSONObject> stored = server.messages.messages();
        assertEquals(6, stored.size());
        // Messages are stored in the code's order, so index 0 is alice's and index 5 is frank's.
        assertEquals("alice", stored.get(0).getString("personNo"));
        assertEquals("预算审议", stored.get(0).getString("messageName"));
        assertEquals("D1", stored.get(0).getString("departmentId"));
        // The content is built from the code: the meeting time with its dashes turned into dots,
        // the room, the person's agenda item and number, and the department name at the end.
        assertEquals("领导，定于2026.12.01 09:00，在第一会议室，召开部务会议。您汇报第1项议题。特此汇报。办公室",
                stored.get(0).getString("messageContent"));
        // The second person's entry gives 列席 where the first one gives 汇报, each with its own item
        // number.
        assertEquals("领导，定于2026.12.01 09:00，在第一会议室，召开部务会议。您列席第2项议题。特此汇报。办公室",
                stored.get(1).getString("messageContent"));
        assertEquals("领导，定于2026.12.01 09:00，在第一会议室，召开部务会议。您汇报第3项议题。特此汇报。办公室",
                stored.get(5).getString("messageContent"));

        // The snackbar's action leads on to the message list.
        meeting.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(MsgListActivity.class.getName(),
                shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMeetingCodeNumberedZeroIsRefused() throws Exception {
        server.office.grantRoles("alice", Config.Meettig_Send_Admin);
        server.messages.addDepartment("D1", "办公室", "alice");
        signInToOffice();

        AddMeetingInfo meeting = (AddMeetingInfo) start(clickModule("会议通知"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        meeting.findViewById(R.id.open_scan_btn).performClick();
        Intent scan = shadowOf(meeting).getNextStartedActivityForResult().intent;
        // Codes are numbered from 1; this one says it is code 0 of 1.
        String code = "{\"t\":\"预算审议\",\"b\":\"2026-12-01 09:00\",\"a\":\"第一会议室\",\"p\":\"办公室\","
                + "\"i\":0,\"o\":1,\"s\":1,\"d\":[{\"u\":\"alice\",\"h\":\"1\",\"l\":\"\"}]}";
        shadowOf(meeting).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", code));
        // No server answer is needed for the refusal, so idling the main looper is enough before
        // checking the snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前议题的二维码角标大于二维码总数", snackbar(meeting));
        // A refused code adds no cards.
        assertEquals(0, ((RecyclerView) meeting.findViewById(R.id.twinkling_recycler)).getAdapter().getItemCount());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void anAnnouncementIsSavedUpdatedListedAndRemovedWithItsPushedMessage() throws Exception {
        // Both roles are granted: the notice gets pushed as a message, and the message list lets
        // that message be deleted.
        server.office.grantRoles("alice", Config.GongGao_Admin, Config.TuiSong_Admin);
        server.messages.addDepartment("D1", "办公室", "alice");
        server.messages.addDepartment("D2", "宣传部", "alice");
        signInToOffice();

        // As the leader plan screen's add button opens it.
        Activity add = start(new Intent(app, AddAnnounceActivity.class));
        // Three entries for two departments: position 0 is not a department, which is why an
        // untouched spinner gets the toast asking for one, and position 2 is D2.
        waitForSpinner(add, R.id.department_spinner, 3);
        ((EditText) add.findViewById(R.id.announce_title)).setText("元旦放假通知");
        ((EditText) add.findViewById(R.id.group_msg_content)).setText("1月1日放假");
        tap(add, R.id.yuYue_submit);
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());
        ((Spinner) add.findViewById(R.id.department_spinner)).setSelection(2);
        // Submitted again after D2 is chosen at position 2.
        submit(add);
        JSONObject notice = server.messages.notices().get(0);
        assertEquals("元旦放假通知", notice.getString("noticeName"));
        assertEquals("D2", notice.getString("departmentId"));
        // The form fills end_time itself, so the test reads that field instead of fixing a value.
        assertEquals(text(add.getWindow().getDecorView(), R.id.end_time), notice.getString("invalidTime"));

        // Opened with the notice to change, as the message list opens a message.
        Intent change = new Intent(app, AddAnnounceActivity.class)
                .putExtra("data", notice.toJSONString()).putExtra("canEdit", true);
        // The canEdit extra and the notice JSON open the form on that notice instead of a blank
        // one.
        Activity update = start(change);
        // The spinner is waited on again so the notice's department is selected before saving.
        waitForSpinner(update, R.id.department_spinner, 3);
        ((EditText) update.findViewById(R.id.group_msg_content)).setText("1月1日至3日放假\n1月4日上班");
        submit(update);
        notice = server.messages.notices().get(0);
        // As with push messages, the newline is stored as <br/>.
        assertEquals("1月1日至3日放假<br/>1月4日上班", notice.getString("noticeContent"));
        assertEquals("D2", notice.getString("departmentId"));

        // The notices module of the office home opens the notice list.
        Activity notices = start(clickModule("通知公告"));
        assertEquals(NoticeListActivity.class, notices.getClass());
        assertEquals("元旦放假通知", text(firstRow(notices), R.id.only_text));

        // The notice was pushed: removing its message removes the notice.
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        // The message pushed with the notice is the message list's only row.
        View row = firstRow(list);
        pause();
        // The second card button deletes, after a confirming dialog.
        row.findViewById(R.id.card_view_btn2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is reported by a toast once the server has answered.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Deleting the pushed message also removed its notice.
        assertTrue(server.messages.notices().isEmpty());
        assertTrue(server.messages.messages().isEmpty());
    }

    /**
     * Returns the spinner once its adapter exists and holds exactly count entries; more or fewer
     * entries keep the wait going.
     */
    private static Spinner waitForSpinner(Activity activity, int id, final int count) throws Exception {
        final Spinner spinner = (Spinner) activity.findViewById(id);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() == count;
            }
        });
        return spinner;
    }

    /** Taps submit and waits for the screen to close. */
    private static void submit(final Activity form) throws Exception {
        // The submit button has the same id on every form these tests use.
        tap(form, R.id.yuYue_submit);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A successful save finishes the form; a refused one stays open, so this wait only
                // ends on success.
                return form.isFinishing();
            }
        });
    }

    /** Waits for the list of the screen to show rows and returns the first. */
    private static View firstRow(Activity activity) throws Exception {
        // Every list screen here keeps its rows in a RecyclerView with this id.
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() > 0;
            }
        });
        // Without this idle the new rows are not laid out yet and the view holder below would be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Signs in and lets the office home fetch the user's roles, as the app does before these screens. */
    private void signInWithRoles() throws Exception {
        signInToOffice();
        // Building the office home is what fetches the roles; its activity is not needed
        // afterwards.
        Robolectric.buildActivity(OfficeActivityNew.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polling on the static role list ends once the fetched roles arrive.
                return !AppApplication.ROLE_LIST.isEmpty();
            }
        });
    }

    /** Opens the office home and taps the module of this name; returns the screen it starts. */
    private Intent clickModule(String name) throws Exception {
        final OfficeActivityNew home = Robolectric.buildActivity(OfficeActivityNew.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView01);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait expects exactly four modules, the count the home shows for the roles
                // used in these tests.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Modules are matched by their label in the grid item's first text.
            if (name.equals(((AnalysisData) grid.getAdapter().getItem(i)).getGridVText01())) {
                pause();
                // A fresh view for the cell is built from the adapter, and the position doubles as
                // the item id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // No module carries this label for the signed-in roles.
        throw new AssertionError("no module " + name);
    }

    /** Taps after a moment (so it is no double tap); before and after, the main looper goes idle. */
    private static void tap(Activity activity, int id) {
        // Settling first finishes work posted earlier, such as a spinner selection, before the
        // tap.
        settle();
        pause();
        activity.findViewById(id).performClick();
        // Settling after runs what the click posted, so callers see its immediate effects.
        settle();
    }

    /** Runs the main looper's tasks one by one until it is idle, which a layout loop never is. */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Bounded at 1000 tasks so a looper that keeps posting work fails the test instead of
        // hanging it.
        for (int i = 0; !looper.isIdle(); i++) {
            assertTrue("the main looper never goes idle", i < 1000);
            looper.runOneTask();
        }
    }

    /** A second tap within a moment is ignored as a double tap. */
    private static void pause() {
        // Moves the main looper's clock one second and runs the tasks that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null while no snackbar is showing, which is what the waits poll on.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    private static String read(String url) throws Exception {
        // The \A delimiter makes next return the whole stream as one token; on an empty stream
        // next throws NoSuchElementException.
        Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        try {
            return scanner.next();
        } finally {
            // Closing the scanner also closes the stream it wraps.
            scanner.close();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
