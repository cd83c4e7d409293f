/*
 * Exercises the office module under Robolectric: signing in, the office home with its modules,
 * counts and notice roll, the task list, deep links, task selection and the paged notice list.
 * Each test seeds users, roles, tasks or notices on the inherited server fixture before opening a
 * screen. Screens load asynchronously, so tests poll with waitUntil for the state they need. Deep
 * links are followed by capturing and starting each started intent in turn until the target
 * screen's intent appears.
 */
package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garvanix.office.activity.NoticeListActivity;
import com.garvanix.office.activity.OfficeActivity;
import com.garvanix.office.activity.OfficeActivityBeiFen;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.RenWuListActivity;
import com.garvanix.office.activity.RwDetailActivity;
import com.garvanix.office.activity.SelectTaskActivity;
import com.garvanix.office.activity.TestActivity;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.AssessmentEntity;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppTestCase;
import quadaVan.AnalysisData;

public class OfficeTest extends AppTestCase {

    @Test
    public void theMainScreenSignsInToTheOfficeAndOpensTheOfficeHome() throws Exception {
        // Signs alice in to the main app; the tab screen then signs her in to the office on its
        // own.
        signInToKit("alice", "secret");
        ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.IS_LOGIN;
            }
        });
        // Once signed in, the tab screen's next started activity is the office home.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(OfficeActivityNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theOfficeRefusesAUserItDoesNotKnow() throws Exception {
        // A user the office does not know; the check runs with no screen open.
        ClientTabActivity.checkLogin(app, "mallory");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The login info filling up shows the office has answered, so the flag below can
                // be checked.
                return !AppApplication.lOGIN_INFO.isEmpty();
            }
        });
        // The office answered, yet the login flag stays false for the unknown user.
        assertFalse(AppApplication.IS_LOGIN);
    }

    @Test
    public void theOfficeHomeShowsNoticesCountsAndModules() throws Exception {
        server.office.grantRoles("alice", Config.GongGao_Admin);
        // Three tasks under two types.
        server.office.addTask("公文", "审批年度预算", "审批", "2026-12-01 09:00:00", "2026-12-20 18:00:00", "A1");
        server.office.addTask("公文", "会签通知", "会签", "2026-12-02 09:00:00", "2026-12-21 18:00:00", "");
        server.office.addTask("办公", "采购申请", "审批", "2026-12-03 09:00:00", "2026-12-22 18:00:00", "");
        server.office.addNotice("元旦放假通知", "1月1日放假。", "2026-12-10 10:00:00", 1);
        signInToOffice();

        final OfficeActivityNew home = Robolectric.buildActivity(OfficeActivityNew.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.gridView01);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        // The module order in the grid is fixed: tasks, reporting appointments, regular
        // assessment, notices.
        String[] names = {"待办任务", "汇报预约", "平时考核", "通知公告"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((AnalysisData) grid.getAdapter().getItem(i)).getGridVText01());
        }
        // Three tasks and one unread notice are waiting.
        assertEquals("4", ((AnalysisData) grid.getAdapter().getItem(0)).getGridVText02());

        final WebView roll = (WebView) home.findViewById(R.id.office_webView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(roll).getLastLoadedUrl();
                // The roll is fed by a javascript: URL calling init, so the wait is for that call
                // and not for a page load.
                return url != null && url.startsWith("javascript:init(");
            }
        });
        // The seeded notice's title is passed to init.
        assertTrue(shadowOf(roll).getLastLoadedUrl().contains("元旦放假通知"));

        // The tasks cell opens the task list with the type extra set to show every type.
        Intent tasks = click(home, grid, 0);
        assertEquals(RenWuListActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("全部", tasks.getStringExtra("type"));
        assertEquals(YuYueActivity.class.getName(), click(home, grid, 1).getComponent().getClassName());
        // The assessment cell is not tapped here.
        assertEquals(NoticeListActivity.class.getName(), click(home, grid, 3).getComponent().getClassName());
    }

    /**
     * Returns the intent the tap started, or null if it started nothing.
     */
    private static Intent click(Activity activity, GridView grid, int position) {
        // A second tap within a moment is ignored as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theTaskListShowsEachTypeWithItsCount() throws Exception {
        // Three tasks, two of type 公文 and one of type 办公, so the list shows two rows.
        server.office.addTask("公文", "审批年度预算", "审批", "2026-12-01 09:00:00", "2026-12-20 18:00:00", "");
        server.office.addTask("公文", "会签通知", "会签", "2026-12-02 09:00:00", "2026-12-21 18:00:00", "");
        server.office.addTask("办公", "采购申请", "审批", "2026-12-03 09:00:00", "2026-12-22 18:00:00", "");
        signInToOffice();

        Intent intent = new Intent(app, RenWuListActivity.class).putExtra("type", "全部");
        RenWuListActivity list = Robolectric.buildActivity(RenWuListActivity.class, intent).setup().get();
        // The rows are direct children of this layout, one for each task type, in the order the
        // types first appear.
        final LinearLayout rows = (LinearLayout) list.findViewById(R.id.imAutomatic);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        assertEquals("公文", text(rows.getChildAt(0), R.id.task_nameNew));
        // Each row shows how many tasks have its type.
        assertEquals("2", text(rows.getChildAt(0), R.id.imMsgnum));
        assertEquals("办公", text(rows.getChildAt(1), R.id.task_nameNew));
        assertEquals("1", text(rows.getChildAt(1), R.id.imMsgnum));
    }

    @Test
    public void aTaskLinkOpensTheTaskDetail() throws Exception {
        // addTask returns the id that the link carries.
        String id = server.office.addTask("公文", "审批年度预算", "审批", "2026-12-01 09:00:00", "2026-12-20 18:00:00", "A1");
        signInToOffice();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garvanix://office?worktaskId=" + id));
        // The link's screen starts the task detail instead of showing it.
        Intent next = shadowOf(start(link)).getNextStartedActivity();
        assertEquals(RwDetailActivity.class.getName(), next.getComponent().getClassName());
        final Activity detail = start(next);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "审批年度预算".equals(text(detail.getWindow().getDecorView(), R.id.taskName));
            }
        });
        // Only the date part of the deadline is shown.
        assertEquals("2026-12-20", text(detail.getWindow().getDecorView(), R.id.deadlineDate));
        assertEquals("A1", text(detail.getWindow().getDecorView(), R.id.auditCode));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imCopy).getVisibility());
    }

    @Test
    public void aPageLinkOpensThePageThroughTheStart() throws Exception {
        signInToOffice();
        // A link with a url parameter opens the page only after passing through the start screens.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garvanix://office?url=/app/notice/view/1"));
        // Each hop's intent is captured and then started, because a started intent opens nothing
        // under Robolectric.
        Intent loading = shadowOf(start(link)).getNextStartedActivity();
        Intent tabs = shadowOf(start(loading)).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), tabs.getComponent().getClassName());
        Intent page = shadowOf(start(tabs)).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The link's path is appended to the server address.
        assertEquals(Config.getServer() + "/app/notice/view/1", page.getStringExtra("url"));
    }

    @Test
    public void selectingTasksReturnsTheChosenOnes() throws Exception {
        // Two tasks, so the list has two rows.
        JSONArray tasks = JSON.parseArray("[{\"taskId\":\"1\",\"taskName\":\"调研\"},{\"taskId\":\"2\",\"taskName\":\"总结\"}]");
        Intent intent = new Intent(app, SelectTaskActivity.class).putExtra("data", tasks.toJSONString());
        // The activity is made visible so the RecyclerView lays out its children and getChildAt
        // finds them.
        SelectTaskActivity select = Robolectric.buildActivity(SelectTaskActivity.class, intent).setup().visible().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.normal_twinkling_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the second row checks it; the first stays unchecked.
        list.getChildAt(1).performClick();
        // The add button finishes with the task list, flags included, as JSON in the data extra.
        select.findViewById(R.id.add_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        List<AssessmentEntity> chosen = JSON.parseArray(
                shadowOf(select).getResultIntent().getStringExtra("data"), AssessmentEntity.class);
        // The untapped first task comes back with isChecked 0 and the tapped second one with 1.
        assertEquals(0, chosen.get(0).getIsChecked());
        assertEquals(1, chosen.get(1).getIsChecked());
    }

    @Test
    public void theNoticeListPagesAndOpensANotice() throws Exception {
        // Twelve notices are more than one page, so the list first shows PAGE_SIZE of them and
        // loads the rest when scrolled to its end.
        for (int i = 1; i <= 12; i++) {
            server.office.addNotice("通知" + i, "内容" + i, "2026-12-" + (10 + i) + " 10:00:00", i == 1 ? 1 : 0);
        }
        signInToOffice();

        // Visible, so the list lays out rows and scrolling takes effect.
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.twinkling_recycler);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // It loads twice as it starts; a late answer would show the first page again.
                return officeCallsAnswered() && list.getAdapter().getItemCount() == Config.PAGE_SIZE;
            }
        });
        // The refresh ends a moment after the data came; then scrolling to the end loads more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling to the last loaded row makes the list load the next page.
        list.scrollToPosition(Config.PAGE_SIZE - 1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 12;
            }
        });

        // Scrolling back gives row 0 a view holder again once the looper has run.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The notice address is the server address, a slash, NOTICE_URL and the notice id, here 1.
        assertEquals(Config.getServer() + "/" + Config.NOTICE_URL + "1", page.getStringExtra("url"));
    }

    @Test
    public void theOlderOfficeHomesOpen() throws Exception {
        signInToOffice();
        // Both older homes still open for a signed-in user without finishing at once.
        assertFalse(Robolectric.buildActivity(OfficeActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(OfficeActivityBeiFen.class).setup().get().isFinishing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
