/*
 * Runs the client's main tab screen against the test server, whose news data each test seeds
 * before signing in. mainScreenOn builds ClientTabActivity, clears the screens it starts on its
 * own, and taps a tab. Lists load asynchronously, so firstRow, newsList and waitForArticles poll
 * with waitUntil until rows appear. open taps a view and checks the class of the screen it starts.
 * fetch then reads that screen's URL, proving the server returns the seeded content.
 */
package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvanix.office.ClockOnHomeActivity;
import com.garvanix.office.R;
import com.garvanix.office.activity.ModifyPsdActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.PdfActivity;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.common.Config;
import com.welbefen.kit.internal.common.view.XListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppTestCase;

public class MainTabsTest extends AppTestCase {

    @Test
    public void theHomeTabListsDynamicsRecordsAndFilesAndOpensThem() throws Exception {
        // The last argument is 1 here, and the row's top marker is asserted visible; the
        // tab-switching test passes 0.
        server.news.addDynamic("全市工作会议召开", "会议部署全年工作。", "2026-12-01 09:00:00", 1);
        server.news.addRecord("走访企业纪实", "走访了三家企业。", "2026-12-02 09:00:00", 0);
        server.news.addPolicy("关于加强管理的通知", "2026-12-03 09:00:00", "policy.pdf", "%PDF-1.4 policy".getBytes());
        signInToOffice();
        // Home pages: index 0 lists dynamics, 1 records, 2 files, as the page switches below show.
        ClientTabActivity tabs = mainScreenOn(R.id.tab_home);
        ViewPager pages = (ViewPager) tabs.findViewById(R.id.common_viewPager);

        View dynamic = firstRow(pages, 0);
        assertEquals("全市工作会议召开", text(dynamic, R.id.dongTai_inflate_title));
        // The row shows only the date part of the stored time.
        assertEquals("2026-12-01", text(dynamic, R.id.dongTai_inflate_time));
        assertEquals(View.VISIBLE, dynamic.findViewById(R.id.dongTai_inflate_top).getVisibility());
        Intent page = open(tabs, dynamic, WebViewActivity.class);
        // The URL is the configured server plus the dynamic's view path, and fetching it returns
        // the body, so the link really leads to the seeded item.
        assertEquals(Config.getServer() + "/app/dynamic/view/1", page.getStringExtra("url"));
        assertTrue(fetch(page.getStringExtra("url")).contains("会议部署全年工作。"));

        // Switching the pager page loads that page's list, which firstRow waits for.
        pages.setCurrentItem(1);
        View record = firstRow(pages, 1);
        assertEquals("走访企业纪实", text(record, R.id.dongTai_inflate_title));
        page = open(tabs, record, WebViewActivity.class);
        assertTrue(fetch(page.getStringExtra("url")).contains("走访了三家企业。"));

        pages.setCurrentItem(2);
        View file = firstRow(pages, 2);
        assertEquals("关于加强管理的通知", text(file, R.id.dongTai_inflate_title));
        // Files open in PdfActivity instead of the web screen, at the server's /files/<name> path,
        // which serves back the exact stored bytes.
        page = open(tabs, file, PdfActivity.class);
        assertEquals(Config.getServer() + "/files/policy.pdf", page.getStringExtra("url"));
        assertEquals("%PDF-1.4 policy", fetch(page.getStringExtra("url")));
    }

