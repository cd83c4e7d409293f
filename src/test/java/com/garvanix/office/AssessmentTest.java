/*
 * Runs the periodic-assessment feature through Robolectric from the office home screen onward:
 * sign-in by a code sent to the phone, writing, editing and commenting summaries, the project and
 * good-people lists, paging by scroll or pull, grading with quotas, and signing out from the
 * profile. Each test first seeds records through server.assessment and then signs in with the
 * helpers near the end of the class. It then drives the screens with taps, waits on the main
 * looper and checks both the views and the records the server holds. The signed-in user is read
 * back from the static fields of Config.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvanix.office.activity.AddSummaryActivity;
import com.garvanix.office.activity.AssessmentPeopleActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.RegularAssessmentActivity;
import com.garvanix.office.activity.RegularAssessmentLoginActivity;
import com.garvanix.office.activity.SelectTaskActivity;
import com.garvanix.office.adapter.AniAdapter;
import com.garvanix.office.adapter.AutoScrollLayoutManager;
import com.garvanix.office.common.Config;
import com.garvanix.office.fragment.AssessmentFragment;
import com.garvanix.office.fragment.AssessmentMyFragment;
import com.garvanix.office.fragment.SummaryFragment;

import java.time.Duration;
import java.time.Year;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quadaVan.AnalysisData;
import standin.AppTestCase;

/**
 * Each test works as the one user added before it, and each ends by checking what the server
 * stored as well as what the screen shows.
 */
public class AssessmentTest extends AppTestCase {
    /**
     * The only phone number that signs in; the login tests type it and read the code that was sent
     * to it.
     */
    private static final String PHONE = "13800000001";
    /**
     * JUnit builds a new instance for each test, so the current year is read for each one. Period
     * names and project times are built from it, so a name such as year + "年第一季度" matches what the
     * screens show.
     */
    private final int year = Year.now().getValue();

    /**
     * Runs before every test, so each sign-in finds the user "u1" with the number, employee id,
     * name and job that the profile test reads back.
     */
    @Before
    public void addAssessmentUser() {
        server.assessment.addUser(PHONE, "u1", "A001", "Alice", "科员");
    }

