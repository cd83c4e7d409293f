/*
 * Signs the user in to the office server and then lets them move between three tabs and the
 * drawer's entries. onCreate wires the tab bar and drawer, calls checkLogin when the kit already
 * has a user, and then either opens what the intent asks for or shows tab 0. Tab 0 starts
 * OfficeActivityNew over this screen. Tab 1 adds or shows the home fragment by its tag. Tab 2
 * reveals the news view and asks for the categories once, until that request succeeds. The static
 * instance and drawerLayout are shared with other screens and are cleared in onDestroy. The kit's
 * optional tab listener is told of create, result and destroy.
 */
package com.welbefen.client;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.activity.ModifyPsdActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.adapter.TabViewPagerAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.fragment.IndexFragment;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.news.fragment.ChildFragment;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import quadaVan.GlobalParameter;

/**
 * The main screen once signed in. It signs in to the office server, then opens its office tab
 * (OfficeActivityNew, a screen of its own), or the page, appointment or chat it was started for.
 * Its other tabs are fragments shown in place: home (IndexFragment) and news (a ChildFragment per
 * news category, under the categories' tabs). A tab keeps its state while another is shown. Its
 * drawer holds the account's entries; opened from the office home, it brings this screen to the
 * front.
 */
public class ClientTabActivity extends RootActivity implements View.OnClickListener {
    /** The drawer the office homes open from their menu button. */
    public static DrawerLayout drawerLayout;

    /** The tags of the fragment tabs, by index (1 home). */
    private static final String[] FRAGMENT_TABS = {null, "tab_home"};
    /**
     * News is not a fragment tab: it lies beyond FRAGMENT_TABS and is shown through the newsTab
     * view instead.
     */
    private static final int NEWS_TAB = 2;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * callers of getInstance may get null.
     */
    private static ClientTabActivity instance;
    /**
     * Stays 0 when onCreate opens an intent's target instead of calling showTab.
     */
    private int curTabIndex = 0;
    /** The tab bar's entries, by index: 0 office, 1 home, 2 news. */
    private TextView[] tabButtons;
    private View newsTab;
    private final NewsManager newsManager = new NewsManager();
    /** Set once the news categories are asked for (again unset when that fails). */
    private boolean newsAsked;