    @Test
    public void theNewsTabShowsCategoriesBannerAndArticlesRefreshesLoadsMoreAndOpensOne() throws Exception {
        int news = server.news.addCategory("要闻");
        server.news.addCategory("公告");
        server.news.addFigure(news, "新春联欢会");
        // Twenty-five articles share one timestamp; the first load shows 20, with 文章25 at the top.
        for (int i = 1; i <= 25; i++) {
            server.news.addArticle(news, "文章" + i, "宣传处", "第" + i + "篇。", 1767225600000L);
        }
        signInToKit("alice", "secret");
        ClientTabActivity tabs = mainScreenOn(R.id.tab_news);

        TabLayout categories = (TabLayout) tabs.findViewById(R.id.news_categories);
        assertEquals(2, categories.getTabCount());
        assertEquals("要闻", categories.getTabAt(0).getText().toString());
        assertEquals("公告", categories.getTabAt(1).getText().toString());
        final XListView list = newsList(tabs, 0);
        waitForArticles(list, 20);
        // texts walks the whole list, including its header, so the banner figure's title is found
        // there.
        assertTrue(texts(list).contains("新春联欢会"));
        assertEquals("文章25", articleTitle(list, 0));

        // This article has a later timestamp, so after refreshing it must come first.
        server.news.addArticle(news, "最新文章", "宣传处", "刚刚发布。", 1767312000000L);
        // Dragging down from y 100 to 400 is a pull-to-refresh gesture.
        drag(list, 100, 400);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "最新文章".equals(articleTitle(list, 0));
            }
        });

        // Each poll scrolls one list height, until the last row is on screen; the pull-up below
        // loads more only from the bottom.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                list.scrollListBy(list.getHeight());
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        // Dragging up at the bottom loads the rest: 21 articles and the 5 remaining make 26, with
        // the oldest, 文章1, at position 25.
        drag(list, 400, 100);
        waitForArticles(list, 26);
        assertEquals("文章1", articleTitle(list, 25));

        // The wrapped adapter skips header and footer positions, so position 0 is the newest
        // article and not the banner.
        ListAdapter articles = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // getView builds a fresh row for position 0, and clicking it opens the article.
        Intent page = open(tabs, articles.getView(0, null, list), WebViewActivity.class);
        assertTrue(fetch(page.getStringExtra("url")).contains("刚刚发布。"));
    }

    @Test
    public void switchingTabsKeepsEachTabAsItWasLeft() throws Exception {
        server.news.addDynamic("全市工作会议召开", "会议部署全年工作。", "2026-12-01 09:00:00", 0);
        server.news.addRecord("走访企业纪实", "走访了三家企业。", "2026-12-02 09:00:00", 0);
        int news = server.news.addCategory("要闻");
        server.news.addCategory("公告");
        server.news.addArticle(news, "文章1", "宣传处", "第1篇。", 1767225600000L);
        signInToOffice();
        final ClientTabActivity tabs = mainScreenOn(R.id.tab_home);
        ViewPager pages = (ViewPager) tabs.findViewById(R.id.common_viewPager);
        // Home is left on page 1, and its fragment is kept so the test can check that returning
        // reuses it.
        pages.setCurrentItem(1);
        firstRow(pages, 1);
        Fragment home = tabs.getSupportFragmentManager().findFragmentByTag("tab_home");

        tap(tabs, R.id.tab_news);
        final TabLayout categories = (TabLayout) tabs.findViewById(R.id.news_categories);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return categories.getTabCount() == 2;
            }
        });
        categories.getTabAt(1).select();
        // getCurTabTag reads 2 for news and 1 for home, as the assertions here and below show;
        // picking a category does not change it.
        assertEquals(2, tabs.getCurTabTag());

        tap(tabs, R.id.tab_home);
        assertEquals(1, tabs.getCurTabTag());
        // The same fragment instance means switching tabs hid the home tab instead of recreating
        // it.
        assertSame(home, tabs.getSupportFragmentManager().findFragmentByTag("tab_home"));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("走访企业纪实", text(firstRow(pages, 1), R.id.dongTai_inflate_title));

        tap(tabs, R.id.tab_news);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.news_tab).getVisibility());
        assertEquals(1, categories.getSelectedTabPosition());
        assertEquals(2, categories.getTabCount());
    }

    @Test
    public void theOfficeHomesMenuShowsTheDrawerAndSignOutEndsTheSessionsScreens() throws Exception {
        LoginActivity login = (LoginActivity) start(shadowOf(launch()).getNextStartedActivity());
        // signIn returns the intent that opens the main screen, and the main screen is built from
        // it.
        ActivityController<ClientTabActivity> main = Robolectric.buildActivity(ClientTabActivity.class,
                signIn(login, "alice", "secret")).setup();
        ClientTabActivity tabs = main.get();
        // After sign-in the main screen first opens the office home.
        Activity office = start(shadowOf(tabs).getNextStartedActivity());
        assertEquals(OfficeActivityNew.class, office.getClass());
        // The main screen is paused and stopped, as if it had gone behind the office home.
        main.pause().stop();

        // The office home's title handle brings the main screen back with REORDER_TO_FRONT;
        // newIntent, restart and resume replay that, and the drawer must then open.
        office.findViewById(R.id.title_handle_layout).performClick();
        Intent front = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        main.newIntent(front).restart().resume();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ClientTabActivity.drawerLayout.computeScroll(); // a frame's step of the drawer (the host draws none)
                return ClientTabActivity.drawerLayout.isDrawerOpen(GravityCompat.START);
            }
        });

        // The tab bar's texts, in their order on screen.
        assertEquals(Arrays.asList("办公", "首页", "资讯"), texts((View) tabs.findViewById(R.id.tab_office).getParent()));
        tap(tabs, R.id.tab_home);
        assertEquals(1, tabs.getCurTabTag());
        tap(tabs, R.id.tab_news);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.news_tab).getVisibility());
        open(tabs, tabs.findViewById(R.id.drawer_office), OfficeActivityNew.class);
        open(tabs, tabs.findViewById(R.id.drawer_attendance), ClockOnHomeActivity.class);
        Activity modify = start(open(tabs, tabs.findViewById(R.id.drawer_modify_password), ModifyPsdActivity.class));

        // Signing out opens the sign-in screen and must finish every screen of the session,
        // including the main screen.
        open(tabs, tabs.findViewById(R.id.drawer_logout), LoginActivity.class);
        assertTrue(tabs.isFinishing() && office.isFinishing() && modify.isFinishing());
    }

    /** The main screen (signed in), on the tab its bar's entry shows, once the tab is there. */
    private ClientTabActivity mainScreenOn(int tab) throws Exception {
        // Creating the main screen starts the office home right away.
        final ClientTabActivity tabs = Robolectric.buildActivity(ClientTabActivity.class).setup().get();
        // Every intent started during creation is drained, so that open later sees only what the
        // test's own taps start.
        while (shadowOf(tabs).getNextStartedActivity() != null) {
            // the office home it opens first
        }
        tap(tabs, tab);
        // The news tab loads its categories asynchronously, so at least one category tab must
        // exist before the tab is used.
        if (tab == R.id.tab_news) {
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ((TabLayout) tabs.findViewById(R.id.news_categories)).getTabCount() > 0;
                }
            });
        }
        return tabs;
    }

    /** Taps the tab bar's entry. */
    private static void tap(ClientTabActivity tabs, int tab) {
        tabs.findViewById(tab).performClick();
        // Idling runs the fragment work posted by the click before anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of the home's list on page index, once it shows. */
    private static View firstRow(ViewPager pages, int index) throws Exception {
        // The poll waits until the page's view exists, its adapter has items and at least one row
        // is laid out.
        final Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rows = page.getView() == null ? null
                        : (RecyclerView) page.getView().findViewById(R.id.normal_twinkling_recycler);
                return rows != null && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0;
            }
        });
        return ((RecyclerView) page.getView().findViewById(R.id.normal_twinkling_recycler)).getChildAt(0);
    }

    private static XListView newsList(ClientTabActivity tabs, int category) throws Exception {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments when item ids equal positions.
        final Fragment page = tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.news_pager + ":" + category);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.getView() != null;
            }
        });
        return (XListView) page.getView().findViewById(R.id.home_list);
    }

    private static void waitForArticles(final XListView list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Once headers or footers are added, the list's adapter is a
                // HeaderViewListAdapter; the poll waits for the wrapped adapter to hold exactly
                // count articles.
                return list.getAdapter() instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
            }
        });
    }

    private static String articleTitle(XListView list, int position) {
        ListAdapter articles = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The title's id comes from the kit's R, not the office app's.
        return text(articles.getView(position, null, list), com.welbefen.kit.R.id.mx_news_article_title);
    }

    /** A finger's drag on the list from y to y, in steps. */
    private static void drag(View view, float fromY, float toY) {
        // Down at x 100, six moves 16 ms apart, up at 120 ms; from 100 to 400 each move advances
        // 50 pixels.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 6; step++) {
            float y = fromY + (toY - fromY) * step / 6;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Taps the view and returns the screen it opens, which must be of the given class. */
    private static Intent open(ClientTabActivity tabs, View view, Class<?> screen) {
        view.performClick();
        // The intent is taken off the queue, so each tap's screen is checked once.
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // TextView subclasses such as buttons count; a TextView's own text is taken without
        // looking further, since it is not a ViewGroup.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The page at the URL, as a browser gets it. */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream in one token; an empty
            // response makes next() throw.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