    @Test
    public void aUserSignsInWithTheCodeSentToThePhoneAndIsThenRemembered() throws Exception {
        RegularAssessmentLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.accent_et)).setText(PHONE);
        final TextView codeButton = (TextView) login.findViewById(R.id.get_vcode_btn);
        // After the tap the button turns disabled while its countdown runs, so the wait ends once
        // the request for a code has gone out.
        tap(codeButton);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !codeButton.isEnabled();
            }
        });
        String code = server.assessment.codeSentTo(PHONE);
        // Whatever code the server sent must be six characters long. The button's label must end
        // with the countdown suffix.
        assertEquals(6, code.length());
        assertTrue(codeButton.getText().toString().endsWith("秒后重新获取"));

        ((EditText) login.findViewById(R.id.psd_et)).setText(code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.login_btn));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A wrong code shows the error toast and leaves the sign-in screen open.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.psd_et)).setText(code);
        tap(login.findViewById(R.id.login_btn));
        // A correct code closes the sign-in screen, starts the assessment screen and stores the
        // user's id and name in Config.
        assertEquals(RegularAssessmentActivity.class.getName(), signedIn(login).getComponent().getClassName());
        assertEquals("u1", Config.accontAs);
        assertEquals("Alice", Config.loginUserNameAs);

        // Opened again, the screen signs the remembered number in without a new code.
        RegularAssessmentLoginActivity again = (RegularAssessmentLoginActivity) start(
                new Intent(app, RegularAssessmentLoginActivity.class));
        // A second launch of the sign-in screen closes by itself and opens the assessment screen,
        // without a new code being typed.
        assertEquals(RegularAssessmentActivity.class.getName(), signedIn(again).getComponent().getClassName());
    }

    @Test
    public void aSummaryIsWrittenForAPeriodWithItsTasks() throws Exception {
        // Two quarterly periods (type "2"); the second one's id is kept to check which period the
        // summary is stored under.
        server.assessment.addPeriod(year, year + "年第一季度", "2");
        String second = server.assessment.addPeriod(year, year + "年第二季度", "2");
        // With this parameter set to "1", the test expects the add screen to show a task row that
        // must be filled.
        server.assessment.setParameter("IsRecordSelectTask", "1");
        // Two tasks for the user; only the first one's id is kept, since the picker's first row is
        // the one chosen.
        String task = server.assessment.addTask("u1", year, "调研报告");
        server.assessment.addTask("u1", year, "年度总结");
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        // With no summaries yet, the page shows its empty-result view once loading ends.
        final View summaries = page(main.get(), SummaryFragment.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return summaries.findViewById(R.id.no_result).getVisibility() == View.VISIBLE;
            }
        });

        tap(summaries.findViewById(R.id.add_text));
        final AddSummaryActivity add = (AddSummaryActivity) start(shadowOf(main.get()).getNextStartedActivity());
        final Spinner periods = (Spinner) add.findViewById(R.id.select_time_spinner);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The spinner holds three items and the second period sits at position 2, so one
                // entry comes before the two periods.
                return periods.getCount() == 3 && add.findViewById(R.id.task_tv).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(year + "年第二季度", periods.getItemAtPosition(2));
        periods.setSelection(2);

        // The task list comes a moment after the task row shows.
        final Intent[] picker = new Intent[1];
        // Each pass taps the task row again, because a tap before the task list arrives starts no
        // picker. The loop stops once a picker intent was started.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                tap(add.findViewById(R.id.task_tv));
                return (picker[0] = shadowOf(add).getNextStartedActivity()) != null;
            }
        });
        SelectTaskActivity select = (SelectTaskActivity) start(picker[0]);
        ((RecyclerView) select.findViewById(R.id.normal_twinkling_recycler)).getChildAt(0).performClick();
        select.findViewById(R.id.add_text).performClick();
        shadowOf(add).receiveResult(picker[0], Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("调研报告", ((TextView) add.findViewById(R.id.task_tv)).getText().toString());

        ((EditText) add.findViewById(R.id.yuYue_remark)).setText("完成了调研。");
        tap(add.findViewById(R.id.yuYue_submit));
        // Submitting asks for confirmation in a dialog; the add screen closes once the server
        // accepted the summary.
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The only stored summary must carry the chosen period, the chosen task, the text and the
        // signed-in user's id.
        JSONObject stored = server.assessment.summaries().get(0);
        assertEquals(second, stored.getString("periodId"));
        assertEquals(task, stored.getString("taskId"));
        assertEquals("完成了调研。", stored.getString("recordContent"));
        assertEquals("u1", stored.getString("addUserId"));

        // Pausing and resuming the main screen reloads the list, so the new summary shows as its
        // first row.
        main.pause().resume();
        View row = firstRow(summaries);
        assertEquals("Alice", text(row, R.id.tv_name));
        assertEquals("完成了调研。", text(row, R.id.content_tv));
        assertEquals(year + "年第二季度", text(row, R.id.cycle_tv));
        assertEquals("季度小结", text(row, R.id.subtitle_tv));
    }

    @Test
    public void anOwnSummaryIsEditedAndCommentedOn() throws Exception {
        String period = server.assessment.addPeriod(year, year + "年第一季度", "2");
        // The stored text is wrapped in a paragraph tag, yet the row shows only the words, so the
        // markup is stripped for display.
        server.assessment.addSummary(PHONE, period, "<p>初稿</p>");
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        View summaries = page(main.get(), SummaryFragment.class);
        View row = firstRow(summaries);
        assertEquals("初稿", text(row, R.id.content_tv));
        // The comment line stays hidden while a summary has no comments.
        assertEquals(View.GONE, row.findViewById(R.id.comment_result_tv).getVisibility());

        tap(row.findViewById(R.id.edit_tv));
        final AddSummaryActivity edit = (AddSummaryActivity) start(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("初稿", ((EditText) edit.findViewById(R.id.yuYue_remark)).getText().toString());
        // The edit screen opens filled in: the old text, and the spinner set to the summary's own
        // period.
        assertEquals(year + "年第一季度", ((Spinner) edit.findViewById(R.id.select_time_spinner)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.yuYue_remark)).setText("定稿");
        tap(edit.findViewById(R.id.yuYue_submit));
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("定稿", server.assessment.summaries().get(0).getString("recordContent"));
        // After an edit the stored record holds the new text and the state "2".
        assertEquals("2", server.assessment.summaries().get(0).getString("recordState"));

        main.pause().resume();
        // After the reload the rows may be rebound, so the test waits for the new text and then
        // fetches the first row again instead of keeping the old one.
        final RecyclerView list = (RecyclerView) summaries.findViewById(R.id.normal_twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "定稿".equals(text(list.getChildAt(0), R.id.content_tv));
            }
        });
        row = list.getChildAt(0);
        // The comment button opens a dialog with a text field; confirming it sends the comment.
        tap(row.findViewById(R.id.comment_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("写得好");
        confirm();
        final View commented = row;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The row then shows the commenter's name and the comment joined by a colon.
                return "Alice:写得好".equals(text(commented, R.id.comment_result_tv));
            }
        });
        assertEquals("写得好", server.assessment.summaries().get(0).getJSONArray("recordCommentList")
                .getJSONObject(0).getString("commentContent"));
    }

    @Test
    public void theAssessmentPageShowsProjectsAndTheGoodPeopleOfEachPeriod() throws Exception {
        // Two quarterly periods and one yearly period (type "1"); the people spinner is expected
        // to hold only two of the three.
        server.assessment.addPeriod(year, year + "年第一季度", "2");
        server.assessment.addPeriod(year, year + "年第二季度", "2");
        server.assessment.addPeriod(year, year + "年度", "1");
        // A project in the first quarter, with a start and an end time. The row shows them as
        // "MM.dd HH:mm - MM.dd HH:mm", here "04.01 09:00 - 04.10 18:00".
        server.assessment.addProject("第一季度测评", year + "年第一季度", year + "-04-01 09:00:00", year + "-04-10 18:00:00", 1);
        server.assessment.addGoodPerson("张三", "办公室", year + "年第一季度");
        server.assessment.addGoodPerson("李四", "财务处", year + "年第一季度");
        server.assessment.addGoodPerson("王五", "人事处", year + "年第二季度");
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        main.get().findViewById(R.id.navigation_home).performClick();
        final View page = page(main.get(), AssessmentFragment.class);

        View project = firstRow(page);
        assertEquals("第一季度测评", text(project, R.id.tv_name));
        assertEquals("04.01 09:00 - 04.10 18:00", text(project, R.id.time_tv));
        final RecyclerView people = (RecyclerView) page.findViewById(R.id.normal_twinkling_recycler2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The first period starts selected, so its two good people fill the list.
                return people.getAdapter().getItemCount() == 2 && ((Spinner) page.findViewById(R.id.select_time_spinner)).getCount() == 2;
            }
        });
        assertEquals(year + "年第一季度", text(page, R.id.sp_name_tv));
        // Lets the list lay out its new rows before their children are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", text(people.getChildAt(0), R.id.tv_name));
        assertEquals("办公室", text(people.getChildAt(0), R.id.tv_department));

        ((Spinner) page.findViewById(R.id.select_time_spinner)).setSelection(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return people.getAdapter().getItemCount() == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(year + "年第二季度", text(page, R.id.sp_name_tv));
        assertEquals("王五", text(people.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void pullingUpAtTheEndOfTheProjectsLoadsTheNextPageBelowTheFirst() throws Exception {
        // Twelve projects, so more than a first page. The times are blank, since this test only
        // counts rows.
        for (int i = 1; i <= 12; i++) {
            server.assessment.addProject("测评" + i, year + "年第一季度", "", "", 1);
        }
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        main.get().findViewById(R.id.navigation_home).performClick();
        View page = page(main.get(), AssessmentFragment.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.normal_twinkling_recycler);
        // The list does not scroll itself: the page's scroll view around it does. At its end,
        // a pull up loads more.
        scrollToTheEndOfTheFirstPage(list, (View) list.getParent().getParent());
        // A drag of -300 on the refresh layout is a pull up, which asks for the next page.
        drag(page.findViewById(R.id.normal_twinkling), -300);
        // Twelve rows means the second page was added below the first and did not replace it.
        assertEquals(12, rowsOnceTheNextPageCame(list));
    }

    @Test
    public void scrollingToTheEndOfTheSummariesLoadsTheNextPageBelowTheFirst() throws Exception {
        String period = server.assessment.addPeriod(year, year + "年第一季度", "2");
        for (int i = 1; i <= 12; i++) {
            server.assessment.addSummary(PHONE, period, "小结" + i);
        }
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        RecyclerView list = (RecyclerView) page(main.get(), SummaryFragment.class).findViewById(R.id.normal_twinkling_recycler);
        // The summary list scrolls itself, so it is both the list and the scroller here.
        scrollToTheEndOfTheFirstPage(list, list);
        assertEquals(12, rowsOnceTheNextPageCame(list));
    }

    @Test
    public void theReviewerGradesEachPersonOfAProjectWithinTheQuotasAndSubmits() throws Exception {
        // Four grades, in order; radio button index 0 in each row is the first grade, "A".
        server.assessment.addGrade("A", "好");
        server.assessment.addGrade("B", "较好");
        server.assessment.addGrade("C", "一般");
        server.assessment.addGrade("D", "较差");
        // With a yearly quota of one good grade, a single "A" uses it up.
        server.assessment.setYearGoodQuota(1);
        String project = server.assessment.addProject("第一季度测评", year + "年第一季度", "", "", 1);
        String first = server.assessment.addReviewed(project, "张三");
        String second = server.assessment.addReviewed(project, "李四");
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        main.get().findViewById(R.id.navigation_home).performClick();
        tap(firstRow(page(main.get(), AssessmentFragment.class)));
        ActivityController<AssessmentPeopleActivity> controller = Robolectric.buildActivity(
                AssessmentPeopleActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        final AssessmentPeopleActivity review = controller.get();
        assertEquals("第一季度测评", text(review.getWindow().getDecorView(), R.id.memo_text));
        final RecyclerView rows = (RecyclerView) review.findViewById(R.id.normal_twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 2 && review.findViewById(R.id.submit_ll).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("本测评周期建议好等次人数：1", text(review.getWindow().getDecorView(), R.id.people_num_text));
        assertEquals("张三", text(rows.getChildAt(0), R.id.tv_one));
        // The row's first radio button carries the first grade's label.
        assertEquals("好", grade(rows, 0, 0).getText().toString());

        // Picking a grade saves it at once; the server holds "A" for the first person before
        // anything is submitted.
        tap(grade(rows, 0, 0));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // With the quota used, the first grade turns disabled in the other row; the year
                // limit reads 0 and a dialog says the limit was reached.
                return !grade(rows, 1, 0).isEnabled();
            }
        });
        assertEquals("A", server.assessment.result(first).getString("resultGrade"));
        assertEquals("全年测算好等次人次上限：0", text(review.getWindow().getDecorView(), R.id.people_year_num_text));
        assertEquals("全年测算好等次人数到达人数上限",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_content)).getText().toString());

        tap(review.findViewById(R.id.submit_cv));
        // Submitting while someone is still ungraded is refused with a toast, and nothing is sent.
        assertEquals("请对所有人员进行测评后再提交", ShadowToast.getTextOfLatestToast());
        // Index 1 in the second row is the second grade, so the server should record "B".
        tap(grade(rows, 1, 1));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "B".equals(server.assessment.result(second).getString("resultGrade"));
            }
        });
        tap(review.findViewById(R.id.submit_cv));
        // After the confirm dialog both results move to state "6" and the review screen closes.
        confirm();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return review.isFinishing();
            }
        });
        assertEquals("6", server.assessment.result(first).getString("state"));
        assertEquals("6", server.assessment.result(second).getString("state"));
        // Takes the review screen through its remaining lifecycle so that it does not outlive the
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aGradePickedWithoutTheQuotasIsRefusedAndLeavesTheScreenFree() throws Exception {
        server.assessment.addGrade("A", "好");
        server.assessment.addGrade("B", "较好");
        // The project is gone, so the server sends no quotas for it.
        server.assessment.addReviewed("gone", "张三");
        signInToAssessment();
        // Started directly with the project id extra, without going through the project list.
        ActivityController<AssessmentPeopleActivity> controller = Robolectric.buildActivity(AssessmentPeopleActivity.class,
                new Intent(app, AssessmentPeopleActivity.class).putExtra(AssessmentPeopleActivity.ProjectId, "gone")).setup();
        final RecyclerView rows = (RecyclerView) controller.get().findViewById(R.id.normal_twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Also waits until the loading dialog is gone, so the check below does not mistake
                // it for a dialog the tap opened.
                return rows.getChildCount() == 1 && grade(rows, 0, 1) != null && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        tap(grade(rows, 0, 1));
        // Without quotas the pick is refused with a toast, and no dialog is left blocking the
        // screen.
        assertEquals("未获取到等次人数上限信息...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theProfileShowsTheUserAndCancellingTheAuthorizationSignsOut() throws Exception {
        ActivityController<RegularAssessmentActivity> main = signInToAssessment();
        main.get().findViewById(R.id.navigation_my).performClick();
        // Runs the tab switch so the profile fragment exists before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View profile = page(main.get(), AssessmentMyFragment.class);
        assertEquals("Alice", text(profile, R.id.name_tv));
        assertEquals("A001", text(profile, R.id.user_id_tv));
        assertEquals(PHONE, text(profile, R.id.phone_tv));
        assertEquals("科员", text(profile, R.id.job_tv));

        // Cancelling the authorization asks for confirmation; confirming closes the main screen
        // and opens the sign-in screen.
        tap(profile.findViewById(R.id.btn_tv));
        confirm();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RegularAssessmentLoginActivity.class.getName(), next.getComponent().getClassName());
        // The number is forgotten: the sign-in screen waits for it again.
        Activity login = start(next);
        // A second is enough time for a remembered number to close the screen. It stays open with
        // an empty number field, so the number was cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(login.isFinishing());
        assertEquals("", ((EditText) login.findViewById(R.id.accent_et)).getText().toString());
    }

    /** Opens the assessment from the office home's grid, as a signed-in user does. */
    private RegularAssessmentLoginActivity openLogin() throws Exception {
        // The office sign-in comes first; the home screen's grid then lists three entries.
        signInToOffice();
        OfficeActivityNew home = Robolectric.buildActivity(OfficeActivityNew.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView01);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // The home's rolling list holds nothing: the notices roll in its web view.
        RecyclerView roll = (RecyclerView) home.findViewById(R.id.imAniRecycler);
        assertTrue(roll.getLayoutManager() instanceof AutoScrollLayoutManager);
        assertTrue(roll.getAdapter() instanceof AniAdapter);
        assertEquals(0, roll.getAdapter().getItemCount());

        // The third grid item is the assessment entry; after an idle second, clicking it starts
        // the assessment sign-in screen.
        assertEquals("平时考核", ((AnalysisData) grid.getAdapter().getItem(2)).getGridVText01());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The item's view comes from the adapter and is not a laid-out child; the position and id
        // passed are both 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        return (RegularAssessmentLoginActivity) start(shadowOf(home).getNextStartedActivity());
    }

    /** Signs in with the code sent to the phone and opens the assessment's main screen. */
    private ActivityController<RegularAssessmentActivity> signInToAssessment() throws Exception {
        RegularAssessmentLoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.accent_et)).setText(PHONE);
        // Same path as in the first test, but it waits until the server has a code for the number
        // and then types that code.
        tap(login.findViewById(R.id.get_vcode_btn));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.assessment.codeSentTo(PHONE) != null;
            }
        });
        ((EditText) login.findViewById(R.id.psd_et)).setText(server.assessment.codeSentTo(PHONE));
        tap(login.findViewById(R.id.login_btn));
        // Builds the main screen from the intent that the closing sign-in screen started, so it
        // gets the same extras.
        return Robolectric.buildActivity(RegularAssessmentActivity.class, signedIn(login)).setup();
    }

    /** Waits for the sign-in screen to close and gives the screen it opens. */
    private static Intent signedIn(final Activity login) throws Exception {
        // The sign-in screen finishes only after a successful sign-in. Without that, this wait
        // never ends.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Returns the intent of the activity started when the sign-in screen closed.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The view of the main screen's page that the fragment of this type shows. */
    private static View page(RegularAssessmentActivity main, Class<? extends Fragment> type) {
        // Runs pending work so fragment transactions are committed and the fragment's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of the first fragment of the wanted type. If the main screen shows
        // none, it fails with an AssertionError that names the type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The first row of a page's list, once it has one. */
    private static View firstRow(View page) throws Exception {
        // Waits until the list has laid out at least one child, because rows arrive after the
        // page's request is answered.
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.normal_twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list.getChildAt(0);
    }

    /** Waits for the list's first, full page and scrolls the view that scrolls the list to its end. */
    private static void scrollToTheEndOfTheFirstPage(final RecyclerView list, View scroller) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The count must equal Config.PAGE_SIZE once no office calls are pending, so
                // exactly one full page is loaded and no second one yet.
                return officeCallsAnswered() && list.getAdapter().getItemCount() == Config.PAGE_SIZE;
            }
        });
        // The refresh ends a moment after the data came; then the list may load more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The large distance moves the scroller to its end, which starts the load of the next
        // page.
        scroller.scrollBy(0, 100000);
    }

    /** The number of rows once the list's next page came. */
    private static int rowsOnceTheNextPageCame(final RecyclerView list) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Returns once no office calls are pending and the count has moved off one page,
                // so the next page has been applied.
                return officeCallsAnswered() && list.getAdapter().getItemCount() != Config.PAGE_SIZE;
            }
        });
        return list.getAdapter().getItemCount();
    }

    /**
     * Returns the radio button at the given grade position within the given row. The row must
     * already be laid out, or getChildAt returns null.
     */
    private static RadioButton grade(RecyclerView rows, int row, int index) {
        return (RadioButton) ((RadioGroup) rows.getChildAt(row).findViewById(R.id.radioGroup)).getChildAt(index);
    }

    /** Taps the confirm button of the dialog that is showing. */
    private static void confirm() {
        // Works on the most recent dialog only, so it must be called while the dialog to be
        // confirmed is that latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
    }

    /** A tap a moment after the last one (quicker ones are ignored as double taps). */
    private static void tap(View view) {
        // Advances the main looper one second before clicking, so a tap that comes right after
        // another is not dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * Reads the text of the TextView with this id under the given root view; an id that is missing
     * there, or a view that is not a TextView, throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
