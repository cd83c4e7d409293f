/*
 * Drives the kit's schedule screens from a plain BaseActivity caller. createSchedule goes through
 * MXCreateScheduleActivity.startActivity and runs the intent it fires, while the web variant is
 * opened for a result with a date extra. chooseDate taps the day field and one row of the dialog
 * that opens. After that, the tests read the day shown, the schedule saved on the test server, or
 * the returned result intent. The paste tests cover how MXCopyInterceptEditText converts clipboard
 * text and applies the length filter.
 */
package com.welbefen.kit.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.agenda.bean.AddScheduleData;
import com.welbefen.kit.internal.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * The kit's schedule screens, started as the kit starts them from one of its screens: the new
 * schedule (MXCreateScheduleActivity.startActivity, with a conversation's text) and the web page's
 * schedule (for a result, with its date).
 */
public class ScheduleTest extends AppTestCase {

    /**
     * A bare BaseActivity acts as the launching screen so the intent it starts can be read from
     * its shadow.
     */
    private static Activity caller() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static Activity createSchedule(String textMessage) throws Exception {
        Activity caller = caller();
        MXCreateScheduleActivity.startActivity(caller, textMessage);
        // start turns the captured intent into a running activity, as the system would.
        return start(shadowOf(caller).getNextStartedActivity());
    }

    /** Taps the schedule's day and one row of the date dialog. */
    private static void chooseDate(Activity screen, int row) {
        screen.findViewById(R.id.tv_schedule_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        // Each row is expected to close the dialog itself once it is picked.
        assertFalse(dialog.isShowing());
    }

    private static String day(Calendar calendar) {
        // Two digits, so the 5th reads "05", which is how the screen shows the day.
        return String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void createsTheScheduleOnTheServerForTheChosenDay() throws Exception {
        signInToKit("alice", "secret");
        // Text passed to startActivity shows up prefilled in the content field.
        final Activity screen = createSchedule("明早九点开会");
        EditText text = screen.findViewById(R.id.et_schedule_content);
        assertEquals("明早九点开会", text.getText().toString());

        chooseDate(screen, R.id.ll_tomorrow);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day(tomorrow), ((TextView) screen.findViewById(R.id.tv_schedule_time)).getText().toString());

        screen.findViewById(R.id.ib_confirm).performClick();
        // Confirming posts to the server in the background, and the screen finishes after that, so
        // the test waits before reading the server.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        List<JSONObject> saved = server.schedules.of("alice");
        assertEquals(1, saved.size());
        assertEquals("明早九点开会", saved.get(0).getString("title"));
        // The server holds the date as yyyy-MM-dd, for example 2030-05-17.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), saved.get(0).getString("task_date"));
        assertEquals(screen.getString(R.string.mx_create_schedule_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyTextCannotBeConfirmedAndNoDayBeforeTodayCanBePicked() throws Exception {
        signInToKit("alice", "secret");
        // null text leaves the field empty, so confirm starts out disabled.
        Activity screen = createSchedule(null);
        EditText text = screen.findViewById(R.id.et_schedule_content);
        assertFalse(screen.findViewById(R.id.ib_confirm).isEnabled());
        // Line breaks alone are no text.
        text.setText("\n\n");
        assertFalse(screen.findViewById(R.id.ib_confirm).isEnabled());
        text.setText("周报");
        assertTrue(screen.findViewById(R.id.ib_confirm).isEnabled());

        // The picker runs from now to five years on: its wheels start at today.
        chooseDate(screen, R.id.ll_select_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Each wheel's minimum is checked against today, so no earlier date can be dialed in.
        assertEquals(today.get(Calendar.YEAR), ((NumberPicker) picker.findViewById(R.id.mx_date_picker_year)).getMinValue());
        assertEquals(today.get(Calendar.YEAR) + 5, ((NumberPicker) picker.findViewById(R.id.mx_date_picker_year)).getMaxValue());
        assertEquals(today.get(Calendar.MONTH) + 1, ((NumberPicker) picker.findViewById(R.id.mx_date_picker_month)).getMinValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), ((NumberPicker) picker.findViewById(R.id.mx_date_picker_day)).getMinValue());
        // Confirming without turning any wheel picks today.
        picker.findViewById(R.id.mx_date_picker_confirm).performClick();
        assertEquals(day(today), ((TextView) screen.findViewById(R.id.tv_schedule_time)).getText().toString());
        // Choosing a date on its own sends nothing to the server.
        assertTrue(server.schedules.of("alice").isEmpty());
    }

    @Test
    public void theWebScheduleShowsItsDateAndReturnsTheEditedSchedule() throws Exception {
        signInToKit("alice", "secret");
        Calendar given = Calendar.getInstance();
        // 17 May 2030 at 15:30; the screen shows only the day, "17".
        given.set(2030, Calendar.MAY, 17, 15, 30, 0);
        Activity caller = caller();
        caller.startActivityForResult(new Intent(caller, MXWebCreateScheduleActivity.class)
                .putExtra(MXWebCreateScheduleActivity.DATE_PARAM_KEY, given.getTimeInMillis()), 1);
        Activity screen = start(shadowOf(caller).getNextStartedActivity());
        assertEquals("17", ((TextView) screen.findViewById(R.id.tv_schedule_time)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_schedule_content)).setText("项目评审");
        // Clearing empties the day field and shows a toast saying the time was cleared.
        chooseDate(screen, R.id.ll_clear_time);
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_schedule_time)).getText().toString());
        assertEquals(screen.getString(R.string.mx_schedule_clear_time_already), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ib_confirm).performClick();

        // Unlike the create screen, confirm here finishes at once without the server and hands the
        // schedule back as JSON.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AddScheduleData schedule = JSON.parseObject(shadowOf(screen).getResultIntent()
                .getStringExtra(MXWebCreateScheduleActivity.SCHEDULE_RESULT_DATA), AddScheduleData.class);
        assertEquals("项目评审", schedule.getValue().getText());
        // A cleared time comes back as date 0.
        assertEquals(0, schedule.getValue().getDate());
    }

    @Test
    public void pastingReplacesTheTextWithTheClipboardsWithinTheLengthLimit() throws Exception {
        signInToKit("alice", "secret");
        Activity screen = createSchedule("旧的内容");
        MXCopyInterceptEditText text = screen.findViewById(R.id.et_schedule_content);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the emoticon code [smile]; pasting should put in its converted form, so
        // the length is counted after conversion.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "会后[smile]散会"));

        // Calling onTextContextMenuItem with the paste id takes the same path as the context menu;
        // true means the paste was handled.
        assertTrue(text.onTextContextMenuItem(android.R.id.paste));
        assertEquals("会后[微笑]散会", text.getText().toString());
        // The cursor ends up after the pasted text.
        assertEquals(text.length(), text.getSelectionStart());

        // Text beyond the limit is cut off and the cursor stays at the limit.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        assertTrue(text.onTextContextMenuItem(android.R.id.paste));
        assertEquals("会后[微", text.getText().toString());
        assertEquals(4, text.getSelectionStart());
        // Idling the main looper runs anything the paste posted, so it does not spill into the
        // next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pastingAClipWithoutTextLeavesTheText() throws Exception {
        signInToKit("alice", "secret");
        Activity screen = createSchedule("旧的内容");
        MXCopyInterceptEditText text = screen.findViewById(R.id.et_schedule_content);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // A raw URI clip carries no text, so the paste has nothing to insert.
        clipboard.setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://media/external/images/media/1")));

        text.onTextContextMenuItem(android.R.id.paste);
        // The old text is kept instead of being wiped.
        assertEquals("旧的内容", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