    public static ClientTabActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_client_tab);
        // Kept static so the office homes can open this drawer from their own screens.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.tab_menu).setOnClickListener(this);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Opened from the office home, which is in front: this screen comes forward to show it.
                if (newState == DrawerLayout.STATE_SETTLING && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // The intent carries no extras, so when an existing instance receives it
                    // through onNewIntent, openFor finds nothing and the current tab stays as it
                    // is.
                    startActivity(new Intent(ClientTabActivity.this, ClientTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });
        tabButtons = new TextView[]{(TextView) findViewById(R.id.tab_office), (TextView) findViewById(R.id.tab_home),
                (TextView) findViewById(R.id.tab_news)};
        for (TextView button : tabButtons) {
            button.setOnClickListener(this);
        }
        newsTab = findViewById(R.id.news_tab);
        findViewById(R.id.drawer_office).setOnClickListener(this);
        findViewById(R.id.drawer_attendance).setOnClickListener(this);
        findViewById(R.id.drawer_modify_password).setOnClickListener(this);
        findViewById(R.id.drawer_logout).setOnClickListener(this);
        // checkLogin runs only when the kit has a signed-in user; without one, IS_LOGIN stays
        // false.
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user != null) {
            checkLogin(this, user.getLoginName());
        }
        // When openFor starts another screen, showTab is skipped, so the tab colours keep their
        // layout values and no fragment is added yet.
        if (!openFor(getIntent())) {
            showTab(0);
        }
        // The kit may have no tab listener, so each call to it is null-checked.
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onCreate(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result is ignored here: if nothing matches, the tab on show is left unchanged.
        openFor(intent);
    }

    /**
     * Opens the page ("url"), the appointment ("leaderappointId", "pushType") or the conversation
     * (a chat notification's "chat_id") it was started for.
     */
    private boolean openFor(Intent intent) {
        // The checks run in order (url, then appointment, then chat) and only the first match
        // opens. An intent holding both a url and a leaderappointId opens only the web page.
        String url = intent.getStringExtra("url");
        String leaderappointId = intent.getStringExtra("leaderappointId");
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
            return true;
        }
        if (!TextUtils.isEmpty(leaderappointId)) {
            AppApplication.leaderappointId = leaderappointId;
            // A pushType of "2" gives CLICK 0, for reading; any other value, or no pushType at
            // all, gives 1, for acting.
            AppApplication.CLICK = "2".equals(intent.getStringExtra("pushType")) ? 0 : 1;
            startActivity(new Intent(this, YuYueActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        if (intent.hasExtra(ChatController.EXTRA_CHAT_ID)) {
            // hasExtra has already proved the id is present, so the default 0 is not used here;
            // the lookup needs the current user's identity id from the cache.
            Conversation conversation = DBStoreHelper.getInstance(this).queryConversationByID(intent.getIntExtra(ChatController.EXTRA_CHAT_ID, 0),
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
            startActivity(new Intent(this, ConversationActivity.class).putExtra("conversation_object", conversation));
            return true;
        }
        return false;
    }

    /** Shows tab index: the office home opens as a screen; the others show in place. */
    private void showTab(int index) {
        // Recorded before any view changes, so getCurTabTag reports the new tab at once.
        curTabIndex = index;
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorPrimary : R.color.darker_gray));
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Starts at 1 because tab 0 has no fragment; with one tag in FRAGMENT_TABS, this loop only
        // handles the home tab. Whatever the tag, the fragment added is an IndexFragment.
        for (int i = 1; i < FRAGMENT_TABS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(FRAGMENT_TABS[i]);
            if (i == index && fragment == null) {
                transaction.add(R.id.tab_content, new IndexFragment(), FRAGMENT_TABS[i]);
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // For showTab(2), the home fragment, if added, is hidden above and the news view becomes
        // visible here.
        newsTab.setVisibility(index == NEWS_TAB ? View.VISIBLE : View.GONE);
        // newsAsked keeps repeated visits from asking again; onFailure unsets it so the next visit
        // retries.
        if (index == NEWS_TAB && !newsAsked) {
            showNews();
        }
        // The colours and fragment hiding have already run, and then the office screen is brought
        // or started in front of this one.
        if (index == 0) {
            startActivity(new Intent(this, OfficeActivityNew.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    /** Asks for the news categories and shows a page of news for each, under its name. */
    private void showNews() {
        newsAsked = true;
        newsManager.getCategories(this, new NewsManager.CategoriesCallBack() {
            @Override
            public void onSuccess(List<NewsCategories> categories) {
                // The reply may arrive after the screen has started finishing; its views are then
                // left alone.
                if (isFinishing()) {
                    return;
                }
                List<Fragment> pages = new ArrayList<Fragment>();
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < categories.size(); i++) {
                    // Each page gets the whole category list and its own index into it.
                    pages.add(new ChildFragment(ClientTabActivity.this, categories, i, false, null, NewsManager.NEWS_URL));
                    names.add(categories.get(i).getName());
                }
                ViewPager pager = (ViewPager) findViewById(R.id.news_pager);
                pager.setAdapter(new TabViewPagerAdapter(getSupportFragmentManager(), pages, names));
                ((TabLayout) findViewById(R.id.news_categories)).setupWithViewPager(pager);
            }

            @Override
            public void onFailure(MXError error) {
                // Unset so that the next switch to the news tab asks again.
                newsAsked = false;
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    Toast.makeText(ClientTabActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the tab bar and the drawer; the drawer entries close the drawer
        // before acting, except logout, which finishes the screen.
        int id = v.getId();
        if (id == R.id.tab_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.tab_office || id == R.id.drawer_office) {
            drawerLayout.closeDrawers();
            showTab(0);
        } else if (id == R.id.tab_home) {
            showTab(1);
        } else if (id == R.id.tab_news) {
            showTab(NEWS_TAB);
        } else if (id == R.id.drawer_attendance) {
            // The attendance app of the app center (its plug-in, ClockOnPlugin).
            drawerLayout.closeDrawers();
            // The launch address is AppCenterManager.LAUNCH_APP followed by the app's name.
            MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(this, AppCenterManager.LAUNCH_APP + "kaoqin");
        } else if (id == R.id.drawer_modify_password) {
            drawerLayout.closeDrawers();
            startActivity(new Intent(this, ModifyPsdActivity.class));
        } else if (id == R.id.drawer_logout) {
            // logOut finishes the screens tracked by the kit's activity manager and clears the
            // shared state; the sign-in screen then starts and this one finishes.
            AppApplication.logOut(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onDestroy(this);
        }
        // A newer instance may already have replaced these statics, and this check keeps an older
        // screen's destroy from clearing that newer instance's references.
        if (instance == this) {
            instance = null;
            drawerLayout = null;
        }
        super.onDestroy();
    }

    /** The index of the tab on show. */
    public int getCurTabTag() {
        return curTabIndex;
    }

    /**
     * Signs the user in to the office server (secretKey = MD5(loginName + Config.LOGIN_MIYAO)),
     * which sets AppApplication.IS_LOGIN; the office screens wait for it before they load.
     */
    public static void checkLogin(final Context context, String loginName) {
        Map<String, String> map = new HashMap<>();
        map.put("username", loginName);
        map.put("secretKey", MyUtil.getMD5(loginName + Config.LOGIN_MIYAO));
        // An empty string is sent when no push token has arrived yet.
        map.put("appToken", TextUtils.isEmpty(AppApplication.imToken) ? "" : AppApplication.imToken);
        // The match on the manufacturer is case-sensitive: "HUAWEI" gives "1", and anything else
        // gives "0".
        map.put("model", Build.MANUFACTURER.contains("HUAWEI") ? "1" : "0");
        MyOKHttp.getInstance(context).requestString(Config.LOGIN_LOGIN, map, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                // Any reply is stored, including a refusal or text that is not JSON.
                AppApplication.lOGIN_INFO = result;
                try {
                    // The broadcast goes to this package on every reply, before parsing. A reply
                    // without a boolean "success" field throws, is logged, and leaves IS_LOGIN as
                    // it was.
                    context.sendBroadcast(new Intent("hiddenOffice").setPackage(context.getPackageName()));
                    if (new JSONObject(result).getBoolean("success")) {
                        AppApplication.IS_LOGIN = true;
                        // Stored as the current epoch milliseconds written out as a string.
                        GlobalParameter.saveLocalData(context, "loginTimeMs", System.currentTimeMillis() + "");
                    }
                } catch (JSONException e) {
                    Log.w("ClientTabActivity", "office sign-in reply: " + result, e);
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure only a message is shown; IS_LOGIN keeps its previous value.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
