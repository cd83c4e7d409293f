/*
 * Drives an office dashboard screen: once a login flag is seen, it loads unread counts, notices
 * and role data over HTTP and shows them as a chip row, badges and role-dependent shortcut tiles.
 * Loading is gated by hidden(), which polls AppApplication.IS_LOGIN on a Timer every 600 ms and,
 * on the UI thread, runs myGetData() and checkRole() before cancelling itself; onResume and the
 * broadcast receiver restart that polling. Tapping a count chip calls getRenWuList(), which
 * fetches tasks for the chip's original key, inflates one row per task into a LinearLayout and
 * caches the list in map. A main-thread Handler delivers the delayed JavaScript call that feeds
 * notices to a local WebView page and, for messages with what 1, steps a paged notice animation.
 */
package com.garvanix.office.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.garvanix.office.R;
import com.garvanix.office.adapter.AniAdapter;
import com.garvanix.office.adapter.AutoScrollLayoutManager;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeActivity extends BaseActivity implements View.OnClickListener {
    private static int maxWidth;
    /**
     * Count chips built from the XIAOXI response; myGetData() replaces it with a fresh list on
     * each call before the new list is handed to the adapter.
     */
    private List<XinWen> dataList = new ArrayList<>();
    private Context context;
    private TextView noticeItem, noticeItem1, noticeItem2;
    private Animation animationSet, animation;
    private RelativeLayout noticeLayout;
    private TextView forNotice;

    private RecyclerView automatic;
    private LinearLayout renWuAutomatic;
    private LinearLayout animationLinear;
    /**
     * Duration in ms of the notice slide animation; the next page is scheduled aniTime / junFen ms
     * after each animation ends, which is 3000 / 3 = 1000 ms with the defaults.
     */
    private int aniTime = 3000;
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout all, one, two, three, four, other1, other2;
    private TextView allText, oneText, twoText, threeText;
    private TextView num1, num2, num3, num4;
    private TextView line1, line2, line3, line4, line5;
    private ViewFlipper viewFlipper;
    private AniAdapter aniAdapter;
    private RecyclerView aniRecycler;
    private ProgressBar progressBar;
    /**
     * Notice strings paged junFen at a time by the handler's animation loop; myGetData() replaces
     * it with an empty list.
     */
    private List<String> noticeList = new ArrayList<>();
    /**
     * Page index shown by the notice animation, kept as a string; myGetData() resets it to "0".
     */
    private String tmp = "0";
    /**
     * Number of notice lines per page, matching the three TextViews noticeItem, noticeItem1 and
     * noticeItem2.
     */
    private int junFen = 3;
    private LinearLayout leave, yuYue, huiBao;
    private int msgSize = 0;
    private boolean ojbk = false;
    private RenWuAdapter adapter;
    int ppp = -1;
    private List<XinWen> aniList = new ArrayList<>();
    /**
     * Task lists from getRenWuList() keyed by the name passed to it; setRenWuData() rebuilds rows
     * from this cache. A null or empty response is stored as well.
     */
    private Map<String, List<RenWu>> map = new HashMap<>();

    /**
     * Maps a chip's display name back to the JSON key it came from, because some keys are
     * shortened for display; filled in myGetData() and read by the chip click handler.
     */
    private Map<String, String> nameKeys = new HashMap<>();
    private WebView webView;
    private boolean fetched1, fetched2, fetched3, fetched4, fetched5;

    private NestedScrollView nestedScrollView;
    private RelativeLayout renWuRelative;
    private ImageView pic1,pic2,pic3,pic4,pic5;
    private TextView numhuibao,numYuyue;

    @Override
    protected int getLayoutId() {
        return R.layout.module_module;
    }

    @Override
    protected void initUI() {
        // Kept as a field because the inner classes and HTTP callbacks use it as their Context.
        context = this;

        webView = (WebView) findViewById(R.id.office_webView);
        initWebView(webView);

        // Horizontal chip row; each item is a XinWen count whose click loads that category's
        // tasks.
        automatic = (RecyclerView) findViewById(R.id.msg_automatic);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        automatic.setLayoutManager(linearLayoutManager1);
        automatic.setItemAnimator(new DefaultItemAnimator());
        automatic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new RenWuAdapter();
        automatic.setAdapter(adapter);

        noticeItem = (TextView) findViewById(R.id.imNoticeItem);
        noticeItem1 = (TextView) findViewById(R.id.imNoticeItem1);
        noticeItem2 = (TextView) findViewById(R.id.imNoticeItem2);

        animationSet = AnimationUtils.loadAnimation(context, R.anim.msg_up_down);
        // The resource's own duration is overridden with aniTime, and the linear interpolator
        // keeps the slide at a constant speed.
        animationSet.setDuration(aniTime);
        animationSet.setInterpolator(new LinearInterpolator());

        noticeLayout = (RelativeLayout) findViewById(R.id.imNotice);
        forNotice = (TextView) findViewById(R.id.imForNotice);
        renWuAutomatic = (LinearLayout) findViewById(R.id.renWuAutomatic);

        animationLinear = (LinearLayout) findViewById(R.id.imAnimation);
        all = (LinearLayout) findViewById(R.id.imAll);
        one = (LinearLayout) findViewById(R.id.imFirst);
        two = (LinearLayout) findViewById(R.id.imSecond);
        three = (LinearLayout) findViewById(R.id.imThird);
        four = (LinearLayout) findViewById(R.id.imFour);

        allText = (TextView) findViewById(R.id.imAllText);
        oneText = (TextView) findViewById(R.id.imFirstText);
        twoText = (TextView) findViewById(R.id.imSecondText);
        threeText = (TextView) findViewById(R.id.imThirdText);

        num1 = (TextView) findViewById(R.id.num_num);
        num2 = (TextView) findViewById(R.id.num_num2);
        num3 = (TextView) findViewById(R.id.num_num1);
        num4 = (TextView) findViewById(R.id.num_num3);
        numhuibao = (TextView) findViewById(R.id.num_huibao);
        numYuyue = (TextView) findViewById(R.id.num_yuyue);

        line1 = (TextView) findViewById(R.id.imOneLine);
        line2 = (TextView) findViewById(R.id.imOneLine1);
        line3 = (TextView) findViewById(R.id.imOneLine2);
        line4 = (TextView) findViewById(R.id.imOneLine3);
        line5 = (TextView) findViewById(R.id.imOneLine4);

        pic1=(ImageView)findViewById(R.id.pic1);
        pic2=(ImageView)findViewById(R.id.pic2);
        pic3=(ImageView)findViewById(R.id.pic3);
        pic4=(ImageView)findViewById(R.id.pic4);
        pic5=(ImageView)findViewById(R.id.pic5);

        all.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        other1 = (LinearLayout) findViewById(R.id.im1);
        other2 = (LinearLayout) findViewById(R.id.im2);

        viewFlipper = (ViewFlipper) findViewById(R.id.imViewFlipper);

        aniRecycler = (RecyclerView) findViewById(R.id.imAniRecycler);
        AutoScrollLayoutManager manager = new AutoScrollLayoutManager(context);
        aniRecycler.setLayoutManager(manager);
        aniAdapter = new AniAdapter(context, aniList);
        aniRecycler.setAdapter(aniAdapter);

        progressBar = (ProgressBar) findViewById(R.id.webview_progress_bar);

        // 加载缩放动画
        animation = AnimationUtils.loadAnimation(context, R.anim.microtobig);

        // Role-dependent shortcut tiles; checkRole() decides which of leave, yuYue and huiBao are
        // visible and which placeholder, other1 or other2, fills the gap.
        leave = (LinearLayout) findViewById(R.id.other_leave);
        leave.setOnClickListener(this);
        yuYue = (LinearLayout) findViewById(R.id.other_yuYue);
        yuYue.setOnClickListener(this);
        huiBao = (LinearLayout) findViewById(R.id.other_huiBao);
        huiBao.setOnClickListener(this);

        nestedScrollView = (NestedScrollView) findViewById(R.id.renWuPart);
        renWuRelative = (RelativeLayout) findViewById(R.id.renWuRelative);

        // Everything below runs in one try, so an exception here is only printed and
        // broadcastReceiver, assigned last, stays null.
        try {
            ((TextView) findViewById(R.id.title)).setText("办公");
            findViewById(R.id.title_handle_layout).setOnClickListener(this);
            /**
             * 显示登陆网络名称
             */
            MXCurrentUser user = MXAPI.getInstance(this).currentUser();
            // The network label is set only when a current user exists, and its text is the app
            // name resource rather than a value taken from the user.
            if (user != null) {
                ((MXVariableTextView) findViewById(R.id.current_network)).setText(getResources()
                        .getString(R.string.app_name));
            }

            // Any broadcast this receiver gets restarts login polling through hidden(), which
            // reloads the screen once the login flag is set.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    hidden();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: loading happens in myGetData(), which hidden() runs once AppApplication.IS_LOGIN
     * is true.
     */
    @Override
    protected void getData() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the handler's queue stops the notice animation loop and any pending delayed
        // WebView call or setRenWuData reveal while the screen is not in front.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Timer runs its own background thread; cancelling it keeps the login polling from
        // outliving the activity.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets ppp and ojbk, then restarts polling so the data is loaded again each time the
        // screen returns.
        ppp = -1;
        ojbk = false;
        hidden();
    }

    /**
     * Login polling timer and its task; hidden() replaces both, and they are set to null once the
     * data loads have been started.
     */
    Timer timer;
    TimerTask timerTask;

    /**
     * Tick counter for the polling task, incremented every 600 ms on the timer thread. hidden()
     * does not reset it, so ticks add up across restarts until login is seen or the 600-tick cap
     * is reached.
     */
    int count = 0;

    /**
     * Restarts login polling: any earlier timer is cancelled, then a new task runs at once and
     * every 600 ms. When AppApplication.IS_LOGIN is true it loads the data on the UI thread and
     * stops; otherwise it repeats a login check every 60 ticks and gives up after 600 ticks.
     */
    private void hidden() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so any work that touches views below has to go through
                // runOnUiThread.
                count++;
                if (AppApplication.IS_LOGIN) {
                    Log.d("MyTag：", "officeActivity IS_LOGIN count:" + OfficeActivity.this.count);
                    // Data loading and role checks update views, hence the hop to the UI thread;
                    // the timer is cancelled there, after both loads have been started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myGetData();
                            checkRole();
                            if (timerTask != null) {
                                timerTask.cancel();
                                timer.cancel();
                            }

                            timer = null;
                            timerTask = null;
                            count = 0;
                        }
                    });
                } else {
                    // 600 ticks at 600 ms each is 360 s of polling without a login, after which
                    // the timer stops and the counter starts over.
                    if (count > 600) {
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        count = 0;
                    } else if (count > 60 && count % (1 * 60) == 0) {
                        if (context != null) {
                            MXCurrentUser user = MXAPI.getInstance(context).currentUser();
                            ClientTabActivity.checkLogin(OfficeActivity.this.context,user!=null ? user.getLoginName(): "");
                            // Calling hidden() from inside the task cancels this timer and starts
                            // a new one, but count keeps its value, so the 600-tick cap still
                            // applies.
                            hidden();
                        }
                    }

                }

            }
        };
        // A delay of 0 runs the first check at once; after that the task repeats every 600 ms.
        timer.schedule(timerTask, 0, 600);
    }

    /**
     * Fetches role data and sets which shortcut tiles are visible: the ROLE_LIST response chooses
     * between the leader tiles and the appointment tile, and the ROLE_INFO response hides every
     * shortcut and two category tiles for one kind of user.
     */
    private void checkRole() {
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        myOKHttp.requestString(Config.ROLE_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    AppApplication.ROLE_LIST = data;
                    // A role string containing Config.BU_LingDao shows leave and huiBao and leaves
                    // yuYue as it was; any other string hides both and shows yuYue.
                    if (data.contains(Config.BU_LingDao)) {
                        leave.setVisibility(View.VISIBLE);
                        huiBao.setVisibility(View.VISIBLE);
                    } else {
                        huiBao.setVisibility(View.GONE);
                        leave.setVisibility(View.GONE);
                        yuYue.setVisibility(View.VISIBLE);
                    }
                    // Counts the visible tiles to pick a placeholder: none shows other2, one shows
                    // other1, two or three show neither. Example: any role string without
                    // Config.BU_LingDao leaves only yuYue visible, so num is 1 and other1 appears.
                    int num = 0;
                    if (leave.getVisibility() == View.VISIBLE) {
                        num = num + 1;
                    }
                    if (yuYue.getVisibility() == View.VISIBLE) {
                        num = num + 1;
                    }
                    if (huiBao.getVisibility() == View.VISIBLE) {
                        num = num + 1;
                    }
                    if (num == 0) {
                        other2.setVisibility(View.VISIBLE);
                        other1.setVisibility(View.GONE);
                    } else if (num == 1) {
                        other1.setVisibility(View.VISIBLE);
                        other2.setVisibility(View.GONE);
                    } else {
                        other1.setVisibility(View.GONE);
                        other2.setVisibility(View.GONE);
                    }
                }
            }

            // A failed role list request leaves the tiles as they were.
            @Override
            public void onFailure(String error) {
            }
        });

        myOKHttp.requestString(Config.ROLE_INFO, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                //页面不允许通信的用户
                if (!TextUtils.isEmpty(data) && data.contains("virtualuser_app_userid")) {
                    // For a response containing that marker, hides all three shortcuts, both
                    // placeholders and the all and two category tiles.
                    leave.setVisibility(View.GONE);
                    yuYue.setVisibility(View.GONE);
                    huiBao.setVisibility(View.GONE);
                    other1.setVisibility(View.GONE);
                    other2.setVisibility(View.GONE);
                    all.setVisibility(View.GONE);
                    two.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error) {
                toast(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One intent is built up front and shared by the five category tiles, which differ only in
        // the "type" extra passed to RenWuListActivity.
        Intent intent = new Intent(context, RenWuListActivity.class);
        switch (v.getId()) {
            case R.id.imAll:
                intent.putExtra("type", "全部");
                startActivity(intent);
                break;
            case R.id.imFirst:
                intent.putExtra("type", "办公");
                startActivity(intent);
                break;
            case R.id.imSecond:
                intent.putExtra("type", "公文");
                startActivity(intent);
                break;
            case R.id.imThird:
                intent.putExtra("type", "业务");
                startActivity(intent);
                break;
            case R.id.imFour:
                intent.putExtra("type", "其它");
                startActivity(intent);
                break;

            case R.id.other_leave:
                Intent intent3 = new Intent(context, WaiChuActivity.class);
                startActivity(intent3);
                break;
            case R.id.other_huiBao:
                // other_huiBao and other_yuYue open the same YuYueActivity; the static
                // AppApplication.CLICK set just before starting it is the only difference, 1 here
                // and 0 below.
                AppApplication.CLICK = 1;
                Intent intent5 = new Intent(context, YuYueActivity.class);
                startActivity(intent5);
                break;
            case R.id.other_yuYue:
                AppApplication.CLICK = 0;
                Intent intent4 = new Intent(context, YuYueActivity.class);
                // With CLEAR_TOP, if a YuYueActivity is already in the task the activities above
                // it are closed instead of a second copy being stacked on top.
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);
                break;
            case R.id.toolbar_cancel:
                finish();
                break;

            case R.id.title_handle_layout:
                try {
                    // Opens the drawer through ClientTabActivity's static drawerLayout; any
                    // exception, such as when that field is null, is only printed.
                    ClientTabActivity.drawerLayout.openDrawer(GravityCompat.START);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;

        }
    }

    /**
     * Reloads the notice page and unread counts: it clears the notice list, reloads the local roll
     * page, then requests NOTICE_LIST for that page and XIAOXI for the count chips and badges. The
     * two requests are independent, and only their success paths change the screen.
     */
    protected void myGetData() {
        noticeList = new ArrayList<>();
        tmp = "0";
        // Reloading the asset page resets its state before the new notice data is pushed into it
        // below.
        webView.loadUrl("file:///android_asset/roll/index.html");
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        myOKHttp.requestString(Config.NOTICE_LIST, null, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String data) {
                if (isNotEmpty(data)) {
                    try {
                        // Stored in a field so the delayed runnable can read it; a body that is
                        // not a JSON array throws here and nothing is posted.
                        jsonArray = new JSONArray(data);
                        // Waits 800 ms after the page load started above, then calls the page's
                        // init function with the array's JSON text as its argument. Because it is
                        // posted through handler, onPause drops it if the screen leaves first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:init(" + jsonArray + ")");
                            }
                        }, 800);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });

        // A fresh list per load, so chips from the previous response are not carried over.
        dataList = new ArrayList<>();
        MyOKHttp.getInstance(context).requestString(Config.XIAOXI, null, new OKHttpCallBack<String>() {

            @Override
            public void onSucess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // The body is a flat object of key to integer count; a value getInt cannot
                        // convert throws and abandons the loop before num1 and the chip row are
                        // updated.
                        JSONObject jo = new JSONObject(data);
                        int size = 0;
                        Iterator<String> iterator = jo.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Integer value = jo.getInt(key);
                            if (key.equals("公文")) {
                                num2.setText(String.valueOf(value));
                            } else if (key.equals("办公")) {
                                num3.setText(String.valueOf(value));
                            } else if (key.equals("业务")) {
                                num4.setText(String.valueOf(value));
                            } else if (key.equals("部领导预约")) {
                                numhuibao.setText(value>99?"99+":String.valueOf(value));
                                numYuyue.setText(value>99?"99+":String.valueOf(value));

                                numhuibao.setVisibility(value>0?View.VISIBLE:View.GONE);
                                numYuyue.setVisibility(value>0?View.VISIBLE:View.GONE);
                                size -= value;
                            }
                            // Example: {"公文":5,"办公":3,"部领导预约":120} sets num2 to 5 and num3 to 3,
                            // both badges to "99+", gives size 5 + 3 = 8 for num1, and yields
                            // three chips.
                            size += value;
                            XinWen xinWen = new XinWen();
                            // Every key, the appointment key included, becomes a chip whose count
                            // is capped at "99+".
                            xinWen.setRecordName(value > 99 ? "99+" : String.valueOf(value));
                            // Two long key names are shortened for display when they contain the
                            // given text; nameKeys keeps the full key so the click handler can
                            // request the right list.
                            if (key.contains("领导批示时报")) {
                                xinWen.setDynamicName("批示时报");
                            } else if (key.contains("部内请示件")) {
                                xinWen.setDynamicName("请示件");
                            } else {
                                xinWen.setDynamicName(key);
                            }
                            dataList.add(xinWen);
                            // If two keys shorten to the same display name, the later key wins in
                            // this map.
                            nameKeys.put(xinWen.getDynamicName(), key);
                        }
                        // The total shows "99+" above 99.
                        num1.setText(size > 99 ? "99+" : String.valueOf(size));
                        // Hands over the new list through BaseAdapter's list overload, not
                        // RenWuAdapter.refreshList(int), which only changes the selected position.
                        adapter.refreshList(dataList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String error) {
                // Empty error text produces no toast.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Last parsed notice array, read by the delayed WebView runnable in myGetData().
     */
    private JSONArray jsonArray;
    /**
     * Main-thread handler: it runs delayed runnables and, for messages with what 1, shows one page
     * of the notice loop. Each such message carries a page index in obj; the end of the animation
     * shows the next page and schedules the following message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // obj must be an Integer page index; any other type throws, is caught below
                    // and ends the loop.
                    final int num = (Integer) msg.obj;

                    // The listener is replaced on every message, so only the latest page index
                    // drives the next step.
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                Message m = new Message();
                                m.what = 1;
                                // Next page index, wrapping to 0 past the last page. Example: 7
                                // notices with junFen 3 give mm = ceil(7 / 3) = 3 pages, so after
                                // page 2 comes page 0.
                                int count = num + 1;
                                int mm = (int) Math.ceil(noticeList.size() / (double) junFen);
                                if (count > mm - 1) {
                                    m.obj = 0;
                                } else {
                                    m.obj = count;
                                }
                                // The chosen page is stored in tmp and parsed back as number to
                                // index noticeList.
                                tmp = String.valueOf(m.obj);
                                int number = Integer.parseInt(tmp);

                                // Each slot k shows item number * junFen + k when it exists;
                                // otherwise the formula wraps to the start of the list. Example
                                // with 7 notices on page 2: slot 0 shows index 6, slot 1 gets (6 +
                                // 2 - 7 - 1) % 3 = 0 and slot 2 gets (6 + 3 - 7 - 1) % 3 = 1.
                                if (noticeList.size() >= number * junFen + 1) {
                                    noticeItem.setClickable(true);
                                    noticeItem.setText(noticeList.get(number * junFen));
                                } else {
                                    noticeItem.setClickable(true);
                                    int a = (number * junFen + 1 - noticeList.size() - 1) % junFen;
                                    noticeItem.setText(noticeList.get(a));
                                }

                                if (noticeList.size() >= number * junFen + 2) {
                                    noticeItem1.setClickable(true);
                                    noticeItem1.setText(noticeList.get(number * junFen + 1));
                                } else {
                                    noticeItem1.setClickable(true);
                                    int a = (number * junFen + 2 - noticeList.size() - 1) % junFen;
                                    noticeItem1.setText(noticeList.get(a));

                                }
                                if (noticeList.size() >= number * junFen + 3) {
                                    noticeItem2.setClickable(true);
                                    noticeItem2.setText(noticeList.get(number * junFen + 2));
                                } else {
                                    noticeItem2.setClickable(true);
                                    int a = (number * junFen + 3 - noticeList.size() - 1) % junFen;
                                    noticeItem2.setText(noticeList.get(a));

                                }
                                // An empty list makes the get calls above throw, so no further
                                // message is sent and the loop ends.
                                if (noticeList != null && noticeList.size() > 0) {
                                    handler.sendMessageDelayed(m, aniTime / junFen);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Animating the container moves all three lines together; onAnimationEnd above
                    // then advances to the next page.
                    animationLinear.startAnimation(animationSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Adapter for the horizontal count chips. pos is the selected chip; -1 means none has been
     * chosen yet, and then the first chip shows the marker.
     */
    private class RenWuAdapter extends BaseAdapter<XinWen> {
        private int pos = -1;

        /**
         * Records the selected position and rebinds every chip through the outer adapter field,
         * which initUI() set to this same instance.
         */
        public void refreshList(int pos) {
            this.pos = pos;
            adapter.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.num_inflate_new, parent, false);
            return new NumHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position, final XinWen data) {
            try {
                if (holder instanceof NumHolder) {
                    ((NumHolder) holder).num.setText(data.getRecordName());
                    ((NumHolder) holder).name.setText(data.getDynamicName());
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(data.getDynamicName())) {
                                // A chip named "通知" opens the notice list screen; any other chip
                                // loads its tasks and becomes the selected chip.
                                if (data.getDynamicName().equals("通知")) {
                                    Intent intent = new Intent(context, NoticeListActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Looks up the original JSON key for shortened names, falling
                                    // back to the display name itself.
                                    String key = nameKeys.get(data.getDynamicName());
                                    getRenWuList(key != null ? key : data.getDynamicName());
                                    adapter.refreshList(position);
                                }

                            }

                        }
                    });

                    // The df marker shows on the selected chip, or on the first chip while pos is
                    // still -1; every other chip hides it.
                    if (pos >= 0) {
                        if (position == pos) {
                            ((NumHolder) holder).name.setTextColor(MyUtil.getColor(context, R.color.colorRw));
                            ((NumHolder) holder).df.setVisibility(View.VISIBLE);
                        } else {
                            ((NumHolder) holder).name.setTextColor(MyUtil.getColor(context, R.color.colorRw));
                            ((NumHolder) holder).df.setVisibility(View.GONE);
                        }
                    } else {
                        if (position == 0) {
                            ((NumHolder) holder).df.setVisibility(View.VISIBLE);
                        } else {
                            ((NumHolder) holder).df.setVisibility(View.GONE);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holder for the count, name and selection marker views of one chip.
         */
        private class NumHolder extends BaseAdapter.MyHolder {
            private TextView num, name, df;


            public NumHolder(View itemView) {
                super(itemView);
                num = (TextView) itemView.findViewById(R.id.num_num);
                name = (TextView) itemView.findViewById(R.id.num_name);
                df = (TextView) itemView.findViewById(R.id.imB);
            }
        }
    }

    /**
     * Loads tasks for one category and rebuilds the task list: the progress bar shows while the
     * request runs, the container is emptied, and on success one inflated row per task is added.
     * "全部" uses Config.DAIBAN_LIST as is; any other name is appended as a path segment, so key K
     * gives DAIBAN_LIST + "/K".
     */
    private void getRenWuList(final String dynamicName) {
        progressBar.setVisibility(View.VISIBLE);
        renWuAutomatic.removeAllViews();
        String url = dynamicName.equals("全部") ? Config.DAIBAN_LIST : Config.DAIBAN_LIST + "/" + dynamicName;
        MyOKHttp.getInstance(context).requestList(url, null, RenWu.class, new OKHttpCallBack<List<RenWu>>() {
            @Override
            public void onSucess(final List<RenWu> data) {
                // Cleared again on arrival so the container holds only this response's rows.
                renWuAutomatic.removeAllViews();
                if (data != null && data.size() > 0) {
                    try {
                        for (int i = 0; i < data.size(); i++) {
                            final RenWu temp = data.get(i);
                            View v = LayoutInflater.from(context).inflate(R.layout.renwu_inflate, null);

                            TextView task_name = (TextView) v.findViewById(R.id.task_name);
                            TextView task_type = (TextView) v.findViewById(R.id.task_type);
                            TextView task_time = (TextView) v.findViewById(R.id.task_time);

                            // The typeface is created from the asset once per row and applied only
                            // to the type and time fields.
                            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                            task_name.setText(temp.getTaskName());
                            task_type.setText(temp.getSourceType());
                            task_time.setText(MyUtil.formatTime(temp.getCreateDate()));
                            task_type.setTypeface(fontFace);
                            task_time.setTypeface(fontFace);

                            TextView taskType = (TextView) v.findViewById(R.id.taskType);
                            TextView taskName = (TextView) v.findViewById(R.id.taskName);
                            TextView sourceType = (TextView) v.findViewById(R.id.sourceType);
                            TextView deadlineDate = (TextView) v.findViewById(R.id.deadlineDate);
                            final TextView auditCode = (TextView) v.findViewById(R.id.auditCode);
                            CardView imCopy = (CardView) v.findViewById(R.id.imCopy);
                            // Each row has a summary block and a detail block; detail text passes
                            // through MyUtil.handleString and dates through MyUtil.formatTime.
                            taskType.setText(MyUtil.handleString(temp.getTaskType()));
                            taskName.setText(MyUtil.handleString(temp.getTaskName()));
                            sourceType.setText(MyUtil.handleString(temp.getSourceType()));
                            deadlineDate.setText(MyUtil.formatTime(temp.getDeadlineDate()));
                            auditCode.setText(MyUtil.handleString(temp.getAuditCode()));

                            // The copy button appears only when the displayed audit code is
                            // non-empty; it copies that text to the clipboard under the label
                            // "auditCode".
                            if (!TextUtils.isEmpty(auditCode.getText().toString())) {
                                imCopy.setVisibility(View.VISIBLE);
                                imCopy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setPrimaryClip(ClipData.newPlainText("auditCode", auditCode.getText().toString()));
                                            Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                imCopy.setVisibility(View.GONE);
                            }


                            // Tapping a row opens RwDetailActivity with the whole RenWu as the
                            // "data" extra, so RenWu must be Serializable or Parcelable for this
                            // putExtra overload.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent intent = new Intent(context, RwDetailActivity.class);
                                        intent.putExtra("data", temp);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            renWuAutomatic.addView(v);
                        }

                        // The progress bar is hidden on every success path: after the rows are
                        // added, on an exception, and for a null or empty list.
                        progressBar.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                }

                // Caches the result under the requested name, null or empty included, for
                // setRenWuData().
                map.put(dynamicName, data);
            }

            @Override
            public void onFailure(String error) {
                // The old rows were already removed when the request started, so on failure the
                // list stays empty and a toast appears only for non-empty error text.
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the task rows from the map cache with no request: the container is hidden while
     * rows are added, then after 600 ms it is shown and the progress bar hidden. A name with no
     * cache entry leaves the container empty but still visible after the delay.
     */
    private void setRenWuData(String dynamicName) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            renWuAutomatic.removeAllViews();
            renWuAutomatic.setVisibility(View.GONE);
            if (map != null && map.containsKey(dynamicName)) {
                List<RenWu> data = map.get(dynamicName);
                if (data != null && data.size() > 0) {
                    try {
                        // Row building matches getRenWuList(): summary and detail text, a copy
                        // button for a non-empty audit code, and a click that opens
                        // RwDetailActivity.
                        for (int i = 0; i < data.size(); i++) {
                            final RenWu temp = data.get(i);
                            View v = LayoutInflater.from(context).inflate(R.layout.renwu_inflate, null);

                            TextView task_name = (TextView) v.findViewById(R.id.task_name);
                            TextView task_type = (TextView) v.findViewById(R.id.task_type);
                            TextView task_time = (TextView) v.findViewById(R.id.task_time);

                            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                            task_name.setText(temp.getTaskName());
                            task_type.setText(temp.getSourceType());
                            task_time.setText(MyUtil.formatTime(temp.getCreateDate()));
                            task_type.setTypeface(fontFace);
                            task_time.setTypeface(fontFace);

                            TextView taskType = (TextView) v.findViewById(R.id.taskType);
                            TextView taskName = (TextView) v.findViewById(R.id.taskName);
                            TextView sourceType = (TextView) v.findViewById(R.id.sourceType);
                            TextView deadlineDate = (TextView) v.findViewById(R.id.deadlineDate);
                            final TextView auditCode = (TextView) v.findViewById(R.id.auditCode);
                            CardView imCopy = (CardView) v.findViewById(R.id.imCopy);
                            taskType.setText(MyUtil.handleString(temp.getTaskType()));
                            taskName.setText(MyUtil.handleString(temp.getTaskName()));
                            sourceType.setText(MyUtil.handleString(temp.getSourceType()));
                            deadlineDate.setText(MyUtil.formatTime(temp.getDeadlineDate()));
                            auditCode.setText(MyUtil.handleString(temp.getAuditCode()));

                            if (!TextUtils.isEmpty(auditCode.getText().toString())) {
                                imCopy.setVisibility(View.VISIBLE);
                                imCopy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setPrimaryClip(ClipData.newPlainText("auditCode", auditCode.getText().toString()));
                                            Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                imCopy.setVisibility(View.GONE);
                            }


                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent intent = new Intent(context, RwDetailActivity.class);
                                        intent.putExtra("data", temp);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            renWuAutomatic.addView(v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Scheduled in finally so the reveal happens even when building the rows failed;
                // onPause cancels it if it has not run yet, because it is posted through handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renWuAutomatic.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
